/*
 * Runs one lock opening at a time, guarded by a static running flag that all instances share. A
 * run binds the BLE service and arms a 10-second global timer on the main looper. It then scans
 * for a lock, asks the retriever for a key once a device is found, and hands the device and key to
 * a MasterDeviceManager. That manager is created on first use and then reused. Results arrive
 * through callOnSuccess or callOnFailure. Both act only while the flag is set, tear the run down,
 * post the outcome to the main thread and clear the stored callback after invoking it.
 */
package com.oblevex.justinmobile.sdk.ble;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.oblevex.justinmobile.obscured.ActivityLifecycleListener;
import com.oblevex.justinmobile.obscured.ActivityLifecycleRegistrar;
import com.oblevex.justinmobile.obscured.LocationPermissionChecker;
import com.oblevex.justinmobile.obscured.SaltoLog;
import com.oblevex.justinmobile.sdk.exceptions.SaltoErrorCodes;
import com.oblevex.justinmobile.sdk.exceptions.SaltoException;
import com.oblevex.justinmobile.sdk.model.SaltoAccessKey;

import java.util.concurrent.atomic.AtomicBoolean;

abstract class LockOpeningManager implements IMasterDeviceManagerApi {

	private static final String TAG = SaltoLog.tag(LockOpeningManager.class);
	/**
	 * Serves as the retry count handed to the device manager and as the starting value of
	 * retryCount. With 3, a retryable error lowers retryCount to 2 and then 1, retrying each time;
	 * the third lowers it to 0 and the failure is reported. That makes at most three connection
	 * attempts.
	 */
	private static final int PROCESS_RETRY_COUNT = 3;
	private static final int MAX_NUMBER_CONNECTION_RETRIES_TO_LOCK = 3;
	/**
	 * Remaining attempts for the current run. Like mRunning it is static, so all instances share
	 * it; the logged retry number is PROCESS_RETRY_COUNT minus this value.
	 */
	private static int retryCount;
	/**
	 * Set through getAndSet in startLockOpening and cleared in finishExecutionTasks. Every result,
	 * discovery and connect path checks it first, so events that arrive after a run has finished
	 * do nothing.
	 */
	private static AtomicBoolean mRunning = new AtomicBoolean();
	/**
	 * Milliseconds; used both as the overall timer in startLockOpening and as the scan duration.
	 */
	private final int GLOBAL_PROCESS_TIMEOUT = 10000;
	private Context mContext;
	private BluetoothLeApi mIBluetoothLeService;
	private IMasterDeviceManagerKeyRetriever keyRetriever;
	private IMasterDeviceManagerResultCallback startProcessCallback;
	private BleScanner mSaltoDeviceScanner;
	private Handler handlerMainProcess;
	private BleCommandSender masterDeviceManager;
	private byte[] audits;
	/**
	 * Fills mIBluetoothLeService once the service bound in startLockOpening connects. Binding is
	 * asynchronous, so the field stays null until this runs. A failed initialize is only logged.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mIBluetoothLeService = ((BleServiceBase.LocalBinder) service).getService();
			if(!mIBluetoothLeService.initialize()) {
				SaltoLog.error(TAG, "Unable to initialize Bluetooth");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mIBluetoothLeService = null;
		}
	};

	public LockOpeningManager(Context context) throws SaltoException {
		mContext = context;
		if(mIBluetoothLeService != null) {
			Application application = ((BluetoothLeService) mIBluetoothLeService).getApplication();

			if(application != null) {
				// Ties the scanner to the activity lifecycle: resume resets it, pause stops it,
				// and destroy unbinds the service and drops the reference.
				ActivityLifecycleRegistrar.register(application, new ActivityLifecycleListener() {

					@Override public void onActivityResumed(Activity activity) {
						if(mSaltoDeviceScanner != null) {
							mSaltoDeviceScanner.reset();
						}
					}

					@Override public void onActivityPaused(Activity activity) {
						if(mSaltoDeviceScanner != null) {
							mSaltoDeviceScanner.stop();
						}
					}

					@Override
					public void onActivityDestroyed(Activity activity) {
						mContext.unbindService(mServiceConnection);
						mIBluetoothLeService = null;
					}
				});
			}
		}

		// Both permissions must be granted; missing either one makes construction throw
		// BLUETOOTH_FEATURE_NOT_ENABLED_ERROR.
		int bluetoothPermission = mContext.checkCallingOrSelfPermission("android.permission.BLUETOOTH");
		int bluetoothAdminPermission = mContext.checkCallingOrSelfPermission("android.permission.BLUETOOTH_ADMIN");
		if(bluetoothPermission != PackageManager.PERMISSION_GRANTED || bluetoothAdminPermission != PackageManager.PERMISSION_GRANTED) {
			throw new SaltoException(SaltoErrorCodes.BLUETOOTH_FEATURE_NOT_ENABLED_ERROR);
		}
	}

	/**
	 * Shared by the public overloads. The callback, the retriever and handlerMainProcess are
	 * stored before any failure can be reported, because callOnFailure posts through that handler
	 * and reads startProcessCallback.
	 */
	private void startLockOpening(@NonNull IMasterDeviceManagerKeyRetriever retriever, @NonNull final IMasterDeviceManagerResultCallback processCallback) {
		if(mRunning.getAndSet(true)) {
			// Only this caller is told; the process already running keeps its callback, retriever,
			// service and timer.
			new Handler(mContext.getMainLooper()).post(new Runnable() {
				public void run() {
					processCallback.onFailure(new SaltoException(SaltoErrorCodes.PROCESS_ALREADY_RUNNING_ERROR));
				}
			});
		} else {
			Intent gattServiceIntent = new Intent(mContext, BluetoothLeService.class);
			mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

			SaltoLog.verbose(TAG, "<START>");
			startProcessCallback = processCallback;
			keyRetriever = retriever;

			handlerMainProcess = new Handler(mContext.getMainLooper());

			synchronized(this) {
				// On a denied location permission, hasPermissionsToContinue has already reported
				// the failure and ended the run, so no timer or scan is started.
				if(hasPermissionsToContinue()) {
					// If no result arrives within GLOBAL_PROCESS_TIMEOUT, the run fails with
					// TIMEOUT_REACHED_ERROR. finishExecutionTasks removes this timer through
					// cancelTimer.
					handlerMainProcess.postDelayed(new Runnable() {
						@Override
						public void run() {
							SaltoLog.verbose(TAG, "Fired timeout of " + GLOBAL_PROCESS_TIMEOUT);
							callOnFailure(new SaltoException(SaltoErrorCodes.TIMEOUT_REACHED_ERROR));
						}
					}, GLOBAL_PROCESS_TIMEOUT);
					// Reset for every run because the counter is static and an earlier run may
					// have left it at 0.
					retryCount = PROCESS_RETRY_COUNT;
					try {
						executeScanning();
					} catch(SaltoException e) {
						callOnFailure(e);
					} catch(Exception e) {
						callOnFailure(new SaltoException(SaltoErrorCodes.CONNECTION_GENERAL_ERROR));
					}
				}
			}
		}
	}

