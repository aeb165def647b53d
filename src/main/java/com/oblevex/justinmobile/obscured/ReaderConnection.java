package com.oblevex.justinmobile.obscured;

import java.io.IOException;

/**
 * The link to a reader that ReaderTask connects before running its operation.
 */
public interface ReaderConnection {
    boolean isConnected();

    /**
     * A failed link is reported by throwing, not by a return value.
     */
    void connect() throws IOException;
}
