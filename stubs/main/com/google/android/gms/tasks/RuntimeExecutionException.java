// Stand-in for Google Play services (com.google.android.gms.tasks), written from this app's callers (App).
package com.google.android.gms.tasks;

/**
 * Unchecked wrapper for an error that ended a task.
 */
public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
