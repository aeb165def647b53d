/*
 * Holds the state shared by BLE lock connections: context, GATT wrapper, access key, status flags
 * and the broadcast receiver a subclass registers. disconnect clears the busy and ready flags and
 * releases that receiver. unregisterReceiver reports through its return value whether the release
 * succeeded, instead of throwing.
 */
package com.oblevex.justinmobile.sdk.ble;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.oblevex.justinmobile.sdk.model.SaltoAccessKey;

public abstract class BleConnectionBase implements AccessKeyStore
{
    // Result codes reported by the lock.
    static final int RESULT_CODE_0 = 0;
    static final int RESULT_CODE_1 = 1;
    static final int RESULT_CODE_2 = 2;
    static final int RESULT_CODE_3 = 3;
    static final int RESULT_CODE_6 = 6;
    static final int RESULT_CODE_7 = 7;
    static final int RESULT_CODE_10 = 10;
    static final int RESULT_CODE_14 = 14;
    static final int RESULT_CODE_18 = 18;
    static final int RESULT_CODE_22 = 22;
    static final int RESULT_CODE_26 = 26;

    protected BleStateFlags statusFlags;
    protected Context context;
    protected BluetoothLeApi bleGatt;
    /**
     * Starts true; subclasses clear it when the lock acknowledges a write and set it again for a
     * new exchange.
     */
    boolean active = true;
    protected SaltoAccessKey accessKey;

    protected BroadcastReceiver receiver;

    public BleConnectionBase(Context context, BluetoothLeApi bleGatt, SaltoAccessKey accessKey, BleStateFlags statusFlags)
    {
        this.context = context;
        this.bleGatt = bleGatt;
        this.accessKey = accessKey;
        this.statusFlags = statusFlags;
    }

    boolean isActive() {
        return active;
    }

    public void disconnect()
    {
        statusFlags.setBusyFlag(false);
        statusFlags.setReadyFlag(false);
        unregisterReceiver();
    }

    /**
     * Context.unregisterReceiver throws when the receiver is not registered, so calling this twice
     * or before registration just returns false.
     */
    protected boolean unregisterReceiver() {
        boolean unreg = false;
        try {
            context.unregisterReceiver(receiver);
            unreg = true;
        } catch (Exception e) {
            // Do nothing.
        }
        return unreg;
    }
}
