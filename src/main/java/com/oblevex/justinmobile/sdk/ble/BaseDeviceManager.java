/*
 * Shared base for device managers that send BLE commands. It holds the log tag, the context, the
 * GATT connection, a fresh set of busy and ready flags, and the broadcast receiver that subclasses
 * register for GATT events. Cancelling clears both flags and unregisters that receiver.
 */
package com.oblevex.justinmobile.sdk.ble;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.oblevex.justinmobile.obscured.SaltoLog;

abstract class BaseDeviceManager implements BleCommandSender {

	protected final String tag;
	protected BleStateFlags processStatus;
	protected BroadcastReceiver gattReceiver;
	protected BluetoothLeApi gattConnection;
	protected Context context;

	BaseDeviceManager(final Context context, BluetoothLeApi gattConnection) {
		this.tag = SaltoLog.tag(this.getClass());
		this.context = context;
		this.gattConnection = gattConnection;
		processStatus = new BleStateFlags();
	}

	@Override public void cancel() {
		SaltoLog.verbose(tag, "Canceling MasterDeviceManager processes...");
		processStatus.setBusyFlag(false);
		processStatus.setReadyFlag(false);
		unregisterGattReceiver();
	}

	/**
	 * Returns true only when the context accepted the unregister. Any exception is swallowed and
	 * yields false, so callers can invoke this repeatedly.
	 */
	protected boolean unregisterGattReceiver() {
		boolean unregistered = false;
		try {
			context.unregisterReceiver(gattReceiver);
			unregistered = true;
		} catch(Exception e) {
			//Not registered
		}
		return unregistered;
	}
}