	/**
	 * The result-and-discover callback is stored as a plain result callback; callOnPeripheralFound
	 * recovers it with instanceof to deliver onPeripheralFound.
	 */
	@Override public void startLockOpening(@NonNull IMasterDeviceManagerKeyRetriever retriever, @NonNull IMasterDeviceManagerResultAndDiscoverCallback callback) {
		startLockOpening(retriever, (IMasterDeviceManagerResultCallback) callback);
	}

	@Override
	public void startLockOpening(@NonNull final SaltoAccessKey accessKey, @NonNull IMasterDeviceManagerResultCallback callback) {
		// Wraps the fixed key in a retriever, so this key is also checked only once a device has
		// been found.
		startLockOpening(new IMasterDeviceManagerKeyRetriever() {

			@Override public SaltoAccessKey retrieve() {
				return accessKey;
			}
		}, callback);
	}

	@Override public void startLockOpening(@NonNull SaltoAccessKey accessKey, @NonNull IMasterDeviceManagerResultAndDiscoverCallback callback) {
		startLockOpening(accessKey, (IMasterDeviceManagerResultCallback) callback);
	}

	/**
	 * A new scanner replaces any earlier one on each run. A null device from the listener is
	 * treated as the scan timing out with no lock found.
	 */
	private void executeScanning() throws SaltoException {
		SaltoLog.verbose(TAG, "<EXECUTE_SCANNING>");
		// Scan for device that matches our conditions
		mSaltoDeviceScanner = new BleScanner(mContext);
		mSaltoDeviceScanner.startScan(GLOBAL_PROCESS_TIMEOUT, new BleScanner.OnDeviceFoundListener() {

			@Override public void onDeviceFound(BluetoothDevice device) {
				if(device != null) {
					SaltoLog.verbose(TAG, String.format("Success called with peripheral: %s - Address: %s", device.getName(), device.getAddress()));
					callOnPeripheralFound();
					// The key is fetched only after a device is found. A null or invalid key ends
					// the run with INCORRECT_ACCESS_KEY_DATA_ERROR before any connection is
					// attempted.
					SaltoAccessKey key = keyRetriever.retrieve();

					if(key == null || !key.isValid()) {
						SaltoLog.error(TAG, "Provided key is not valid");
						callOnFailure(new SaltoException(SaltoErrorCodes.INCORRECT_ACCESS_KEY_DATA_ERROR));
					} else {
						executeConnectPeripheral(mContext, device, key);
					}
				} else {
					SaltoLog.verbose(TAG, "Timeout reached with no locks found");
					callOnFailure(new SaltoException(SaltoErrorCodes.TIMEOUT_REACHED_ERROR));
				}
			}
		});
	}

