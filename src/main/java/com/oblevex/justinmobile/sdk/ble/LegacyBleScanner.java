/*
 * Scans with the pre-Lollipop BluetoothAdapter.startLeScan API. Each advertisement is handed to
 * onDeviceScanned on its own background thread, where service-UUID and path-loss filtering happen.
 * The constructor overwrites the static TAG that all scanners share.
 */
package com.oblevex.justinmobile.sdk.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.oblevex.justinmobile.obscured.SaltoLog;
import com.oblevex.justinmobile.sdk.exceptions.SaltoException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
final class LegacyBleScanner extends BleScannerBase {

  public LegacyBleScanner(Context context) throws SaltoException {
    super(context);
    TAG = SaltoLog.tag(LegacyBleScanner.class);
  }

  @Override
  public void startScanner() {
    bluetoothAdapter.startLeScan(leScanCallback);
  }

  @Override
  public void stopScanner() {
    bluetoothAdapter.stopLeScan(leScanCallback);
  }

  /**
   * The same callback instance must be passed to stopLeScan for the platform to stop this scan, so
   * it is held in a field.
   */
  private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
      runInBackground(new Runnable() {
        @Override
        public void run() {
          onDeviceScanned(rssi, device, scanRecord);
        }
      });
    }
  };
}
