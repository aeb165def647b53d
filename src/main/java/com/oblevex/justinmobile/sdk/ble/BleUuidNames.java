package com.oblevex.justinmobile.sdk.ble;

import java.util.HashMap;

/**
 * Maps BLE UUID strings to readable names, for labelling services and characteristics.
 */
class BleUuidNames {
  private static HashMap<String, String> knownUuidNames = new HashMap<>();

  static {
    knownUuidNames.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
    knownUuidNames.put("CLIENT_CHARACTERISTIC_CONFIG", "Manufacturer Name String");
    knownUuidNames.put("B6E60001-E2E3-BC82-4C72-929D0D29CA17", "SALTO Blue Service");
    knownUuidNames.put("B6E60002-E2E3-BC82-4C72-929D0D29CA17", "SALTO Read Only Characteristic");
    knownUuidNames.put("B6E60003-E2E3-BC82-4C72-929D0D29CA17", "SALTO Write Only Characteristic");
  }

  /**
   * Lookup is by exact string, so case counts: an upper-case form of a lower-case key misses and
   * yields defaultName.
   */
  public static String resolveName(String uuid, String defaultName){
    String result = knownUuidNames.get(uuid);
    return result != null ?
        result :
        defaultName;
  }
}
