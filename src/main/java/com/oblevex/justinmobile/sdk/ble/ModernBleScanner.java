/*
 * Scans with the Lollipop BluetoothLeScanner API and passes on only advertisements that list the
 * lock service UUID. Every result, single or batched, is handled on its own background thread.
 * handleResult then hands the raw record bytes to onDeviceScanned, which parses them again. It
 * applies its own service check and the path-loss test before a device is listed. The constructor
 * overwrites the static TAG that all scanners share.
 */
package com.oblevex.justinmobile.sdk.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import com.oblevex.justinmobile.obscured.SaltoLog;
import com.oblevex.justinmobile.sdk.exceptions.SaltoException;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class ModernBleScanner extends BleScannerBase {

  public ModernBleScanner(Context context) throws SaltoException {
    super(context);
    TAG = SaltoLog.tag(ModernBleScanner.class);
  }

  @Override
  public void startScanner() {
    // Start the scan using Lollipop's own BLE scanner.
    BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();

    // Low-latency mode scans most often, which suits the short, timer-driven scan window in the
    // base class.
    ScanSettings settings = new ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        .build();

    // An empty filter list lets every advertisement through; the service check is done in
    // handleResult instead.
    scanner.startScan(new ArrayList<ScanFilter>(), settings, this.scanCallback);
  }

  @Override
  public void stopScanner() {
    BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();

    // Check if the scanner has stopped in the background on error.
    if (scanner != null)
      scanner.stopScan(scanCallback);
  }

  private ScanCallback scanCallback = new ScanCallback() {
    @Override
    public void onScanResult(int callbackType, final ScanResult result) {
      super.onScanResult(callbackType, result);
      // The work moves off the platform's callback thread, so parsing and posting do not delay
      // later scan results.
      runInBackground(new Runnable() {
        @Override
        public void run() {
          handleResult(result);
        }
      });
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
      for (final ScanResult result: results) {
        runInBackground(new Runnable() {
          @Override
          public void run() {
            handleResult(result);
          }
        });
      }
    }

    @Override
    public void onScanFailed(int errorCode) {
      super.onScanFailed(errorCode);
    }

    private void handleResult(ScanResult result) {
      final int rssi = result.getRssi();
      final BluetoothDevice device = result.getDevice();

      ScanRecord scanRecord = result.getScanRecord();
      // Results with no record, no raw bytes or no service UUID list are dropped without further
      // checks.
      if (scanRecord != null && scanRecord.getBytes() != null) {
        List<ParcelUuid> uuids = scanRecord.getServiceUuids();
        if (uuids != null)
        {
          boolean hasService = false;

          // Look for the lock service UUID among the advertised services.
          for (int i = 0; i < uuids.size() && !hasService; i++) {
            // The loop ends at the first match. A device must also pass the raw-record service
            // check in onDeviceScanned to be listed.
            if (uuids.get(i).equals(ParcelUuid.fromString("B6E60001-E2E3-BC82-4C72-929D0D29CA17"))) {
              hasService = true;
            }
          }

          // Only report devices advertising the service.
          if (hasService) {
            onDeviceScanned(rssi, device, scanRecord.getBytes());
          }
        }
      }
    }
  };

}
