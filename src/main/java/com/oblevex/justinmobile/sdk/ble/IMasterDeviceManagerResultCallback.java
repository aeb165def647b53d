/*
 * Receives an integer success code, or the SaltoException on failure.
 */
package com.oblevex.justinmobile.sdk.ble;

import com.oblevex.justinmobile.sdk.exceptions.SaltoException;

public interface IMasterDeviceManagerResultCallback {

    void onSuccess(int authSuccessCodeValue);

    void onFailure(SaltoException e);
}
