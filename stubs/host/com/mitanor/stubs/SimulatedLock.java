// Stand-in for a door's lock: a simulated Bluetooth LE peripheral on Robolectric's shadows.
package com.mitanor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.apache.commons.lang3.ArrayUtils;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a door's lock: a simulated Bluetooth LE peripheral on Robolectric's Bluetooth
 * shadows, for the key of one room's door or elevator in rooms.properties. It advertises the lock
 * service (128-bit service UUID and TX power in its scan record) to every running LE scan, answers
 * a GATT connection with the one service and its two characteristics, gives its protocol version
 * on a read ("01" + the version bytes reversed), and runs the access session: a key image written
 * ("02" + image) is answered with the notification "03" + a fresh 16-byte nonce; "04" + the signed
 * nonce (AES/CBC under the door's secret, IV first) with "05" + the result: 02 granted, 03 another
 * door's image, 01 a bad signature. Install it on the main thread of a Robolectric run.
 */
public final class SimulatedLock implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
  public static final String ADDRESS = "D0:0D:00:00:01:01";

  private static final UUID SERVICE = UUID.fromString("B6E60001-E2E3-BC82-4C72-929D0D29CA17");
  private static final UUID READ_CHARACTERISTIC = UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17");
  private static final UUID WRITE_CHARACTERISTIC = UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17");
  private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
  private static final byte TX_POWER = -8;
  private static final int RSSI = -50;
  private static final long ADVERTISING_INTERVAL_MS = 200;

  private byte[] version;
  private final byte[] doorImage;
  private final byte[] doorSecret;
  private final BluetoothDevice device;
  private final ScanResult advertisement;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final SecureRandom random = new SecureRandom();

  private final Runnable advertise = new Runnable() {
    @Override
    public void run() {
      // Every running scan hears the advertisement: ShadowBluetoothLeScanner.addScanResult would
      // reach only scans started later whose filter list is null or matches, not the app's scan
      // with an empty list. The scanner is null while Bluetooth is off.
      BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
      if (scanner != null) {
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
          callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        }
      }
      handler.postDelayed(this, ADVERTISING_INTERVAL_MS);
    }
  };

  private SimulatedLock(String companyId, String roomId, String keyType, String address, int rssi) throws IOException {
    Rooms rooms = new Rooms();
    String[] key = rooms.key(companyId, roomId, keyType);
    if (key == null) {
      throw new IllegalArgumentException("No " + companyId + "/" + roomId + "/" + keyType + " in " + Rooms.FILE);
    }
    version = HexFormat.of().parseHex(rooms.version());
    doorImage = HexFormat.of().parseHex(key[0]);
    doorSecret = HexFormat.of().parseHex(key[1]);
    device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);

    // Flags, the complete list of 128-bit service UUIDs (type 7, little-endian) and the TX power
    // level (type 10).
    ByteBuffer record = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
    record.put(new byte[] {2, 0x01, 0x06});
    record.put((byte) 17).put((byte) 0x07).putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
    record.put(new byte[] {2, 0x0A, TX_POWER});
    advertisement = new ScanResult(device, ScanRecord.parseFromBytes(record.array()), rssi, SystemClock.elapsedRealtimeNanos());
  }

  /**
   * Puts the lock of this room's key type (a key in rooms.properties) in range: it takes the GATT
   * connections made to ADDRESS and advertises until remove().
   */
  public static SimulatedLock install(String companyId, String roomId, String keyType) throws IOException {
    return install(companyId, roomId, keyType, ADDRESS, RSSI);
  }

  /**
   * As install, for a lock at another address, heard with another signal strength (dBm).
   */
  public static SimulatedLock install(String companyId, String roomId, String keyType, String address, int rssi) throws IOException {
    SimulatedLock lock = new SimulatedLock(companyId, roomId, keyType, address, rssi);
    shadowOf(lock.device).setGattConnectionInterceptor(lock);
    lock.handler.post(lock.advertise);
    return lock;
  }

  /**
   * The protocol version (hex) the lock gives on connections made from now on.
   */
  public void setVersion(String hexVersion) {
    version = HexFormat.of().parseHex(hexVersion);
  }

  public void remove() {
    handler.removeCallbacks(advertise);
    shadowOf(device).setGattConnectionInterceptor(null);
  }

  @Override
  public void onNewGattConnection(BluetoothGatt gatt) {
    ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
    Connection connection = new Connection(gatt, shadowGatt.getGattCallback());
    shadowGatt.addDiscoverableService(connection.service);
    shadowGatt.allowCharacteristicNotification(connection.readCharacteristic);
    // The shadow delivers the app's requests to the lock, which answers through the app's callback.
    shadowGatt.setGattCallback(connection);
    handler.post(() -> shadowGatt.notifyConnection(device.getAddress()));
  }

  /**
   * One GATT connection: the lock's side of it, and its access session.
   */
  private final class Connection extends BluetoothGattCallback {
    private final BluetoothGatt gatt;
    private final BluetoothGattCallback appCallback;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic readCharacteristic = new BluetoothGattCharacteristic(READ_CHARACTERISTIC,
        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private boolean notifying;
    private byte[] image;
    private byte[] nonce;

    Connection(BluetoothGatt gatt, BluetoothGattCallback appCallback) {
      this.gatt = gatt;
      this.appCallback = appCallback;
      byte[] reversedVersion = version.clone();
      ArrayUtils.reverse(reversedVersion);
      readCharacteristic.setValue(ArrayUtils.addFirst(reversedVersion, (byte) 0x01));
      readCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
          BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
      service.addCharacteristic(readCharacteristic);
      service.addCharacteristic(new BluetoothGattCharacteristic(WRITE_CHARACTERISTIC,
          BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      if (newState == BluetoothProfile.STATE_DISCONNECTED) {
        notifying = false;
        image = null;
        nonce = null;
      }
      appCallback.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      appCallback.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
      appCallback.onCharacteristicRead(gatt, characteristic, value, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      appCallback.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      byte[] value = characteristic.getValue();
      appCallback.onCharacteristicWrite(gatt, characteristic, status);
      if (value == null || value.length == 0) {
        return;
      }
      byte[] payload = Arrays.copyOfRange(value, 1, value.length);
      if (value[0] == 0x02) {
        image = payload;
        nonce = new byte[16];
        random.nextBytes(nonce);
        notifyApp(ArrayUtils.addFirst(nonce, (byte) 0x03));
      } else if (value[0] == 0x04 && nonce != null) {
        byte result = accessResult(payload);
        nonce = null;
        notifyApp(new byte[] {0x05, result});
      }
    }

    private byte accessResult(byte[] signedNonce) {
      if (!Arrays.equals(image, doorImage)) {
        return 0x03;
      }
      try {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(doorSecret, "AES"), new IvParameterSpec(signedNonce, 0, 16));
        byte[] decrypted = cipher.doFinal(signedNonce, 16, signedNonce.length - 16);
        return Arrays.equals(decrypted, nonce) ? (byte) 0x02 : (byte) 0x01;
      } catch (GeneralSecurityException | IllegalArgumentException e) {
        return 0x01;
      }
    }

    /**
     * Notifies on the read characteristic, once the app has enabled it in its configuration
     * descriptor.
     */
    private void notifyApp(byte[] value) {
      handler.post(() -> {
        if (notifying) {
          appCallback.onCharacteristicChanged(gatt, readCharacteristic, value);
        }
      });
    }
  }
}
