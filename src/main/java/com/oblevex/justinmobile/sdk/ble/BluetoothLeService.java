package com.oblevex.justinmobile.sdk.ble;

/**
 * Service that handles the BLE connection.
 */
public class BluetoothLeService extends BleServiceBase {}
