package com.oblevex.justinmobile.obscured;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothUtils {
	public static boolean isWritable(BluetoothGattCharacteristic c) {
		// A characteristic counts as writable if it allows either a write with response or a write
		// without response.
		return (c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0;
	}
	
	public static boolean isReadable(BluetoothGattCharacteristic c) {
		return (c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_READ)) != 0;
	}
	
	public static boolean isNotifiable(BluetoothGattCharacteristic c) {
		return (c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY)) != 0;
	}
	
	/**
	 * Checks if the phone is compatible, i.e. has bluetooth hardware support and it is activated.
	 * 
	 * @param context a {@link Context} instance to be used to retrieve the {@link BluetoothAdapter} instance of this device.
	 * @return <code>true</code> if this device supports bluetooth and is enabled.
	 */
	public static boolean isBluetoothEnabled(Context context) {
		// This assumes the Bluetooth system service exists. A null manager would throw here,
		// before the adapter check runs.
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

		// Checks if Bluetooth is supported on the device.
		BluetoothAdapter adapter = bluetoothManager.getAdapter();
	    // A null adapter means the device has no Bluetooth, so this returns false rather than
	    // throwing.
	    if (adapter != null) {
	        return adapter.isEnabled();
	    }
	    
	    return false;
	}	
}