	/**
	 * Does nothing once the run has ended, for example when a retry comes after the global timer
	 * has already failed the run.
	 */
	private void executeConnectPeripheral(final Context ctx, final BluetoothDevice device, final SaltoAccessKey accessKey) {
		if(!mRunning.get()) {
			SaltoLog.verbose(TAG, "Executed executeConnectPeripheral when Running = false");
		} else {
			SaltoLog.verbose(TAG, "<CONNECTING> - " + device.getAddress());

			if(masterDeviceManager == null) {
				masterDeviceManager = new MasterDeviceManager(ctx, mIBluetoothLeService);    //Create new device manager with context and gatt connection
			}

			masterDeviceManager.execute(device, accessKey, PROCESS_RETRY_COUNT, new ResultCallback() {
				@Override
				public void onData(int resultcode, byte[] audits) {
					SaltoLog.verbose(TAG, "Success startLockOpening with numberOfRetries: " + (PROCESS_RETRY_COUNT - retryCount));
					callOnSuccess(resultcode, audits);
				}

				@Override
				public void onError(SaltoException exception, boolean retryable) {
					SaltoLog.verbose(TAG, "Error startLockOpening onFailure numberOfRetries: " + (PROCESS_RETRY_COUNT - retryCount));
					// Non-retryable errors end the run at once. Retryable ones reconnect to the
					// same device without rescanning until retryCount reaches 0.
					if(!retryable)
						callOnFailure(exception);
					else {
						retryCount -= 1;
						// With the reference dropped, the lifecycle hooks and finishExecutionTasks
						// no longer stop or reset this scanner.
						mSaltoDeviceScanner = null;
						if(retryCount > 0) {
							SaltoLog.warn(TAG, "Retrying connection with previous lock...");
							executeConnectPeripheral(ctx, device, accessKey);
						} else {
							callOnFailure(exception);
						}
					}
				}
			});
		}
	}

	/**
	 * Only callbacks that also implement the discover interface are notified; plain result
	 * callbacks get nothing here.
	 */
	private void callOnPeripheralFound() {
		if(mRunning.get()) {
			handlerMainProcess.post(new Runnable() {
				public void run() {
					if(startProcessCallback != null) {
						if(startProcessCallback instanceof IMasterDeviceManagerResultAndDiscoverCallback) {
							((IMasterDeviceManagerResultAndDiscoverCallback) startProcessCallback).onPeripheralFound();
						}
					}
				}
			});
		}
	}

	private void callOnSuccess(final int authResult, final byte[] audits) {
		if(mRunning.get()) {
			// Keeps the audit bytes of a successful opening; the failure path clears them.
			this.audits = audits;
			// Teardown runs before the result is posted because cancelTimer removes every pending
			// message on handlerMainProcess. Posting first would discard the result along with the
			// timeout.
			finishExecutionTasks();
			handlerMainProcess.post(new Runnable() {
				public void run() {
					if(startProcessCallback != null) {
						startProcessCallback.onSuccess(authResult);
						startProcessCallback = null;
					}
				}
			});
		}
	}

	private void callOnFailure(final SaltoException exception) {
		if(mRunning.get()) {
			this.audits = null;
			SaltoLog.error(TAG, exception.getLocalizedMessage());
			finishExecutionTasks();
			// Failure also cancels the device manager, which clears its flags, unregisters its
			// receiver and disconnects its GATT. The success path skips this.
			if(masterDeviceManager != null) {
				masterDeviceManager.cancel();
			}

			handlerMainProcess.post(new Runnable() {
				public void run() {
					if(startProcessCallback != null) {
						startProcessCallback.onFailure(exception);
						startProcessCallback = null;
					}
				}
			});
		}
	}

	/**
	 * Clearing mRunning here turns later results, timeouts and found-device events into no-ops.
	 * The try/finally drops the service reference even if unbindService throws.
	 */
	private void finishExecutionTasks() {
		SaltoLog.verbose(TAG, "finishExecutionTasks");

		try {
			if(mServiceConnection != null) {
				mContext.unbindService(mServiceConnection);
			}
		} finally {
			mIBluetoothLeService = null;
		}

		mRunning.set(false);
		cancelTimer();

		if(mSaltoDeviceScanner != null) {
			mSaltoDeviceScanner.stop();
		}

		if(mIBluetoothLeService != null) {
			mIBluetoothLeService.disconnect();
		}
	}

	/**
	 * Removes every pending callback on the main-process handler, including the global timeout and
	 * any result or discovery post not yet delivered.
	 */
	private void cancelTimer() {
		if(handlerMainProcess != null) {
			handlerMainProcess.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Coarse location is checked only when LocationPermissionChecker says it is needed; otherwise
	 * this returns true. A denial is reported here, so callers only have to stop.
	 */
	private boolean hasPermissionsToContinue() {
		boolean hasPermission = true;
		if(LocationPermissionChecker.needsLocationPermission(mContext)) {
			int res = mContext.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
			if(res != PackageManager.PERMISSION_GRANTED) {
				callOnFailure(new SaltoException(SaltoErrorCodes.COARSE_LOCATION_PERMISSION_DENIED_ERROR));
				hasPermission = false;
			}
		}
		return hasPermission;
	}
}
