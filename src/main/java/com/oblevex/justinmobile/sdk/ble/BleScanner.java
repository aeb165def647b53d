/*
 * Chooses a scanner by platform version: ModernBleScanner on Lollipop and newer, LegacyBleScanner
 * otherwise. A new scanner is built on each startScan. reset and stop act on the last one built
 * and do nothing before the first scan.
 */
package com.oblevex.justinmobile.sdk.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.oblevex.justinmobile.obscured.SdkVersions;
import com.oblevex.justinmobile.sdk.exceptions.SaltoException;

class BleScanner {

  public interface OnDeviceFoundListener {
    void onDeviceFound(BluetoothDevice device);
  }

  private BleScannerBase scanner;
  private Context context;

  public BleScanner(Context context) {
    this.context = context;
  }

  public void reset() {
    if (scanner != null) {
      scanner.reset();
    }
  }

  public void stop() {
    if (scanner != null) {
      scanner.stop();
    }
  }

  /**
   * The scanner constructors throw when Bluetooth is unsupported, turned off, or location is
   * needed but disabled, so no scan starts in those cases.
   */
  public void startScan(int timeout, OnDeviceFoundListener listener) throws SaltoException {
    if (SdkVersions.isLollipopOrNewer()) {
      scanner = new ModernBleScanner(context);
    } else {
      scanner = new LegacyBleScanner(context);
    }

    scanner.startScan(timeout, listener);
  }
}
