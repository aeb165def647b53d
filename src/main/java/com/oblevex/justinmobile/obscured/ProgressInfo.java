/*
 * Read-only view of a progress value and its accompanying message.
 */
package com.oblevex.justinmobile.obscured;

public interface ProgressInfo {
    int getProgress();

    String getMessage();
}
