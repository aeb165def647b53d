/*
 * Drives one GATT connection attempt to a lock and reports its result through the callback given
 * to execute. execute marks the process busy, builds the static state machine on first use,
 * registers the state actions, resets the static flow context to IDLE, arms a 3-second connect
 * timer and asks the GATT service to connect. A broadcast receiver then turns the connected,
 * disconnected, services-discovered and data broadcasts into flags and state-machine events. The
 * machine moves from IDLE to CONNECTED_WITH_SERVICES, then to READ_PROTOCOL_INFO, where the
 * version characteristic is read, then to HANDLE_PROTOCOL_VERSION, where a protocol handler chosen
 * by that version stores the key and takes over. Errors pass through finishWithError, and
 * internalCallback forwards a result only while the busy flag is set, dropping anything that comes
 * later.
 */
package com.oblevex.justinmobile.sdk.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.common.base.Optional;
import com.oblevex.justinmobile.obscured.ByteUtils;
import com.oblevex.justinmobile.obscured.ConnectionStates.ConnectionEvent;
import com.oblevex.justinmobile.obscured.ConnectionStates.ConnectionState;
import com.oblevex.justinmobile.obscured.ActionBuilder;
import com.oblevex.justinmobile.obscured.ActionQueue;
import com.oblevex.justinmobile.obscured.Action;
import com.oblevex.justinmobile.obscured.DefaultStateMachineListener;
import com.oblevex.justinmobile.obscured.EventContext;
import com.oblevex.justinmobile.obscured.HexUtils;
import com.oblevex.justinmobile.obscured.SaltoLog;
import com.oblevex.justinmobile.obscured.ResettableSaltoError;
import com.oblevex.justinmobile.obscured.StateAction;
import com.oblevex.justinmobile.sdk.exceptions.SaltoErrorCodes;
import com.oblevex.justinmobile.sdk.exceptions.SaltoException;
import com.oblevex.justinmobile.sdk.model.SaltoAccessKey;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;

class MasterDeviceManager extends BaseDeviceManager {

	/**
	 * Static, so every instance shares it; it is built only on the first initStateMachine call.
	 */
	private static ActionQueue<ResettableSaltoError> stateMachine;
	/**
	 * Static run context holding the current state, the stored exception, the detail (the protocol
	 * version as hex) and a stopwatch. The state actions read it through the class name because
	 * their own parameter shadows it.
	 */
	private static ResettableSaltoError flowContext;
	/**
	 * Milliseconds allowed from execute until ACTION_GATT_CONNECTED sets the ready flag.
	 */
	private final int connectTimeoutMs;
	protected BluetoothDevice bluetoothDevice;
	protected SaltoAccessKey accessKey;
	protected ResultCallback connectionCallback;
	protected Handler timeoutHandler;
	/**
	 * Gate between the protocol code and the caller. The first result clears the busy flag and the
	 * connect timer, so a later timeout, error or data for the same attempt is dropped.
	 */
	private final ResultCallback internalCallback;
	private BleConnectionBase protocolHandler;

	public MasterDeviceManager(final Context context, BluetoothLeApi gattConnection) {
		super(context, gattConnection);
		connectTimeoutMs = 3000;    //time to timeout connection

		//Default callback to control whether result should be set
		internalCallback = new ResultCallback() {
			@Override public void onData(int resultcode, byte[] audits) {
				if(processStatus.getBusyFlag()) {
					processStatus.setBusyFlag(false);
					timeoutHandler.removeCallbacksAndMessages(null);
					if(connectionCallback != null)
						connectionCallback.onData(resultcode, audits);
				} else {
					//Don't output to the callback, as the process ended already
				}
			}

			@Override public void onError(SaltoException ex, boolean keepConnection) {
				if(processStatus.getBusyFlag()) {
					processStatus.setBusyFlag(false);
					if(timeoutHandler != null)
						timeoutHandler.removeCallbacksAndMessages(null);
					if(connectionCallback != null)
						connectionCallback.onError(ex, keepConnection);
				} else {
					//Don't output to the callback, as the process ended already
				}
			}
		};

		flowContext = new ResettableSaltoError();
	}

