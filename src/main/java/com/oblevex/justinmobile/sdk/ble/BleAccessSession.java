/*
 * Runs one access exchange with a BLE lock over GATT. storeKey registers a broadcast receiver,
 * resets the shared ConnectionContext and fires enableIndication into a static action-queue state
 * machine. Each state's entry action writes to the lock's characteristics. The receiver turns GATT
 * broadcasts into events that move the machine through ENABLE_INDICATION, WRITE_IDD_AND_AT,
 * WRITE_SIGNED_RANDOM and PROCESS_OK. The nonce from the lock's first reply is encrypted with the
 * key's authentication value and written back. The second reply's result code and audit data are
 * handed to the ResultCallback.
 */
package com.oblevex.justinmobile.sdk.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.common.base.Optional;
import com.oblevex.justinmobile.obscured.Action;
import com.oblevex.justinmobile.obscured.ActionBuilder;
import com.oblevex.justinmobile.obscured.ActionQueue;
import com.oblevex.justinmobile.obscured.SaltoLog;
import com.oblevex.justinmobile.obscured.AuditParser;
import com.oblevex.justinmobile.obscured.AuditRecord;
import com.oblevex.justinmobile.obscured.ByteUtils;
import com.oblevex.justinmobile.obscured.ConnectionContext;
import com.oblevex.justinmobile.obscured.ConnectionStates.ConnectionEvent;
import com.oblevex.justinmobile.obscured.ConnectionStates.ConnectionState;
import com.oblevex.justinmobile.obscured.CryptoUtils;
import com.oblevex.justinmobile.obscured.DefaultStateMachineListener;
import com.oblevex.justinmobile.obscured.HexUtils;
import com.oblevex.justinmobile.obscured.StateAction;
import com.oblevex.justinmobile.sdk.exceptions.SaltoErrorCodes;
import com.oblevex.justinmobile.sdk.exceptions.SaltoException;
import com.oblevex.justinmobile.sdk.model.SaltoAccessKey;

import java.util.List;
import java.util.UUID;

/**
 * Both the state machine and its context are static, so every instance drives the same machine and
 * context. The instance fields (callback, bleGatt, accessKey) are what the state actions read.
 */
class BleAccessSession extends BleConnectionBase {
  private static final String TAG = SaltoLog.tag(BleAccessSession.class);

  /**
   * Built on the first construction only; later sessions reuse it and restart it from storeKey.
   */
  private static ActionQueue<ConnectionContext> stateMachine;
  /**
   * Carries the current state plus nonce, data and resultCode between the receiver and the state
   * actions. It is replaced in each constructor and reset in storeKey.
   */
  private static ConnectionContext connectionState;

  private ResultCallback callback;

  /**
   * initStateMachine must run before registerCallbacks, because registerCallbacks dereferences the
   * static stateMachine.
   */
  public BleAccessSession(Context context, BluetoothLeApi ble, ResultCallback callback, BleStateFlags statusFlags, SaltoAccessKey accessKey) {
    super(context, ble, accessKey, statusFlags);

    this.callback = callback;

    // Build the shared state machine and attach the state callbacks.
    initStateMachine();
    registerCallbacks();

    // Reset the dirty state between access sessions.
    connectionState = new ConnectionContext();
  }

