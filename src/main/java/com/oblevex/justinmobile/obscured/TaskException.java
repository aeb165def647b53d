package com.oblevex.justinmobile.obscured;

/**
 * The error recorded on a TaskResult.
 */
public class TaskException extends Exception {

    /**
     * The message is the only detail kept, because this class has no constructor that takes a
     * cause.
     */
    public TaskException(String message) {
        super(message);
    }

    /**
     * Always true: every TaskException made here reports a failed operation.
     */
    public boolean isError() {
        return true;
    }
}