	@Override public void execute(BluetoothDevice device, SaltoAccessKey accessKey, int retryCount, ResultCallback callback) {

		// Busy has to be set first: internalCallback and the receiver ignore everything while it
		// is false, including the early error for a missing GATT service just below.
		this.processStatus.setBusyFlag(true);
		this.processStatus.setReadyFlag(false);

		bluetoothDevice = device;
		this.accessKey = accessKey;
		connectionCallback = callback;
		if(gattConnection == null) {
			finishWithError(new SaltoException(SaltoErrorCodes.BLUETOOTH_SERVICE_NOT_FOUND_ERROR), false, false);
		} else {
			SaltoLog.verbose(tag, "Starting flow version ");
			initStateMachine();
			registerCallbacks();
			// Needed because the context is static and may still hold the previous attempt's
			// state.
			flowContext.reset();
			flowContext.setState(ConnectionState.IDLE);
			stateMachine.start(true, flowContext);

			//Timeout algorithm to ensure connection to the device is obtained on time
			timeoutHandler = new Handler(context.getMainLooper());
			// If ACTION_GATT_CONNECTED has not set the ready flag within connectTimeoutMs, the
			// attempt ends with CONNECTION_GENERAL_ERROR and the GATT is disconnected.
			// keepConnection is passed as true, which LockOpeningManager reads as retryable.
			timeoutHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					SaltoLog.verbose(tag, "FIRED timeout de " + connectTimeoutMs);
					if(!processStatus.getReadyFlag()) {
						SaltoLog.verbose(tag, "Not connected yet after " + connectTimeoutMs + " ms");
						finishWithError(new SaltoException(SaltoErrorCodes.CONNECTION_GENERAL_ERROR), true, true);
					}
				}
			}, connectTimeoutMs);

			//ble connection initiated
			if(device == null || device.getAddress() == null || !gattConnection.connect(device.getAddress())) {
				// If the machine takes no disconnect transition from its current state, the
				// failure is reported directly as a general connection error that disconnects the
				// GATT.
				if(!flowContext.fire(ConnectionEvent.disconnect)) {
					reportErrorAndDisconnect(new SaltoException(SaltoErrorCodes.CONNECTION_GENERAL_ERROR));
				}
				// The attempt has ended, so the receiver it unregistered stays unregistered.
				return;
			}

			// Unregistering first keeps the shared receiver from being registered twice across
			// attempts.
			unregisterGattReceiver();
			registerGattReceiver();
		}
	}

	//Used to cancel the processes immediately and disconnect the GATT
	@Override public void cancel() {
		// super.cancel clears both flags, so any result still in flight is dropped by
		// internalCallback.
		super.cancel();
		connectionCallback = null;
		accessKey = null;

		if(timeoutHandler != null) {
			timeoutHandler.removeCallbacksAndMessages(null);
		}

		disconnectGatt();

		if(flowContext != null) {
			flowContext.setState(ConnectionState.IDLE);
		}

		if(protocolHandler != null) {
			protocolHandler.disconnect();
		}

		SaltoLog.verbose(tag, "MasterDeviceManager processes cancelled");
	}

	private void registerGattReceiver() {

		// The receiver is created once per instance and re-registered for each attempt with the
		// filter from BleProtocols.
		if(gattReceiver == null) {
			gattReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					final String action = intent.getAction();
					SaltoLog.verbose(tag, "GATT Action Received: " + action);
					// A broadcast after the attempt has ended leads only to unregistering the
					// receiver and setting IDLE. The resulting error is dropped by
					// internalCallback because busy is already false.
					if(!processStatus.getBusyFlag()) {
						SaltoLog.verbose(tag, "mSaltoProcessStatus not running");
						reportError(new SaltoException(SaltoErrorCodes.OPERATION_CANCELLED_ERROR), false);
					} else {
						switch(action) {
							case BleServiceBase.ACTION_GATT_CONNECTED:
								//The phone established a valid GATT connection with the lock
								timeoutHandler.removeCallbacksAndMessages(null);
								// A true ready flag keeps the connect timer from failing the
								// attempt and lets services-discovered advance the machine.
								processStatus.setReadyFlag(true);
								break;

							case BleServiceBase.ACTION_GATT_DISCONNECTED:
								//The device has disconnected physically, change the state machine's state
								processStatus.setReadyFlag(false);
								// Only a disconnect during an active flow reaches the machine. The
								// stored DISCONNECTED_GATT_SERVER_ERROR is what the disconnect
								// action then reports.
								if(flowContext.getState() != ConnectionState.IDLE) {
									SaltoLog.verbose(tag, "ACTION_GATT_DISCONNECTED received");
									flowContext.exception = new SaltoException(SaltoErrorCodes.DISCONNECTED_GATT_SERVER_ERROR);
									flowContext.fire(ConnectionEvent.disconnect);
								}
								break;

							case BleServiceBase.ACTION_GATT_SERVICES_DISCOVERED:
								if(processStatus.getBusyFlag() && processStatus.getReadyFlag()) {
									SaltoLog.verbose(tag, "Triggering connectedWithServices when: " + flowContext.getState().name());
									// Fire an event to state machine to let it know that it can communicate with the device
									flowContext.fire(ConnectionEvent.connectedWithServices);
								} else {
									SaltoLog.warn(tag, "Triggered connectedWithServices when running: " + processStatus.getBusyFlag() + " and connected: " + processStatus.getReadyFlag());
								}
								break;

							case BleServiceBase.ACTION_DATA_AVAILABLE: //Received data from the Lock
								String stringExtra = intent.getStringExtra(BleServiceBase.EXTRA_DATA);
								SaltoLog.verbose(tag, "Received data: " + stringExtra);
								// Data is parsed only while waiting for protocol info. A
								// 6-character reply starting with command id 01 carries four hex
								// digits whose byte order is reversed into detail; for example
								// "01A0B1" gives bytes A0 B1, stored as the hex of B1 A0.
								if(flowContext.getState() == ConnectionState.READ_PROTOCOL_INFO) {
									if(stringExtra.length() == 6) {
										String commandId = stringExtra.substring(0, 2);
										String data = stringExtra.substring(2);
										if(commandId.compareTo("01") == 0) {
											byte[] b = HexUtils.parseHex(data);
											ArrayUtils.reverse(b);
											flowContext.detail = ByteUtils.toHex(b);
											flowContext.fire(ConnectionEvent.receivedProtocolInfo);
										} else {
											reportErrorAndDisconnect(new SaltoException(SaltoErrorCodes.INVALID_DATA_RECEIVED_ERROR));
										}
									} else {
										//A bad response was received; unless a transition takes it, the attempt ends
										//with 413
										if(!flowContext.fire(ConnectionEvent.unexpectedResponse)) {
											reportErrorAndDisconnect(new SaltoException(SaltoErrorCodes.INVALID_DATA_RECEIVED_ERROR));
										}
									}
								}

							default:
								break;
						}
					}
				}
			};
		}
		context.registerReceiver(gattReceiver, BleProtocols.getIntentFilter());
	}

	/**
	 * As built here, IDLE moves only on connectedWithServices. The order then runs
	 * readProtocolInfo and receivedProtocolInfo, and disconnect returns to IDLE from
	 * CONNECTED_WITH_SERVICES, READ_PROTOCOL_INFO and HANDLE_PROTOCOL_VERSION.
	 */
	protected void initStateMachine() {
		if(stateMachine == null) {
			//Since the state machine instance is static, only init it the first time
			stateMachine = ActionBuilder.create(ConnectionState.IDLE)
					.start(new Action[]{

							ActionBuilder.forEvent(ConnectionEvent.connectedWithServices)
									.then(ConnectionState.CONNECTED_WITH_SERVICES)
									.transit(
											ActionBuilder.forEvent(ConnectionEvent.readProtocolInfo)
													.then(ConnectionState.READ_PROTOCOL_INFO)
													.transit(

															ActionBuilder.forEvent(ConnectionEvent.receivedProtocolInfo)
																	.then(ConnectionState.HANDLE_PROTOCOL_VERSION)
																	.transit(
																			ActionBuilder.forEvent(ConnectionEvent.disconnect)
																					.then(ConnectionState.IDLE)
																	),

															ActionBuilder.forEvent(ConnectionEvent.disconnect)
																	.then(ConnectionState.IDLE)
													),

											ActionBuilder.forEvent(ConnectionEvent.disconnect)
													.then(ConnectionState.IDLE)
									)
					})
					.addListener(new DefaultStateMachineListener());
		}
	}

	//Defines the events that will be triggered when each state is entered
	protected void registerCallbacks() {

		stateMachine

				//Start a new stopwatch when entering IDLE
				.onEnter(ConnectionState.IDLE, new StateAction<ResettableSaltoError>() {
					@Override public void execute(ResettableSaltoError flowContext) throws Exception {
						flowContext.stopWatch = new StopWatch();
					}
				})

				.onEvent(ConnectionEvent.disconnect, new StateAction<EventContext>() {
					// keepConnection becomes true for an unsupported protocol version, for no
					// services found, or for a GATT drop while the protocol handler is active;
					// LockOpeningManager retries only these. With no stored exception the attempt
					// ends with a non-retryable general connection error. Both paths disconnect
					// the GATT.
					@Override public void execute(EventContext flowContext) throws Exception {
						if(MasterDeviceManager.flowContext.exception != null) {
							boolean keepConnection = false;
							int errorCode = MasterDeviceManager.flowContext.exception.getErrorCode();

							switch(errorCode) {
								case SaltoErrorCodes.INVALID_PROTOCOL_VERSION_ERROR: //Unknown Protocol Version
									keepConnection = true;
									break;
								case SaltoErrorCodes.NO_SERVICES_FOUND_ERROR: //No services detected on GATT
									keepConnection = true;
									break;
								case SaltoErrorCodes.DISCONNECTED_GATT_SERVER_ERROR: //Connection lost unexpectedly
									if(protocolHandler != null &&
											protocolHandler.isActive()) {
										keepConnection = true;
									}
									break;
							}
							finishWithError(MasterDeviceManager.flowContext.exception, true, keepConnection);
						} else {
							reportError(new SaltoException(SaltoErrorCodes.CONNECTION_GENERAL_ERROR), true);
						}
					}
				})

				.onEnterAsync(ConnectionState.CONNECTING, new StateAction<ResettableSaltoError>() {
					@Override public void execute(ResettableSaltoError flowContext) throws Exception {
					}
				})

				.onEnter(ConnectionState.CONNECTED_WITH_SERVICES, new StateAction<ResettableSaltoError>() {
					@Override public void execute(ResettableSaltoError flowContext) throws Exception {
						// Chains straight on to reading the protocol info.
						flowContext.fireEvent(ConnectionEvent.readProtocolInfo);
						SaltoLog.verbose(tag, "CONNECTED AND GOT SERVICES");
					}
				})

				.onEnter(ConnectionState.READ_PROTOCOL_INFO, new StateAction<ResettableSaltoError>() {
					@Override public void execute(ResettableSaltoError flowContext) throws Exception {
						//Read first service
						Optional<List<BluetoothGattService>> services = Optional.fromNullable(gattConnection.getSupportedGattServices());
						if(services.isPresent() && services.get().size() == 1) {
							UUID uuidPV = UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17");
							BluetoothGattCharacteristic characteristic = services.get().get(0).getCharacteristic(uuidPV);
							if(!gattConnection.readCharacteristic(characteristic)) {
								flowContext.fire(ConnectionEvent.disconnect);
							} else {
								SaltoLog.verbose(tag, "VERSION INFO SUCCESSFULLY READ");
							}
						} else {
							//Incompatible device (doesn't have 1 software service)
							flowContext.exception = new SaltoException(SaltoErrorCodes.NO_SERVICES_FOUND_ERROR);
							flowContext.fire(ConnectionEvent.disconnect);
						}
					}
				})

				.onEnter(ConnectionState.HANDLE_PROTOCOL_VERSION, new StateAction<ResettableSaltoError>() {
					@Override
					public void execute(ResettableSaltoError flowContext) throws Exception {
						boolean error = false;
						SaltoException saltoException = null;
						// A blank or unsupported version ends the flow with
						// INVALID_PROTOCOL_VERSION_ERROR, which the disconnect action marks as
						// retryable.
						if((StringUtils.isBlank(MasterDeviceManager.flowContext.detail)) || !BleProtocols.isSupported(MasterDeviceManager.flowContext.detail)) {
							error = true;
							saltoException = new SaltoException(SaltoErrorCodes.INVALID_PROTOCOL_VERSION_ERROR);
						}
						// The receiver is released here whatever the outcome. From now on the
						// protocol handler, given internalCallback and processStatus, reports the
						// result.
						unregisterGattReceiver();
						if(!error) {
							boolean protocolChanged;
							// A new handler is built only when none exists or when the current one
							// does not list this version among its key ids; otherwise the earlier
							// handler is reused.
							protocolChanged = (protocolHandler == null) ||
									!Arrays.asList(protocolHandler.getKeyIds()).contains(MasterDeviceManager.flowContext.detail);

							if(protocolChanged) {
								protocolHandler = BleProtocols.create(MasterDeviceManager.flowContext.detail, context, gattConnection, internalCallback, processStatus, accessKey);
							}
							// With no handler for the version the flow disconnects instead of storing
							// the key.
							if(protocolHandler == null) {
								flowContext.fire(ConnectionEvent.disconnect);
							} else {
								protocolHandler.storeKey(accessKey);
							}
						} else {
							SaltoLog.warn(tag, saltoException.getMessage());
							flowContext.exception = new SaltoException(SaltoErrorCodes.INVALID_PROTOCOL_VERSION_ERROR);
							flowContext.fire(ConnectionEvent.disconnect);
						}
					}
				});
	}

	/**
	 * Disconnects and closes the GATT, swallowing any exception so the cancel and error paths
	 * carry on.
	 */
	protected void disconnectGatt() {
		SaltoLog.verbose(tag, "tryDisconnectGattIfConnected");
		try {
			if(gattConnection != null) {
				gattConnection.disconnect();
				gattConnection.close();
			}
		} catch(Exception e) {

		}
	}

	private void reportErrorAndDisconnect(SaltoException error) {
		// Ends the attempt as non-retryable and disconnects the GATT.
		reportError(error, true);
	}

	private void reportError(SaltoException error, boolean disconnect) {
		// keepConnection is always false here, so errors reported this way are never retried by
		// LockOpeningManager.
		finishWithError(error, disconnect, false);
	}

	private void finishWithError(SaltoException error, boolean disconnect, boolean keepConnection) {
		// The key, the receiver and the state are cleared before the callback runs, so the next
		// execute starts from IDLE with no stale key or registered receiver.
		accessKey = null;
		unregisterGattReceiver();
		if(flowContext != null) {
			flowContext.setState(ConnectionState.IDLE);
		}

		if(disconnect) {
			disconnectGatt();
		}

		internalCallback.onError(error, keepConnection);
	}
}
