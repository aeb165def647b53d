/*
 * Checks MyReceiver. A real boot broadcast, delivered through the main looper, must start
 * BackgroundService. An intent with no action, or with ACTION_SCREEN_ON, passed straight to
 * onReceive, must start nothing.
 */
package com.mitanor.DiamondIsland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    @Test
    public void bootStartsTheServiceAndOtherActionsDoNothing() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is queued on the main looper, and idling delivers it before the check
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BackgroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        for (Intent other : new Intent[] {new Intent(), new Intent(Intent.ACTION_SCREEN_ON)}) {
            new MyReceiver().onReceive(app, other);
            // getNextStartedService takes from the queue of started services, so null means this
            // intent started nothing new.
            assertNull(shadowOf(app).getNextStartedService());
        }
    }
}
