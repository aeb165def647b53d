/*
 * Covers the small static helpers, one behaviour each, and uses Robolectric shadows to observe
 * their side effects. The shadows stand in for the clipboard, started activities, scheduled
 * alarms, the Build fields, the main looper clock and a view's touch delegate. Plain computations
 * are asserted directly: sanitizing, RFC 3339 parsing, date formats and reflective calls. Changes
 * to process-wide state such as the default locale are undone in finally.
 */
package com.oblevex.justinmobile.obscured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

/** The small helpers' rules: clipboard, intent, alarm, device, touch delegate, text, reflection. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void clipboardTextIsReadByIndexAndCleared() {
        // An empty clipboard has zero items; after one clip there is one, so index 1 is out of
        // range and yields null rather than throwing.
        assertEquals(0, ClipboardUtils.getClipboardItemCount(context));
        ClipboardUtils.setClipboardClip(context, "key 101");
        assertEquals(1, ClipboardUtils.getClipboardItemCount(context));
        assertEquals("key 101", ClipboardUtils.getClipboardText(context));
        assertNull(ClipboardUtils.getClipboardTextAt(context, 1));
        // After clearing, getClipboardText returns the empty string, not null.
        ClipboardUtils.clearClipboard(context);
        assertEquals("", ClipboardUtils.getClipboardText(context));
    }

    @Test
    public void emailFallsBackToPlainTextWithoutAnEmailApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // No activity resolves message/rfc822 yet, so the send falls back to text/plain; the empty
        // subject is left out rather than added as an empty extra.
        IntentHelper.sendEmail(activity, "desk@example.com", "", "Door 101");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", sent.getType());
        assertEquals("desk@example.com", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(sent.hasExtra(Intent.EXTRA_SUBJECT));

        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail";
        mailApp.activityInfo.name = "Compose";
        // Registering a handler for a message/rfc822 send is what makes sendEmail pick that type
        // on the second call.
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailApp);
        IntentHelper.sendEmail(activity, "desk@example.com", "Key", "Door 101");
        assertEquals("message/rfc822", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void serviceAlarmsAreCancelledByTheSameServiceAndAction() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // now is read before scheduling and the upper bound after it, so the trigger time is
        // checked within the window in which the call ran.
        long now = System.currentTimeMillis();
        AlarmHelper.setServiceAlarm(context, 5000, Service.class, "sync");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 5000 ms from now.
        assertTrue(alarm.getTriggerAtMs() >= now + 5000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 5000);
        // A cancel with a different action leaves the alarm in place, because the cancel matches
        // on the action as well as on the service class.
        AlarmHelper.cancelServiceAlarm(context, Service.class, "other");
        assertEquals(1, alarms.getScheduledAlarms().size());
        AlarmHelper.cancelServiceAlarm(context, Service.class, "sync");
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // The repeating alarm keeps its 60000 ms interval and is removed by the same service and
        // action pair.
        AlarmScheduler.scheduleServiceRepeating(context, 60000, Service.class, "sync");
        assertEquals(60000, alarms.peekNextScheduledAlarm().getIntervalMs());
        AlarmScheduler.cancelService(context, Service.class, "sync");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void deviceNameAndVersionAreReadable() {
        // The manufacturer is capitalized and put before the model; when the model already begins
        // with the manufacturer's name, that name is not repeated.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G960F");
        assertEquals("Samsung SM-G960F", DeviceName.getDeviceName());
        ShadowBuild.setModel("samsung Galaxy");
        assertEquals("Samsung Galaxy", DeviceName.getDeviceName());

        // The version is formatted as the version name followed by the version code in
        // parentheses.
        assertEquals("1.3.0 (30)", DeviceInfo.getAppVersion(context));
        // Idling the main looper advances Robolectric's clock by 2 h 15 min (8100 s), which
        // getUptime formats as hours:minutes, 2:15.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2 * 3600 + 15 * 60));
        assertEquals("2:15", DeviceInfo.getUptime());
    }

    @Test
    public void touchDelegatePressStartsInsideTheExpandedArea() {
        FrameLayout host = new FrameLayout(context);
        float[] seen = new float[2];
        View delegate = new View(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                seen[0] = event.getX();
                seen[1] = event.getY();
                return true;
            }
        };
        host.addView(delegate);
        // The host spans 0..100 and the delegate 40..60 on both axes; a touch at 95 lies outside
        // the expanded area and a touch at 50 inside it.
        host.layout(0, 0, 100, 100);
        delegate.layout(40, 40, 60, 60);
        ExpandedTouchDelegate.setExpandedTouchArea(host, delegate, new RectF(0.25f, 0.25f, 0.75f, 0.75f));

        // A DOWN at (95, 95) falls outside the area, so the delegate declines it.
        assertFalse(host.getTouchDelegate().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 95)));
        assertTrue(host.getTouchDelegate().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50)));
        // The delegate receives the press at x = 10, within its own 20-pixel width rather than at
        // the host's 50.
        assertEquals(10f, seen[0], 0f);
        // After a DOWN inside, a MOVE to (95, 95) is still delivered and consumed; the delegate
        // sees y = -1, outside its own bounds.
        assertTrue(host.getTouchDelegate().onTouchEvent(touch(MotionEvent.ACTION_MOVE, 95)));
        assertEquals(-1f, seen[1], 0f);
    }

    /**
     * Builds an event at (at, at); every caller only needs points on the diagonal.
     */
    private static MotionEvent touch(int action, float at) {
        return MotionEvent.obtain(0, 0, action, at, at, 0);
    }

    @Test
    public void textAndDatesFollowTheirFormats() {
        // sanitize lower-cases the text, spells + as "plus", keeps letters, digits, '_' and '-',
        // and drops the space and '!'.
        assertEquals("cplusplusdoor_1-a", TextAndTimeUtils.sanitize("C++ Door_1-A!"));
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("lift_i", TextAndTimeUtils.sanitize("LIFT_I"));
        } finally {
            Locale.setDefault(Locale.US);
        }
        // 'Z' means UTC: 2020-01-01T00:00Z is 1577836800 s, plus one day and 3:04:05 gives
        // 1577934245 s, returned in milliseconds.
        assertEquals(1577934245000L, TextAndTimeUtils.parseRfc3339Millis("2020-01-02T03:04:05.000Z"));

        // GregorianCalendar months start at 0, so this is 2 January 2020 at noon in the default
        // zone; only the date prefix of each format is checked.
        Date date = new GregorianCalendar(2020, 0, 2, 12, 0).getTime();
        assertTrue(DateTimeFormats.formatDateTimeLong(date, Locale.US).startsWith("January 2, 2020"));
        assertTrue(DateTimeFormats.formatDateTimeShort(date, Locale.US).startsWith("1/2/20"));
    }

    @Test
    public void reflectionFailuresGiveNullOrTheDefault() {
        // invoke finds the method by name and argument, here String.concat; a name with no
        // matching method yields null instead of an exception.
        assertEquals("Door 101", ReflectionUtils.invoke("Door ", "concat", "101"));
        assertNull(ReflectionUtils.invoke("Door", "open"));
        // invokeNoArgs returns the call's value, or the supplied default of -1 when no such method
        // exists.
        assertEquals(4, (int) ReflectionUtils.invokeNoArgs("Door", "length", -1));
        assertEquals(-1, (int) ReflectionUtils.invokeNoArgs("Door", "open", -1));
    }
}
