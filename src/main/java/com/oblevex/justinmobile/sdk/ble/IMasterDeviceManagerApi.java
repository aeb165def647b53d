package com.oblevex.justinmobile.sdk.ble;

import android.support.annotation.NonNull;

import com.oblevex.justinmobile.sdk.model.SaltoAccessKey;

/**
 * Lock opening operations and authentication result codes.
 */
public interface IMasterDeviceManagerApi
{
    /**
     * Call this method to start lock opening with the provided access key.<br>
     * The callback is called once the authentication result is known.
     * @see #startLockOpening(SaltoAccessKey, IMasterDeviceManagerResultCallback)
     * @param accessKey the access key
     * @param callback the callback
     */
    void startLockOpening(@NonNull SaltoAccessKey accessKey, @NonNull IMasterDeviceManagerResultAndDiscoverCallback callback);

    /**
     * Call this method to start lock opening with the provided access key.<br>
     * The callback is called once the authentication result is known.
     * @param accessKey the access key
     * @param callback the ResultCallback to notify of the authentication result
     */
    void startLockOpening(@NonNull SaltoAccessKey accessKey, @NonNull IMasterDeviceManagerResultCallback callback);

    /**
     * Call this method to start lock opening with an access key provided via an IMasterDeviceManagerKeyRetriever.<br>
     * The callback is called once the authentication result is known.
     * @param lockOpeningKeyRetriever the IMasterDeviceManagerKeyRetriever
     * @param callback the callback
     */
    void startLockOpening(@NonNull IMasterDeviceManagerKeyRetriever lockOpeningKeyRetriever, @NonNull IMasterDeviceManagerResultAndDiscoverCallback callback);

    /**
     * Codes passed to onSuccess for the authentication outcome. The values are not contiguous, so
     * compare them by constant rather than by range. A success callback can still report a
     * rejection or a required PIN, so callers must check the code.
     */
    final int AUTH_SUCCESS_UNKNOWN_RESULT = 0;
    final int AUTH_SUCCESS_ACCESS_GRANTED = 2;
    final int AUTH_SUCCESS_ACCESS_REJECTED = 3;
    final int AUTH_SUCCESS_DOOR_IN_OFFICE = 6;
    final int AUTH_SUCCESS_PIN_REQUIRED = 7;
    final int AUTH_SUCCESS_END_OFFICE = 10;
    final int AUTH_SUCCESS_OPENING_ROLLER = 14;
    final int AUTH_SUCCESS_CLOSING_ROLLER = 18;
    final int AUTH_SUCCESS_STOP_ROLLER = 22;
    final int AUTH_SUCCESS_WAIT_SECOND_CARD = 26;
}
