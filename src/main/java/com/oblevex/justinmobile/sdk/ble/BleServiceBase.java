/*
 * An Android Service that owns the one BluetoothGatt link to a lock and hands itself to in-process
 * callers as a BluetoothLeApi through LocalBinder. Callers call initialize and then connect with
 * an address. Each GATT callback becomes an Intent carrying one of the ACTION_ constants,
 * delivered only within this package, with any characteristic bytes sent as a hex string under
 * EXTRA_DATA. A successful connection starts service discovery, and the services found are then
 * returned by getSupportedGattServices. All methods share the bluetoothGatt field; close releases
 * it and sets it to null, after which reads, writes and notification changes return false.
 */
package com.oblevex.justinmobile.sdk.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.oblevex.justinmobile.obscured.ByteUtils;
import com.oblevex.justinmobile.obscured.SaltoLog;

import java.util.List;
import java.util.UUID;

/**
 * Holds the GATT connection and sends each of its callbacks as a broadcast to this app only.
 */
public abstract class BleServiceBase extends Service implements BluetoothLeApi {

    /**
     * These action names must match BleProtocols.getIntentFilter; a receiver only hears the
     * actions listed there.
     */
    static final String ACTION_GATT_CONNECTED = "com.oblevex.bluetooth.ACTION_GATT_CONNECTED";
    static final String ACTION_GATT_DISCONNECTED = "com.oblevex.bluetooth.ACTION_GATT_DISCONNECTED";
    static final String ACTION_GATT_SERVICES_DISCOVERED = "com.oblevex.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";
    static final String ACTION_GATT_WROTE_DESCRIPTOR = "com.oblevex.bluetooth.ACTION_GATT_WROTE_DESCRIPTOR";
    static final String ACTION_DATA_AVAILABLE = "com.oblevex.bluetooth.ACTION_DATA_AVAILABLE";
    static final String ACTION_DATA_WRITE_FINISHED = "com.oblevex.bluetooth.ACTION_DATA_WRITE_FINISHED";
    /**
     * Key under which broadcastUpdate stores the received bytes, hex-encoded by ByteUtils.toHex.
     */
    static final String EXTRA_DATA = "com.oblevex.bluetooth.EXTRA_DATA";

    private static final String TAG = SaltoLog.tag(BleServiceBase.class);
    /**
     * The standard Bluetooth Client Characteristic Configuration descriptor, written to switch a
     * characteristic's notifications on or off.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Returned from onBind, so a component in the same process can reach this service directly as
     * a BluetoothLeApi.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeApi getService() {
            return BleServiceBase.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Null until connect creates a link, and null again after close.
     */
    private BluetoothGatt bluetoothGatt;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Other states, such as connecting or disconnecting, send no broadcast.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                SaltoLog.verbose(TAG, "Connected to GATT server");
                broadcastUpdate(ACTION_GATT_CONNECTED);
                // Services are discovered once connected; the result comes in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                SaltoLog.verbose(TAG, "Disconnected from GATT server");
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure nothing is broadcast, so a listener waiting for
            // ACTION_GATT_SERVICES_DISCOVERED receives no event at all.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                SaltoLog.warn(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            // Only successful reads are forwarded; their bytes arrive as the callback's own value
            // array.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, value);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Notifications share ACTION_DATA_AVAILABLE with reads, so a listener cannot tell
            // which of the two produced the data.
            broadcastUpdate(ACTION_DATA_AVAILABLE, value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Sent whatever the status, so a listener must not treat this broadcast as proof that
            // the write succeeded.
            broadcastUpdate(ACTION_DATA_WRITE_FINISHED);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Also sent whatever the status; it only marks that the descriptor write finished.
            broadcastUpdate(ACTION_GATT_WROTE_DESCRIPTOR);
        }
    };

    private void broadcastUpdate(String action) {
        // setPackage limits delivery to receivers in this app's own package.
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }

    private void broadcastUpdate(String action, byte[] value) {
        // The bytes travel as a hex string, and the receiver must convert them back.
        sendBroadcast(new Intent(action).setPackage(getPackageName()).putExtra(EXTRA_DATA, ByteUtils.toHex(value)));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean initialize() {
        // Must run before connect. On a device without Bluetooth it returns false and leaves
        // bluetoothAdapter null.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        return bluetoothAdapter != null;
    }

    @Override
    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            SaltoLog.warn(TAG, "BluetoothAdapter not initialized or unspecified address");
            return false;
        }
        // getRemoteDevice throws IllegalArgumentException for an address that is not a valid
        // Bluetooth hardware address.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // With autoConnect false, a direct attempt starts now, and its outcome comes later through
        // onConnectionStateChange. A true return only means the attempt began.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        SaltoLog.verbose(TAG, "Trying to create a new connection to " + address);
        return bluetoothGatt != null;
    }

    @Override
    public void disconnect() {
        if (bluetoothGatt != null) {
            // disconnect keeps the BluetoothGatt object so the callback can still report the
            // disconnection; only close releases it.
            bluetoothGatt.disconnect();
        }
    }

    @Override
    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            // Clearing the field makes later calls see no connection instead of using a closed
            // object.
            bluetoothGatt = null;
        }
    }

    @Override
    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null rather than an empty list when there is no connection, so callers must
        // check for it.
        return bluetoothGatt == null ? null : bluetoothGatt.getServices();
    }

    @Override
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // This only starts the read; the value arrives later through onCharacteristicRead as
        // ACTION_DATA_AVAILABLE.
        return bluetoothGatt != null && bluetoothGatt.readCharacteristic(characteristic);
    }

    @Override
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // This only queues the write; its completion is reported as ACTION_DATA_WRITE_FINISHED.
        return bluetoothGatt != null && bluetoothGatt.writeCharacteristic(characteristic);
    }

    @Override
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothGatt == null || !bluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
            return false;
        }
        // The lock only sends notifications once its configuration descriptor says so.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // Without this descriptor the lock cannot be told to notify, so the call reports failure
        // even though the local switch is already set.
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // True means the descriptor write was started; its completion comes back as
        // ACTION_GATT_WROTE_DESCRIPTOR.
        return bluetoothGatt.writeDescriptor(descriptor);
    }
}
