/*
 * Abstract AsyncTask taking ReaderCommand inputs, publishing ProgressUpdate, yielding a
 * TaskResult.
 */
package com.oblevex.justinmobile.obscured;

import android.os.AsyncTask;

public abstract class OperationTask<TResult> extends
        AsyncTask<ReaderCommand, ProgressUpdate, TaskResult<TResult>> implements
        ResultProvider<TResult> {

}
