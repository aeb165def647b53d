/*
 * Builds a static table from each code in SaltoErrorCodes to a fixed English message, and looks
 * codes up in it. SaltoException calls MapSaltoException in its constructor, so every exception
 * message comes from this table. The table is filled once in the static initializer and only read
 * afterwards. Any code without an entry falls back to the general connection error text rather
 * than returning null.
 */
package com.oblevex.justinmobile.sdk.exceptions;

import android.util.SparseArray;

public final class SaltoErrorMessages {

    /**
     * SparseArray keys on primitive ints without boxing them. Each code may have only one message,
     * so a second put for the same key replaces the first.
     */
    private static final SparseArray<String> dictionarySaltoErrorResult = new SparseArray<>();

    private static final String CONNECTION_GENERAL_ERROR_MESSAGE = "A general error has occurred";
    private static final String PROCESS_ALREADY_RUNNING_ERROR_MESSAGE = "Process already running";
    private static final String INCORRECT_ACCESS_KEY_DATA_ERROR_MESSAGE = "The provided binary information to the Salto Key is not valid";
    private static final String BLUETOOTH_NOT_SUPPORTED_ERROR_MESSAGE = "Bluetooth is not supported by the device";
    private static final String BLUETOOTH_FEATURE_NOT_ENABLED_ERROR_MESSAGE = "Bluetooth feature is not enabled";
    private static final String BLUETOOTH_NOT_INITIALIZED_ERROR_MESSAGE = "Bluetooth is not activated or is not ready yet";
    private static final String DISCONNECTED_GATT_SERVER_ERROR_MESSAGE = "GATT (Generic Attribute Profile) server disconnected";
    private static final String OPERATION_CANCELLED_ERROR_MESSAGE = "Cancelled";

    private static final String NO_SERVICES_FOUND_ERROR_MESSAGE = "No SALTO Services found in peripheral";
    private static final String TIMEOUT_REACHED_ERROR_MESSAGE = "Timeout reached";
    private static final String INVALID_SERVICE_CHARACTERISTICS_ERROR_MESSAGE = "Invalid characteristics found in the service";
    private static final String INVALID_BLE_PROTOCOL_VERSION_ERROR_MESSAGE = "The lock has returned a protocol version that the current SDK version is not compatible with";
    /**
     * The text is identical to INCORRECT_ACCESS_KEY_DATA_ERROR_MESSAGE, so the message alone
     * cannot tell these two codes apart; callers must use getErrorCode.
     */
    private static final String INVALID_DATA_RECEIVED_ERROR_MESSAGE = "The provided binary information to the Salto Key is not valid";
    private static final String AUTHENTICATION_FAILED_ERROR_MESSAGE = "An authentication error has occurred between the mobile phone and the lock";

    private static final String BLUETOOTH_SERVICE_NOT_FOUND_ERROR_MESSAGE = "Bluetooth service cannot be loaded or found. Check it is properly declared in the AndroidManifest.xml file";
    private static final String COARSE_LOCATION_PERMISSION_DENIED_ERROR_MESSAGE = "Coarse permission not granted when it is required since Android 6.0 (target SDK 23)";
    private static final String COARSE_LOCATION_NOT_ENABLED_ERROR_MESSAGE = "Coarse location not enabled when it is necessary since Android 6.0 (target SDK 23)";

