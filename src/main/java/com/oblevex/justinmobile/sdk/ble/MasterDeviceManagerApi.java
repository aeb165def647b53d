package com.oblevex.justinmobile.sdk.ble;

import android.content.Context;

import com.oblevex.justinmobile.sdk.exceptions.SaltoException;

/**
 * Manager that handles the BLE communication between a master device and
 * a lock.
 */
public final class MasterDeviceManagerApi extends LockOpeningManager {

    /**
     * Construction can fail with SaltoException, so callers must handle setup failure here.
     */
    public MasterDeviceManagerApi(Context context) throws SaltoException {
        super(context);
    }

}
