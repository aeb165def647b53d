package com.oblevex.justinmobile.sdk.ble;

import android.bluetooth.BluetoothDevice;

import com.oblevex.justinmobile.sdk.model.SaltoAccessKey;

/**
 * Runs one opening attempt on a found lock and reports it through the callback.
 */
interface BleCommandSender {

    /**
     * The outcome comes back through the callback, not as a return value.
     */
    void execute(BluetoothDevice device, SaltoAccessKey accessKey, int retryCount, ResultCallback callback);

    void cancel();
}
