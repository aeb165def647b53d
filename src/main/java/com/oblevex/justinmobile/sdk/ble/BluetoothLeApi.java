package com.oblevex.justinmobile.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * The GATT connection the device managers and sessions drive; its outcomes arrive as the
 * com.oblevex.bluetooth broadcasts listed in BleProtocols.getIntentFilter().
 */
public interface BluetoothLeApi {

    /**
     * Returns false when the device has no Bluetooth adapter.
     */
    boolean initialize();

    /**
     * Starts a GATT connection to the device with this address; false when it cannot be started.
     */
    boolean connect(String address);

    /**
     * Drops the link but keeps the connection object, which close releases later.
     */
    void disconnect();

    /**
     * Releases the connection. Nothing more arrives for it until connect is called again.
     */
    void close();

    /**
     * Services found by the last discovery, or null when there is no connection.
     */
    List<BluetoothGattService> getSupportedGattServices();

    /**
     * True only means the read was started. The value arrives later as ACTION_DATA_AVAILABLE.
     */
    boolean readCharacteristic(BluetoothGattCharacteristic characteristic);

    /**
     * Writes the value already set on the characteristic.
     */
    boolean writeCharacteristic(BluetoothGattCharacteristic characteristic);

    /**
     * Turns notification on or off locally and writes the characteristic's configuration
     * descriptor.
     */
    boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled);
}
