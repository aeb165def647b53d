package com.oblevex.justinmobile.sdk.ble;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblevex.justinmobile.obscured.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The devices a scan found, each with its path loss; the item id is the path loss.
 */
class DeviceListAdapter extends BaseAdapter {

    private final List<Pair<Integer, BluetoothDevice>> devices = new ArrayList<>();

    public void clearDevices() {
        devices.clear();
    }

    /**
     * A device seen again keeps its place and takes the new path loss.
     */
    public void addOrUpdateDevice(int pathLoss, BluetoothDevice device) {
        for (int i = 0; i < devices.size(); i++) {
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

    public int getIntItemId(int position) {
        return devices.get(position).first;
    }

    public void sortDevices(Comparator<? super Pair<Integer, BluetoothDevice>> comparator) {
        Collections.sort(devices, comparator);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getIntItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        view.setText(getDevice(position).getAddress());
        return view;
    }
}