  /**
   * The receiver object is created once per instance and reused. Registering it twice is avoided
   * only because storeKey unregisters before calling here.
   */
  private void registerGattReceiver() {
    if (receiver == null)
    {
      receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // Once the busy flag is cleared, for example by disconnect, any broadcast is reported as
          // a cancellation and otherwise ignored.
          if (!statusFlags.getBusyFlag())
          {
            callback.onError(new SaltoException(SaltoErrorCodes.OPERATION_CANCELLED_ERROR), false);
            return;
          }
          // Handle different intents.
          final String action = intent.getAction();
          if (BleServiceBase.ACTION_GATT_CONNECTED.equals(action))
          {
            statusFlags.setReadyFlag(true);
          }
          else if (BleServiceBase.ACTION_GATT_DISCONNECTED.equals(action))
          {
            statusFlags.setReadyFlag(false);
            // The IDLE check reports a dropped link only while an exchange is running. After the
            // state is set to IDLE, repeated disconnect broadcasts do nothing. isActive() tells
            // the caller whether ACTION_DATA_WRITE_FINISHED had arrived.
            if (connectionState.getState() != ConnectionState.IDLE) {
              SaltoLog.verbose(TAG, "ACTION_GATT_DISCONNECTED received");
              connectionState.setState(ConnectionState.IDLE);
              unregisterReceiver();
              callback.onError(new SaltoException(SaltoErrorCodes.DISCONNECTED_GATT_SERVER_ERROR), isActive());
            }
          }
          else if (BleServiceBase.ACTION_GATT_WROTE_DESCRIPTOR.equals(action)) {
            // Indication enabled
            SaltoLog.verbose(TAG, "ACTION_GATT_WROTE_DESCRIPTOR received");
            // A written descriptor moves the machine to WRITE_IDD_AND_AT, whose entry action
            // writes the key image.
            connectionState.fire(ConnectionEvent.writeIddAndAt);
          }
          else if (BleServiceBase.ACTION_DATA_AVAILABLE.equals(action)) {
            String data = intent.getStringExtra(BleServiceBase.EXTRA_DATA);
            SaltoLog.verbose(TAG, "ACTION_DATA_AVAILABLE: " + data);
            if (connectionState.getState() == ConnectionState.WRITE_IDD_AND_AT) {
              // Get random nonce, make sure it has the correct length (16 bytes)
              if (data.length() == 34 && data.substring(0, 2).compareTo("03") == 0)
              {
                // A valid reply is "03" followed by 32 hex characters, so the stored nonce is
                // those 32 characters, or 16 bytes. Any other length or prefix fires
                // unexpectedResponse, which returns the machine to IDLE.
                connectionState.nonce = data.substring(2);
                connectionState.fire(ConnectionEvent.writeIddAndAtAck);
              }
              else
              {
                connectionState.fire(ConnectionEvent.unexpectedResponse);
              }
            } else if (connectionState.getState() == ConnectionState.WRITE_SIGNED_RANDOM) {
              // The nonce is taken and cleared before the reply is checked, so it is used for at
              // most one reply.
              String nonce = connectionState.nonce;
              connectionState.nonce = null;

              // Replies shorter than 4 characters or without the "05" prefix are dropped silently,
              // and the machine stays in WRITE_SIGNED_RANDOM.
              if (data.length() < 4 || data.substring(0, 2).compareTo("05") != 0)
              {
                return;
              }

              Optional<Integer> res = Optional.absent();
              // Characters 2–3 hold the result code byte, e.g. "050A..." gives "0A", which parses
              // to 10. A non-hex pair leaves res absent, and the reply is dropped below.
              String resultCode = data.substring(2, 4);
              if (HexUtils.isHex(resultCode))
              {
                res = Optional.fromNullable((int)HexUtils.parseHexByte(resultCode));
              }

              if (!res.isPresent())
              {
                return;
              }

              // Parse the audit records.
              try
              {
                AuditParser auditParser = new AuditParser();
                // Everything after the result code, from character 4 on, is parsed as audit
                // records.
                List<AuditRecord> audits = auditParser.parse(HexUtils.parseHex(data.substring(4)));

                // Results.
                for (AuditRecord record : audits)
                {
                  // Only 16 byte records of type 1 are used.
                  if (record.getType() == 1 && nonce.length() >= 26 && record.getLength() == 16)
                  {
                    // data becomes the first 26 hex characters (13 bytes) of the nonce plus the
                    // record's 16 bytes, 29 bytes in all. With several matching records, the last
                    // one wins.
                    connectionState.data = HexUtils.parseHex(nonce.substring(0, 26) + ByteUtils.toHex(record.getValue()));
                  }
                }
              }
              catch (Exception e)
              {
                // A parse failure is only logged. The result code is still reported below, with
                // data left as it was.
                SaltoLog.error(TAG, "Error parsing audits: " + e.getLocalizedMessage());
              }

              connectionState.resultCode = res.get();
              connectionState.fire(ConnectionEvent.writeRandomSignedAck);
            }
          }
          else if (BleServiceBase.ACTION_DATA_WRITE_FINISHED.equals(action))
          {
            // Cleared once the lock acknowledges the write; the disconnect branch passes this
            // value to onError through isActive().
            active = false;
            SaltoLog.verbose(TAG, "ACTION_DATA_WRITE_FINISHED");
          }
        }
      };
    }

    IntentFilter filter = BleProtocols.getIntentFilter();
    // From API 33 the export flag is accepted. RECEIVER_NOT_EXPORTED keeps other apps from
    // delivering broadcasts to this receiver.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      context.registerReceiver(receiver, filter);
    }
  }

  @Override
  public void disconnect() {
    super.disconnect();
    // Setting IDLE makes the receiver's disconnect branch treat the session as already finished.
    connectionState.setState(ConnectionState.IDLE);
  }

  /**
   * Returns the key identifiers supported by this access connection.
   */
  @Override
  public String[] getKeyIds()
  {
    return new String[] { "0100" };
  }

  @Override
  public void storeKey(SaltoAccessKey accessKey) {
    // Starts a new exchange with this key. active is set back to true, and the receiver is
    // re-registered so only one registration exists. The context is reset to IDLE before start.
    // enableIndication is fired last, so the entry action runs with the receiver already
    // listening.
    this.accessKey = accessKey;
    active = true;
    unregisterReceiver();
    registerGattReceiver();
    connectionState.reset();
    connectionState.setState(ConnectionState.IDLE);
    stateMachine.start(true, connectionState);
    connectionState.fire(ConnectionEvent.enableIndication);
  }

  protected void initStateMachine()
  {
    if (stateMachine == null)
    {
      // Each step advances only on its own acknowledgement event. disconnect leads from any
      // non-idle step back to IDLE. unexpectedResponse is accepted only in WRITE_IDD_AND_AT, and
      // PROCESS_OK can leave only through disconnect.
      stateMachine = ActionBuilder.<ConnectionContext>create(ConnectionState.IDLE).
          start(new Action[] { ActionBuilder.forEvent(ConnectionEvent.enableIndication).then(ConnectionState.ENABLE_INDICATION).transit(
              ActionBuilder.forEvent(ConnectionEvent.writeIddAndAt).then(ConnectionState.WRITE_IDD_AND_AT).transit(
                  ActionBuilder.forEvent(ConnectionEvent.writeIddAndAtAck).then(ConnectionState.WRITE_SIGNED_RANDOM).transit(
                      ActionBuilder.forEvent(ConnectionEvent.writeRandomSignedAck).then(ConnectionState.PROCESS_OK).transit(
                          ActionBuilder.forEvent(ConnectionEvent.disconnect).then(ConnectionState.IDLE)
                      ),
                      ActionBuilder.forEvent(ConnectionEvent.unexpectedResponse).then(ConnectionState.IDLE),
                      ActionBuilder.forEvent(ConnectionEvent.disconnect).then(ConnectionState.IDLE)
                  ),
                  ActionBuilder.forEvent(ConnectionEvent.disconnect).then(ConnectionState.IDLE)
              ),
              ActionBuilder.forEvent(ConnectionEvent.disconnect).then(ConnectionState.IDLE)
          ) }
      ).addListener(new DefaultStateMachineListener());
    }
  }

  /**
   * Attaches entry actions to the states and an action to the disconnect event. Any step that
   * cannot reach the lock fires disconnect, which ends the run through the onEvent action below.
   */
  public void registerCallbacks()
  {
    stateMachine.onEnter(ConnectionState.ENABLE_INDICATION, new StateAction<ConnectionContext>() {
      @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
      @Override
      public void execute(ConnectionContext connectionContext) throws Exception {
        SaltoLog.verbose(TAG, String.format("CALLBACK RANDOM NONCE READ: %s", connectionContext.nonce));

        Optional<List<BluetoothGattService>> services = Optional.fromNullable(bleGatt.getSupportedGattServices());
        // The lock is expected to expose exactly one supported service; no list or any other count
        // aborts the run.
        if (services.isPresent() && services.get().size() == 1)
        {
          BluetoothGattService bleDoorService = services.get().get(0);
          BluetoothGattCharacteristic notifyCharacteristic = bleDoorService.getCharacteristic(UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17"));
          // On success nothing more happens here; the next step waits for the
          // ACTION_GATT_WROTE_DESCRIPTOR broadcast handled by the receiver.
          if (!bleGatt.setCharacteristicNotification(notifyCharacteristic, true))
          {
            // Unable to write. Disconnect.
            connectionContext.fire(ConnectionEvent.disconnect);
          }
          else
          {
            SaltoLog.verbose(TAG, "NOTIFICATION SUCCESSFULLY ENABLED");
          }
        }
        else
        {
          // Disconnect.
          connectionContext.fire(ConnectionEvent.disconnect);
        }
      }
    }).onEnter(ConnectionState.WRITE_IDD_AND_AT, new StateAction<ConnectionContext>() {
      @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
      @Override
      public void execute(ConnectionContext connectionContext) throws Exception {
        Optional<List<BluetoothGattService>> services = Optional.fromNullable(bleGatt.getSupportedGattServices());
        if (services.isPresent() && services.get().size() == 1) {
          BluetoothGattService bleDoorService = services.get().get(0);

          BluetoothGattCharacteristic dataTocLocksCharacteristic = bleDoorService.getCharacteristic(UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17"));
          // The key image is written to the data characteristic. The lock's nonce reply then
          // arrives as ACTION_DATA_AVAILABLE while the state is WRITE_IDD_AND_AT.
          dataTocLocksCharacteristic.setValue(accessKey.getImage());

          if (!bleGatt.writeCharacteristic(dataTocLocksCharacteristic)) {
            // Unable to write. Disconnect.
            connectionContext.fire(ConnectionEvent.disconnect);
          }
          SaltoLog.verbose(TAG, "WROTE IDD AND AT: " + connectionContext.getState().name());
        } else {
          // Disconnect.
          connectionContext.fire(ConnectionEvent.disconnect);
        }
      }
    }).onEnter(ConnectionState.READ_RANDOM_NONCE, new StateAction<ConnectionContext>() {
      @Override
      public void execute(ConnectionContext connectionContext) throws Exception {
        connectionContext.fireEvent(ConnectionEvent.writeRandomSigned);
      }
    }).onEnter(ConnectionState.WRITE_SIGNED_RANDOM, new StateAction<ConnectionContext>() {
      @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
      @Override
      public void execute(ConnectionContext connectionContext) throws Exception {
        SaltoLog.verbose(TAG, "NOTIFICATION WROTE CALLBACK RECEIVED");

        Optional<List<BluetoothGattService>> services = Optional.fromNullable(bleGatt.getSupportedGattServices());
        if (services.isPresent() && services.get().size() == 1) {
          BluetoothGattService bleDoorService = services.get().get(0);

          BluetoothGattCharacteristic dataTocLocksCharacteristic = bleDoorService.getCharacteristic(UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17"));
          // The 32-hex-character nonce is parsed back to 16 bytes and encrypted in CBC mode with
          // the key's authentication value and a fresh random IV.
          byte[] encryptedRandom = CryptoUtils.encrypt(HexUtils.parseHex(connectionContext.nonce), accessKey.getAuthentication(), CryptoUtils.randomIv(), CryptoUtils.CipherMode.CBC);
          // A 0x04 byte is prepended to the ciphertext. The matching reply is the one the receiver
          // accepts with the "05" prefix.
          dataTocLocksCharacteristic.setValue(ByteUtils.prepend(HexUtils.parseHexByte("04"), encryptedRandom));
          if (!bleGatt.writeCharacteristic(dataTocLocksCharacteristic))
          {
            // Unable to write. Disconnect.
            connectionContext.fire(ConnectionEvent.disconnect);
          }
          SaltoLog.verbose(TAG, "ENCRYPTED RANDOM WROTE");
        }
      }
    }).onEnter(ConnectionState.PROCESS_OK, new StateAction<ConnectionContext>() {
      @Override
      public void execute(ConnectionContext connectionContext) throws Exception {
        SaltoLog.verbose(TAG, "ENTER PROCESS_OK");

        // Only code 1 becomes an error (authentication failed). Every other code, listed or not,
        // goes to onData with the code and the assembled data, e.g. code 10 gives onData(10,
        // data).
        switch (connectionContext.resultCode) {
          case RESULT_CODE_0:
            callback.onData(RESULT_CODE_0, connectionContext.data);
            break;
          case RESULT_CODE_1:
            callback.onError(new SaltoException(SaltoErrorCodes.AUTHENTICATION_FAILED_ERROR), false);
            break;
          case RESULT_CODE_2:
            callback.onData(RESULT_CODE_2, connectionContext.data);
            break;
          case RESULT_CODE_3:
            callback.onData(RESULT_CODE_3, connectionContext.data);
            break;

          case RESULT_CODE_6:
            callback.onData(RESULT_CODE_6, connectionContext.data);
            break;
          case RESULT_CODE_7:
            callback.onData(RESULT_CODE_7, connectionContext.data);
            break;

          case RESULT_CODE_10:
            callback.onData(RESULT_CODE_10, connectionContext.data);
            break;


          case RESULT_CODE_14:
            callback.onData(RESULT_CODE_14, connectionContext.data);
            break;

          case RESULT_CODE_18:
            callback.onData(RESULT_CODE_18, connectionContext.data);
            break;

          case RESULT_CODE_22:
            callback.onData(RESULT_CODE_22, connectionContext.data);
            break;

          case RESULT_CODE_26:
            callback.onData(RESULT_CODE_26, connectionContext.data);
            break;

          default:
            // For Unknown result codes.
            callback.onData(connectionContext.resultCode, connectionContext.data);
            break;
        }
        // Cleanup after reporting: the receiver is released and the busy flag cleared. The state
        // returns to IDLE, and the key is dropped so the next storeKey must supply one.
        unregisterReceiver();
        statusFlags.setBusyFlag(false);
        connectionState.setState(ConnectionState.IDLE);
        accessKey = null;
      }
    }).onEvent(ConnectionEvent.disconnect, new StateAction<ConnectionContext>() {
      @Override
      public void execute(ConnectionContext connectionContext) throws Exception {
        // Dropping the key here means a later session cannot reuse it without a new storeKey.
        accessKey = null;
        // A failed step ends the run: the receiver is released and the caller told, which clears
        // the busy flag.
        unregisterReceiver();
        callback.onError(new SaltoException(SaltoErrorCodes.CONNECTION_GENERAL_ERROR), false);
      }
    });
  }

}
