package com.oblevex.justinmobile.sdk.ble;

import com.oblevex.justinmobile.sdk.exceptions.SaltoException;

/**
 * Outcome of an opening attempt: the lock's result code with its audit data, or an error.
 */
interface ResultCallback {

    /**
     * A result that came from the lock arrives here; errors arrive through onError instead.
     */
    void onData(int resultCode, byte[] audits);

    /**
     * retryable tells the caller it may run the attempt again on the same lock.
     */
    void onError(SaltoException exception, boolean retryable);
}