    static {
        // BLE
        dictionarySaltoErrorResult.put(SaltoErrorCodes.CONNECTION_GENERAL_ERROR, CONNECTION_GENERAL_ERROR_MESSAGE);
        // The order of these puts does not matter for lookups, since SparseArray keeps its keys
        // sorted internally.
        dictionarySaltoErrorResult.put(SaltoErrorCodes.PROCESS_ALREADY_RUNNING_ERROR, PROCESS_ALREADY_RUNNING_ERROR_MESSAGE);
        dictionarySaltoErrorResult.put(SaltoErrorCodes.INCORRECT_ACCESS_KEY_DATA_ERROR, INCORRECT_ACCESS_KEY_DATA_ERROR_MESSAGE);
        dictionarySaltoErrorResult.put(SaltoErrorCodes.BLUETOOTH_NOT_SUPPORTED_ERROR, BLUETOOTH_NOT_SUPPORTED_ERROR_MESSAGE);
        dictionarySaltoErrorResult.put(SaltoErrorCodes.BLUETOOTH_FEATURE_NOT_ENABLED_ERROR, BLUETOOTH_FEATURE_NOT_ENABLED_ERROR_MESSAGE);
        dictionarySaltoErrorResult.put(SaltoErrorCodes.BLUETOOTH_NOT_INITIALIZED_ERROR, BLUETOOTH_NOT_INITIALIZED_ERROR_MESSAGE);
        dictionarySaltoErrorResult.put(SaltoErrorCodes.DISCONNECTED_GATT_SERVER_ERROR, DISCONNECTED_GATT_SERVER_ERROR_MESSAGE);
        dictionarySaltoErrorResult.put(SaltoErrorCodes.OPERATION_CANCELLED_ERROR, OPERATION_CANCELLED_ERROR_MESSAGE);

        dictionarySaltoErrorResult.put(SaltoErrorCodes.NO_SERVICES_FOUND_ERROR, NO_SERVICES_FOUND_ERROR_MESSAGE);
        dictionarySaltoErrorResult.put(SaltoErrorCodes.TIMEOUT_REACHED_ERROR, TIMEOUT_REACHED_ERROR_MESSAGE);
        dictionarySaltoErrorResult.put(SaltoErrorCodes.INVALID_SERVICE_CHARACTERISTICS_ERROR, INVALID_SERVICE_CHARACTERISTICS_ERROR_MESSAGE);
        dictionarySaltoErrorResult.put(SaltoErrorCodes.INVALID_PROTOCOL_VERSION_ERROR, INVALID_BLE_PROTOCOL_VERSION_ERROR_MESSAGE);

        //PROTOCOL
        dictionarySaltoErrorResult.put(SaltoErrorCodes.INVALID_DATA_RECEIVED_ERROR, INVALID_DATA_RECEIVED_ERROR_MESSAGE);
        dictionarySaltoErrorResult.put(SaltoErrorCodes.AUTHENTICATION_FAILED_ERROR, AUTHENTICATION_FAILED_ERROR_MESSAGE);

        //ANDROID
        dictionarySaltoErrorResult.put(SaltoErrorCodes.BLUETOOTH_SERVICE_NOT_FOUND_ERROR, BLUETOOTH_SERVICE_NOT_FOUND_ERROR_MESSAGE);
        dictionarySaltoErrorResult.put(SaltoErrorCodes.COARSE_LOCATION_PERMISSION_DENIED_ERROR, COARSE_LOCATION_PERMISSION_DENIED_ERROR_MESSAGE);
        dictionarySaltoErrorResult.put(SaltoErrorCodes.COARSE_LOCATION_NOT_ENABLED_ERROR, COARSE_LOCATION_NOT_ENABLED_ERROR_MESSAGE);
    }

    /**
     * Never returns null for a table entry. For example, MapSaltoException(414) returns the
     * authentication text, while MapSaltoException(999) falls through to "A general error has
     * occurred".
     */
    public static String MapSaltoException(int errorCode) {
        // indexOfKey returns a negative value when the key is absent. Checking it first avoids get
        // returning null for unknown codes.
        if (dictionarySaltoErrorResult.indexOfKey(errorCode) < 0)
            return dictionarySaltoErrorResult.get(SaltoErrorCodes.CONNECTION_GENERAL_ERROR);
        // Reached only for codes known to be present, so the result is the stored message.
        return dictionarySaltoErrorResult.get(errorCode);
    }
}
