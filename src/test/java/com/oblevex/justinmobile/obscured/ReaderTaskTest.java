/*
 * Drives ReaderTask through a fake connection and a subclass that records what happens; the task
 * makes sure its reader is connected before running getResult. Running on a direct executor and
 * then idling the main looper completes the background work and delivers the posted result before
 * the assertions. The tests cover connecting only when needed, how each kind of failure becomes an
 * error result, and cancellation during connect.
 */
package com.oblevex.justinmobile.obscured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderTaskTest {
    /**
     * A fake connection that counts connect calls; onConnect decides whether the connect succeeds,
     * and connect throws when onConnect left it disconnected.
     */
    private static class Reader implements ReaderConnection {
        boolean connected;
        int connects;
        Runnable onConnect = () -> connected = true;

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void connect() throws IOException {
            connects++;
            onConnect.run();
            if (!connected) {
                throw new IOException("out of range");
            }
        }
    }

    /**
     * Records whether the operation ran and which result reached onResult; when failure is set,
     * getResult throws it.
     */
    private static class Task extends ReaderTask<String> {
        TaskResult<String> delivered;
        RuntimeException failure;
        boolean operated;

        Task(ReaderConnection reader) {
            super(reader, null);
        }

        @Override
        public TaskResult<String> getResult() {
            operated = true;
            if (failure != null) {
                throw failure;
            }
            // result is the task's own TaskResult field, which the operation fills and returns.
            result.setValue("read");
            return result;
        }

        @Override
        protected void onResult(TaskResult<String> result) {
            delivered = result;
        }

        Task run() {
            // Runnable::run does the background work on the calling thread; idling the main looper
            // then delivers the posted result to onResult.
            executeOnExecutor(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
            return this;
        }
    }

    @Test
    public void readerIsConnectedOnlyWhenNeededBeforeTheOperation() {
        Reader reader = new Reader();
        TaskResult<String> result = new Task(reader).run().delivered;
        assertEquals(TaskResult.ResultStatus.CORRECT, result.getStatus());
        assertEquals("read", result.getValue());
        assertEquals(1, reader.connects);

        // The reader is already connected, so the second task skips connect and the count stays at
        // 1.
        assertEquals("read", new Task(reader).run().delivered.getValue());
        assertEquals(1, reader.connects);
    }

    @Test
    public void failuresBecomeErrorResults() {
        Reader reader = new Reader();
        // onConnect does nothing, so connect throws and getResult never runs; the IOException
        // becomes an ERROROCCURRED result with the message "Connection error!".
        reader.onConnect = () -> { };
        Task unreachable = new Task(reader).run();
        assertFalse(unreachable.operated);
        assertEquals(TaskResult.ResultStatus.ERROROCCURRED, unreachable.delivered.getStatus());
        assertEquals("Connection error!", unreachable.delivered.getError().getMessage());

        // A null reader produces its own error message rather than a NullPointerException.
        assertEquals("Reader is null", new Task(null).run().delivered.getError().getMessage());

        Task failing = new Task(new Reader());
        // An unchecked exception from getResult is caught, and its message is carried into the
        // error result.
        failing.failure = new IllegalStateException("frame lost");
        assertEquals("frame lost", failing.run().delivered.getError().getMessage());
    }

    @Test
    public void cancelDuringConnectSkipsTheOperation() {
        Reader reader = new Reader();
        Task task = new Task(reader);
        // A cancel from inside a successful connect is noticed before the operation runs:
        // getResult and onResult are skipped, and the result is marked CANCELLED with cancelFlag
        // set.
        reader.onConnect = () -> {
            reader.connected = true;
            task.cancel(false);
        };
        task.run();
        assertFalse(task.operated);
        assertNull(task.delivered);
        assertEquals(TaskResult.ResultStatus.CANCELLED, task.result.getStatus());
        assertTrue(task.cancelFlag.isSet());
    }
}
