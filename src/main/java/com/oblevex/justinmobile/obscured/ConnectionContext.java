package com.oblevex.justinmobile.obscured;

/**
 * The state of one access session: the lock's nonce as hex, the audit data and the lock's result
 * code.
 */
public class ConnectionContext extends EventContext {
    public String nonce;
    public byte[] data;
    public int resultCode;

    /**
     * Clears the session data only. The state and the queue binding stay as they are.
     */
    public void reset() {
        nonce = null;
        data = null;
        resultCode = 0;
    }
}
