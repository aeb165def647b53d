/*
 * Maps a protocol version string from a lock to the session that speaks it. Also supplies the
 * broadcast filter a receiver needs to hear BleServiceBase's GATT events. isSupported checks the
 * version against a fixed list, and create builds a session only for a listed version and returns
 * null otherwise, so callers must check the result.
 */
package com.oblevex.justinmobile.sdk.ble;

import android.content.Context;
import android.content.IntentFilter;

import com.oblevex.justinmobile.sdk.model.SaltoAccessKey;

import java.util.Arrays;
import java.util.List;

/**
 * The broadcasts of the GATT service and the access session for each protocol version.
 */
final class BleProtocols {

    /**
     * The versions BleAccessSession names in getKeyIds.
     */
    private static final List<String> SUPPORTED_VERSIONS = Arrays.asList("0100");

    /**
     * Lists each action BleServiceBase broadcasts, so a receiver registered with this filter hears
     * every GATT event; an action added to the service must be added here as well.
     */
    static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BleServiceBase.ACTION_GATT_CONNECTED);
        filter.addAction(BleServiceBase.ACTION_GATT_DISCONNECTED);
        filter.addAction(BleServiceBase.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(BleServiceBase.ACTION_GATT_WROTE_DESCRIPTOR);
        filter.addAction(BleServiceBase.ACTION_DATA_AVAILABLE);
        filter.addAction(BleServiceBase.ACTION_DATA_WRITE_FINISHED);
        return filter;
    }

    /**
     * Exact, case-sensitive match on the whole string: "0100" passes, while "100" or "0101" do
     * not.
     */
    static boolean isSupported(String version) {
        return SUPPORTED_VERSIONS.contains(version);
    }

    /**
     * Returns null when the version is not supported.
     */
    static BleConnectionBase create(String version, Context context, BluetoothLeApi gatt, ResultCallback callback, BleStateFlags statusFlags, SaltoAccessKey accessKey) {
        if (!isSupported(version)) {
            return null;
        }
        // Every listed version gets a BleAccessSession; the version string itself is not passed on
        // to it.
        return new BleAccessSession(context, gatt, callback, statusFlags, accessKey);
    }

    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private BleProtocols() {
    }
}
