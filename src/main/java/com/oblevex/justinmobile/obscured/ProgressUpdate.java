/*
 * Immutable ProgressInfo holding one progress value and message; ReaderTask.reportProgress wraps
 * its arguments in it, and the one-argument constructor uses an empty message.
 */
package com.oblevex.justinmobile.obscured;

public class ProgressUpdate implements ProgressInfo {
    private int progress;
    private String message;

    public ProgressUpdate(int progress) {
        this(progress, "");
    }

    public ProgressUpdate(int progress, String message) {
        this.progress = progress;
        this.message = message;
    }


    @Override
    public int getProgress() {
        return this.progress;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
