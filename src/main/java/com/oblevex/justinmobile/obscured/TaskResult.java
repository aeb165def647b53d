/*
 * Holds an operation's value, message, error and status, starting as CORRECT with everything else
 * null.
 */
package com.oblevex.justinmobile.obscured;

public class TaskResult<T> {
    private String message;
    private TaskException error;
    private ResultStatus status = ResultStatus.CORRECT;
    private T value;


    public enum ResultStatus {
        CANCELLED,
        CORRECT,
        ERROROCCURRED
    }

    public ResultStatus getStatus() {
        return status;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Needs both a non-null error and that error's isError being true; the status set by setError
     * is not consulted.
     */
    public boolean hasError() {
        return (this.error != null && this.error.isError());
    }

    public TaskException getError() {
        return error;
    }

    /**
     * Storing any error, even null, also forces the status to ERROROCCURRED.
     */
    public void setError(TaskException error) {
        this.error = error;
        this.status = ResultStatus.ERROROCCURRED;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

}
