/*
 * Maps UUID strings for Bluetooth services and characteristics to readable names, with a fallback
 * name from the caller for any UUID not in the table.
 */
package com.oblevex.justinmobile.sdk.ble;

import java.util.Map;
import java.util.TreeMap;

class BleUuidNames {
  /**
   * The map is filled once by the static block and only read afterwards, so concurrent lookups
   * need no locking.
   */
  private static Map<String, String> knownUuidNames = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  static {
    knownUuidNames.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
    knownUuidNames.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
    knownUuidNames.put("B6E60001-E2E3-BC82-4C72-929D0D29CA17", "SALTO Blue Service");
    knownUuidNames.put("B6E60002-E2E3-BC82-4C72-929D0D29CA17", "SALTO Read Only Characteristic");
    knownUuidNames.put("B6E60003-E2E3-BC82-4C72-929D0D29CA17", "SALTO Write Only Characteristic");
  }

  /**
   * Lookup ignores case, so the platform's lower-case UUID strings match; an unknown UUID yields
   * defaultName.
   */
  public static String resolveName(String uuid, String defaultName){
    // With a comparator-based TreeMap, a null uuid reaches CASE_INSENSITIVE_ORDER.compare and
    // throws NullPointerException instead of returning defaultName.
    String result = knownUuidNames.get(uuid);
    return result != null ?
        result :
        defaultName;
  }
}
