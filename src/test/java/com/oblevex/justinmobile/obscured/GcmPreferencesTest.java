/*
 * Exercises GcmPreferences against the application's shared storage under Robolectric. Robolectric
 * gives each test a fresh application, so every test starts from default values. A stored
 * registration id is tied to the app version it was saved under. The two clearing calls differ in
 * whether the terms acceptance survives. The time zone follows a local-times flag.
 */
package com.oblevex.justinmobile.obscured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void registrationIdIsDroppedAfterAnAppVersionChange() {
        // Nothing is stored yet, and an empty id also counts as absent, so storing "" does not
        // produce a value.
        assertFalse(GcmPreferences.getRegistrationId(context).isPresent());
        GcmPreferences.storeRegistrationId(context, "");
        assertFalse(GcmPreferences.getRegistrationId(context).isPresent());

        GcmPreferences.storeRegistrationId(context, "registration-1");
        // Raising the package's versionCode after storing makes the stored id stale, so the lookup
        // compares against the version current at read time and reports it absent.
        shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).versionCode = 31;
        assertFalse(GcmPreferences.getRegistrationId(context).isPresent());

        // Storing again under the new version makes the id readable.
        GcmPreferences.storeRegistrationId(context, "registration-2");
        assertEquals("registration-2", GcmPreferences.getRegistrationId(context).get());
    }

    @Test
    public void clearingKeepsOnlyTheTermsWhenAsked() {
        // Defaults for fresh preferences: first run and analytics are both on.
        assertTrue(GcmPreferences.isFirstRun(context));
        assertTrue(GcmPreferences.isAnalyticsEnabled(context));
        GcmPreferences.setFirstRun(context, false);
        GcmPreferences.storeRegistrationId(context, "registration-1");

        // Clearing without a prior acceptance leaves the terms unaccepted and restores the
        // first-run default.
        GcmPreferences.clearPreferencesKeepTos(context);
        assertFalse(GcmPreferences.isTosAccepted(context));
        assertTrue(GcmPreferences.isFirstRun(context));

        GcmPreferences.acceptTos(context);
        GcmPreferences.setFirstRun(context, false);
        // After acceptTos, the same clear keeps the acceptance but still resets first run and
        // drops the registration id.
        GcmPreferences.clearPreferencesKeepTos(context);
        assertTrue(GcmPreferences.isTosAccepted(context));
        assertTrue(GcmPreferences.isFirstRun(context));
        assertFalse(GcmPreferences.getRegistrationId(context).isPresent());

        // clearPreferences, by contrast, removes the acceptance as well.
        GcmPreferences.clearPreferences(context);
        assertFalse(GcmPreferences.isTosAccepted(context));
    }

    @Test
    public void timeZoneIsUtcUnlessLocalTimesAreOn() {
        // The default zone is process-wide, so it is saved and restored in finally; a zone other
        // than UTC makes the two cases distinguishable.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // With local times off, which is the default, UTC is returned whatever the device
            // zone.
            assertEquals("UTC", GcmPreferences.getTimeZone(context).getID());
            GcmPreferences.setLocalTimesEnabled(context, true);
            assertEquals("Asia/Tokyo", GcmPreferences.getTimeZone(context).getID());
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
