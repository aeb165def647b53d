/*
 * Robolectric tests of BackgroundService. They check how bringPlaystore chooses between the
 * store's market link and its web page, and how the static config map and the restart alarm behave
 * across the service's life. bringPlaystore is checked end to end: its sent service Intent is
 * started, and the data of the activity the service then opens is read.
 */
package com.mitanor.DiamondIsland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Lets an installed app handle the uri. */
    private void installHandler(String uri) {
        // Registers a handler that the package manager resolves for a VIEW intent on exactly this
        // uri; with checkActivities on, starting an unresolved activity throws.
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "store";
        handler.activityInfo.name = "store.View";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), handler);
    }

    /** Calls bringPlaystore, then starts the service with what it sent, as the host does. */
    private Uri bringPlaystore() {
        assertTrue(BackgroundService.bringPlaystore(app));
        // startCommand(0, 1) passes flags 0 and start id 1, after which the service starts the
        // view activity whose data is returned.
        Robolectric.buildService(BackgroundService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        return shadowOf(app).getNextStartedActivity().getData();
    }

    @Test
    public void bringPlaystoreOpensTheMarketLinkElseTheWebPage() {
        // Makes unresolved activity starts fail, so each step sees only the handlers installed so
        // far.
        shadowOf(app).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        String market = "market://details?id=" + app.getPackageName();
        // With only the web handler installed, the web page must be chosen.
        installHandler(web);
        assertEquals(Uri.parse(web), bringPlaystore());
        // Once the market handler is installed as well, the market link wins over the web page.
        installHandler(market);
        assertEquals(Uri.parse(market), bringPlaystore());
    }

    @Test
    public void configIsKeptWhileRunningAndDestroySchedulesARestart() {
        // The service is created but not destroyed, so the config is set while it runs.
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();
        BackgroundService.setConfig("key", "value");
        assertEquals("value", BackgroundService.getConfig("key"));
        // A null value must read back as null, the same as an unknown key.
        BackgroundService.setConfig("key", null);
        assertNull(BackgroundService.getConfig("key"));
        BackgroundService.setConfig("key", "value");

        // Destroying the service must empty the config and schedule a restart.
        service.destroy();
        assertNull(BackgroundService.getConfig("key"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm restart = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, restart.type);
        // Expects the restart exactly 3000 ms of elapsed realtime after destroy, since the clock
        // is not advanced in between.
        assertEquals(SystemClock.elapsedRealtime() + 3000, restart.triggerAtTime);
        ShadowPendingIntent operation = shadowOf(restart.operation);
        // The alarm must start the service again, rather than an activity or a broadcast.
        assertTrue(operation.isServiceIntent());
        assertEquals(BackgroundService.class.getName(), operation.getSavedIntent().getComponent().getClassName());
    }
}
