package com.oblevex.justinmobile.sdk.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.oblevex.justinmobile.obscured.AdStructure;
import com.oblevex.justinmobile.obscured.AdvertisingConstants;
import com.oblevex.justinmobile.obscured.SaltoLog;
import com.oblevex.justinmobile.obscured.LocationPermissionChecker;
import com.oblevex.justinmobile.obscured.Pair;
import com.oblevex.justinmobile.sdk.exceptions.SaltoErrorCodes;
import com.oblevex.justinmobile.sdk.exceptions.SaltoException;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class BleScannerBase {
  protected static String TAG = SaltoLog.tag(ModernBleScanner.class);

  protected Context context;
  protected BluetoothAdapter bluetoothAdapter;

  /**
   * With a 5000 ms timeout and a 500 ms interval, maxIterations is 10 checks.
   */
  private final float timeoutMs = 5000.0F;
  private final int defaultTxPower = -8;

  /**
   * Path loss is tx power minus RSSI. For example, -8 - (-50) gives 42, which is within the 50
   * threshold.
   */
  protected float pathLossThreshold = 50.0F;
  protected float scanInterval = 500.0F;
  protected float maxIterations = timeoutMs / scanInterval;
  protected float thresholdIterations;
  protected int elapsedChecks;
  protected AtomicBoolean scanning = new AtomicBoolean();

  private Handler handler;
  protected BleScanner.OnDeviceFoundListener callback;

  protected DeviceListAdapter deviceList;

  public BleScannerBase(Context context) throws SaltoException {
    this.context = context;

    // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
    // BluetoothAdapter through BluetoothManager.
    BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
    bluetoothAdapter = bluetoothManager.getAdapter();

    // Checks if Bluetooth is supported on the device.
    if (bluetoothAdapter == null) {
      throw new SaltoException(SaltoErrorCodes.BLUETOOTH_NOT_SUPPORTED_ERROR);
    }

    if (!bluetoothAdapter.isEnabled()) {
      throw new SaltoException(SaltoErrorCodes.BLUETOOTH_NOT_INITIALIZED_ERROR);
    }

    // Some platform versions return no scan results while location is off, so the scan fails early
    // with 502.
    if (LocationPermissionChecker.isLocationRequired(this.context) && !isGpsEnabled()) {
      throw new SaltoException(SaltoErrorCodes.COARSE_LOCATION_NOT_ENABLED_ERROR);
    }

    // Initialize list view adapter.
    if (deviceList == null) {
      deviceList = new DeviceListAdapter();
    } else {
      // Start from a clean list without erasing the backing object.
      deviceList.clearDevices();
    }
  }

  public void startScan(int timeout, BleScanner.OnDeviceFoundListener listener) {
    this.callback = listener;

    if (deviceList != null) {
      deviceList.clearDevices();
    }

    elapsedChecks = 0;
    // For example, a timeout of 3000 ms allows 3000 / 500 = 6 checks before the list is cleared.
    thresholdIterations = timeout / scanInterval;
    handler = new Handler(Looper.getMainLooper());

    // First check of the scan results after one interval.
    handler.postDelayed(scanRunnable, (long)this.scanInterval);
    scanning.set(true);

    runInBackground(new Runnable() {
      @Override
      public void run() {
        startScanner();
      }
    });
  }

  public void stop() {
    clearScan();
  }

  public void reset() {
    deviceList = new DeviceListAdapter();
  }

  public abstract void stopScanner();

  public abstract void startScanner();

  private void clearScan() {
    scanning.set(false);

    // Stop the platform scanner.
    stopScanner();
    deviceList.clearDevices();

    // Cancel the pending result check.
    if (handler != null) {
      handler.removeCallbacks(scanRunnable);
    }
  }

  // Device scan callback.
  protected void onDeviceScanned(final int rssi, final BluetoothDevice device, byte[] scanRecord) {
    // Make sure we're scanning, or return.
    if (!scanning.get() || rssi >= 0) {
      return;
    }

    SaltoLog.verbose(TAG, String.format(Locale.US, "New LE Device: %s @ %d", device.getName(), rssi));
    List<AdStructure> structures = AdStructure.parse(scanRecord);
    if (structures.size() == 0)
    {
      SaltoLog.verbose(TAG, "Scan Record Empty");
    }
    else
    {
      SaltoLog.verbose(TAG, "Scan Record: " + TextUtils.join(",", structures));
    }

    int txPower = defaultTxPower;
    boolean hasServiceUuid = false;

    for (AdStructure structure : structures) {
      // AD type 7 is the complete list of 128-bit service UUIDs, and AD type 10 is TX power.
      if (structure.getType() == 7) {
        // The advertised service UUIDs must match the lock service.
        if (Arrays.equals(AdvertisingConstants.SERVICE_UUID_BYTES, AdStructure.getPayload(structure))) {
          // Have service.
          hasServiceUuid = true;
        }
      } else if (structure.getType() == 10) {
        txPower = AdStructure.getTxPower(structure);
      }
    }

    SaltoLog.verbose(TAG, "Found: " + hasServiceUuid);

    // Only add the device if it contains the appropriate service UUID.
    if (!hasServiceUuid || !scanning.get()) {
      return;
    }

    // Add the device asynchronously through the UI thread.
    final int pathLoss = txPower - rssi;
    // The device list is only changed on the main thread, so this post keeps it away from the scan
    // threads.
    new Handler(context.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // Check again to see if the scan has finished.
        if (scanning.get()) {
          deviceList.addOrUpdateDevice(pathLoss, device);
          deviceList.notifyDataSetChanged();
          SaltoLog.verbose(TAG, "Added device: " + device.getName());
        }
      }
    });
  }

  private Runnable scanRunnable = new Runnable() {
    @Override
    public void run() {
      if (scanning.get()) {
        SaltoLog.verbose(TAG, "CALLED RUNNABLE: " + elapsedChecks);

        boolean deviceFound = false;
        for (int i = 0; i < deviceList.getCount(); i++) {
          int pathLoss = deviceList.getIntItemId(i);
          if (pathLoss <= pathLossThreshold) {
            // A device is within the pathloss threshold.
            SaltoLog.verbose(TAG, String.format(Locale.US, "FOUND OVER THRESHOLD: %d Address: %s", pathLoss, deviceList.getDevice(i).getAddress()));
            deviceFound =  true;
          }
          else
          {
            SaltoLog.verbose(TAG, String.format(Locale.US, "FOUND UNDER THRESHOLD: %d Address: %s", pathLoss, deviceList.getDevice(i).getAddress()));
          }

        }

        if (!deviceFound) {
          // Try again.
          elapsedChecks++;
          // Once the cap is reached, devices above the threshold still count; a caller timeout
          // under 5000 ms clears them before the cap is reached.
          if (elapsedChecks >= maxIterations && deviceList.getCount() > 0) {
            SaltoLog.verbose(TAG, String.format(Locale.US, "FOUND peripherals OVER pathloss and connecting to the highest after %dms", (int)timeoutMs));
            // Timeout.
            finishScan();
          } else if (elapsedChecks >= thresholdIterations) {
            SaltoLog.verbose(TAG, "NO peripherals FOUND BELOW pathloss");
            // None of the devices found are under the pathloss threshold, anulate any device found above the threshold.
            deviceList.clearDevices();
            finishScan();
          } else {
            handler.postDelayed(scanRunnable, (int) scanInterval);
          }
        } else {
          // Finished. One of the devices has satisfied the pathloss.
          finishScan();
        }
      }
    }

    private void finishScan() {
      scanning.set(false);

      SaltoLog.verbose(TAG, "Finished Scanning");

      // Stop the scanner.
      stopScanner();

      handler.removeCallbacks(this);

      // Report the device scan result.
      if (callback != null) {
        // The list is sorted so that index 0 is the lowest path loss; a null device means none was
        // found.
        if (deviceList != null && deviceList.getCount() > 0) {
          sortDevices();
          // Report the device with the lowest pathloss.
          callback.onDeviceFound(deviceList.getDevice(0));
        } else {
          // No device found.
          callback.onDeviceFound(null);
        }
      }
    }
  };

  private void sortDevices() {
    if (deviceList != null && deviceList.getCount() > 1) {
      deviceList.sortDevices(new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
          return compareByPathLoss((Pair<Integer, BluetoothDevice>)o1, (Pair<Integer, BluetoothDevice>)o2);
        }

        public int compareByPathLoss(Pair<Integer, BluetoothDevice> o1, Pair<Integer, BluetoothDevice> o2) {
          // Ascending pathloss: the closest device sorts first.
          return o1.first.compareTo(o2.first);
        }
      });
    }
  }

  void runInBackground(Runnable runnable) {
    new Thread(runnable).start();
  }

  @TargetApi(Build.VERSION_CODES.M)
  private boolean isGpsEnabled() {
    boolean isGpsProviderEnabled = false;

    LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

    try {
      isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    } catch (Exception e) {
    }

    return isGpsProviderEnabled;
  }
}
