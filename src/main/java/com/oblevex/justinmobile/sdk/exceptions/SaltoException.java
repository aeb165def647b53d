package com.oblevex.justinmobile.sdk.exceptions;

/**
 * Checked exception whose message comes from the code; an unknown code still gets the general
 * message, but getErrorCode keeps the code as passed.
 */
public class SaltoException extends Exception {

    protected int errorCode;

    /**
     * Create a new Salto exception
     * @param errorCode
     */
    public SaltoException(int errorCode) {
        // The message must be resolved inside the super call, since it is the first statement in
        // the constructor.
        super(SaltoErrorMessages.MapSaltoException(errorCode));
        this.errorCode = errorCode;
    }

    /**
     * Return error code from exception
     * @return Error code from {@link SaltoErrorCodes}
     */
    public int getErrorCode() {
        return errorCode;
    }
}
