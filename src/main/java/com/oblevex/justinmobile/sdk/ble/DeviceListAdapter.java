package com.oblevex.justinmobile.sdk.ble;

import android.bluetooth.BluetoothDevice;

import com.oblevex.justinmobile.obscured.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The devices a scan found, each with its path loss; the item id is the path loss.
 */
class DeviceListAdapter {

    /**
     * Each pair holds the path loss first and the device second. Positions follow insertion order
     * until sortDevices reorders them.
     */
    private final List<Pair<Integer, BluetoothDevice>> devices = new ArrayList<>();

    public void clearDevices() {
        devices.clear();
    }

    /**
     * A device seen again keeps its place and takes the new path loss.
     */
    public void addOrUpdateDevice(int pathLoss, BluetoothDevice device) {
        for (int i = 0; i < devices.size(); i++) {
            // BluetoothDevice.equals compares addresses, and the search is linear, so each add
            // costs one pass over the list.
            if (devices.get(i).second.equals(device)) {
                devices.set(i, new Pair<>(pathLoss, device));
                return;
            }
        }
        devices.add(new Pair<>(pathLoss, device));
    }

    public BluetoothDevice getDevice(int position) {
        return devices.get(position).second;
    }

    /**
     * Although it is called an id, this returns the path loss, so two devices with equal path loss
     * share an id.
     */
    public int getIntItemId(int position) {
        return devices.get(position).first;
    }

    /**
     * Sorting moves devices, so a position taken before the sort may point to another device
     * afterwards.
     */
    public void sortDevices(Comparator<? super Pair<Integer, BluetoothDevice>> comparator) {
        Collections.sort(devices, comparator);
    }

    public int getCount() {
        return devices.size();
    }

    /**
     * Nothing shows the list, so no view has to be told of a change.
     */
    public void notifyDataSetChanged() {
    }
}
