/*
 * Base AsyncTask for an operation against a ReaderConnection. doInBackground runs runOperation,
 * which connects the reader if needed, checks for cancellation before and after connecting, and
 * then calls the subclass's getResult; the returned TaskResult reaches onResult through
 * deliverResult on the UI thread. The single result field is shared by runOperation and
 * onCancelled, and both write its status.
 */
package com.oblevex.justinmobile.obscured;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;

public abstract class ReaderTask<T> extends
        AsyncTask<ReaderCommand, ProgressUpdate, TaskResult<T>> implements
        ResultProvider<T> {
    protected ReaderConnection reader;
    protected Activity activity;
    protected ReaderCommand command;
    protected OneShotFlag cancelFlag;
    protected String errorMessage;
    /**
     * Starts with status CORRECT, so a run that never changes it still reports success.
     */
    protected TaskResult<T> result = new TaskResult<T>();

    protected enum IoMode  {
        NONE,
        INPUT,
        OUTPUT
    }

    protected enum MessageType {
        FRAME,
        INFO,
        ERROR
    }



    @Override
    protected TaskResult<T> doInBackground(ReaderCommand... params) {
        return this.runOperation(params);
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * AsyncTask skips this after a cancel and calls onCancelled instead, so onResult only receives
     * results of uncancelled runs.
     */
    @Override
    protected void onPostExecute(TaskResult<T> result) {
        this.deliverResult(result);
    }

    public ReaderTask(ReaderConnection reader, Activity activity)
    {
        this(reader, activity, null);
    }

    public ReaderTask(ReaderConnection reader, Activity activity, ReaderCommand command) {
        this.command = command;
        this.reader = reader;
        this.activity = activity;
        this.cancelFlag = new OneShotFlag();
    }

    protected TaskResult<T> runOperation(ReaderCommand... params)
    {
        try
        {
            if (this.reader != null)
            {
                if (this.isCancelled())
                {
                    this.result.setStatus(TaskResult.ResultStatus.CANCELLED);
                    return this.result;
                }
                // A failed connect is ignored here; the second isConnected check turns it into a
                // Connection error result.
                if (!this.reader.isConnected())
                {
                    try {
                        this.reader.connect();
                    }
                    catch (IOException e)
                    { }
                }
                if (!this.reader.isConnected())
                {
                    this.result.setError(new TaskException("Connection error!"));
                    return this.result;
                }
                // A cancel can arrive while connecting, so this stops before getResult runs.
                if (this.isCancelled()){
                    this.result.setStatus(TaskResult.ResultStatus.CANCELLED);
                    return result;
                }
                return getResult();

            }
            else
            {
                this.result.setError(new TaskException("Reader is null"));
                return this.result;
            }
        }
        catch (Exception ex)
        {
            // Any exception, including one thrown by getResult, becomes an error result carrying
            // its message, which sets status ERROROCCURRED.
            this.result.setError(new TaskException(ex.getMessage()));
            return this.result;
        }
    }


    protected void onResult(TaskResult<T> result) {

    }

    protected void deliverResult(TaskResult<T> result) {
        this.onResult(result);
    }

    /**
     * Runs on the UI thread after a cancel; besides setting the flag it marks the shared result
     * CANCELLED.
     */
    @Override
    protected void onCancelled() {
        this.cancelFlag.markSet();
        this.result.setStatus(TaskResult.ResultStatus.CANCELLED);
        super.onCancelled();
    }

    public void reportProgress(int progress) {
        this.publishProgress(new ProgressUpdate(progress));
    }

    public void reportProgress(int progress, String message) {
        this.publishProgress(new ProgressUpdate(progress, message));
    }

    public Activity getActivity()
    {
        return this.activity;
    }

    protected void showMessage(String message, MessageType messageType)
    {
        this.displayFrame(message, messageType, IoMode.NONE);
    }

    /**
     * Always sends a FRAME with INPUT mode to displayFrame, which does nothing unless a subclass
     * overrides it.
     */
    protected void requestInput(String message, IoMode ioMode)
    {
        this.displayFrame(message, MessageType.FRAME, IoMode.INPUT);
    }

    protected void displayFrame(String message, MessageType messageType, IoMode ioMode)
    {

    }
    abstract public TaskResult<T> getResult();

}
