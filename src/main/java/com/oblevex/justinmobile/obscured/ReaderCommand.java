package com.oblevex.justinmobile.obscured;

/**
 * A command given to a ReaderTask or OperationTask; the tasks define what they do with it.
 */
public interface ReaderCommand {
}
