package com.oblevex.justinmobile.sdk.ble;

import com.oblevex.justinmobile.sdk.model.SaltoAccessKey;

/**
 * A session that takes an access key for the protocol versions it names.
 */
interface AccessKeyStore {

    /**
     * The protocol versions this session handles, as MasterDeviceManager reads them from the lock.
     */
    String[] getKeyIds();

    /**
     * Takes the key and starts the session with it.
     */
    void storeKey(SaltoAccessKey accessKey);
}
