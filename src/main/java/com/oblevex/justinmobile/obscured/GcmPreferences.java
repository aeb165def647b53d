/*
 * Reads and writes app settings: a push registration id tied to the app version that stored it,
 * terms-of-service acceptance, analytics and local-time flags, and a first-run marker. The
 * local-time flag goes straight through the default SharedPreferences, while the other values go
 * through the Preferences helper. getRegistrationId only returns an id when the versionCode saved
 * by storeRegistrationId matches the current one, so after a version change it reports no
 * registration.
 */
package com.oblevex.justinmobile.obscured;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.common.base.Optional;

import java.util.TimeZone;

public class GcmPreferences
{
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_APP_VERSION = "appVersion";
    public static final String KEY_SIM_SERIAL_NUMBER = "SIM_SERIAL_NUMBER";
    public static final String KEY_PHONE_VERIFIED = "PHONE_VERIFIED";
    public static final String KEY_TOS_ACCEPTED = "pref_tos_accepted";
    public static final String KEY_ANALYTICS_ENABLED = "pref_analytics_enabled";
    public static final String KEY_LOCAL_TIMES = "pref_local_times";

    private static final String TAG = SaltoLog.tag(GcmPreferences.class);

    /**
     * The device default zone is used only when the local-times flag is on; otherwise
     * TimeZones.UTC is returned.
     */
    public static TimeZone getTimeZone(Context context)
    {
        TimeZone timeZone = TimeZone.getDefault();

        // Use UTC if disabled or the default timezone is not available.
        if (!isLocalTimesEnabled(context) || timeZone == null)
        {
            timeZone = TimeZones.UTC;
        }

        return timeZone;
    }

    public static boolean isLocalTimesEnabled(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(KEY_LOCAL_TIMES, false);
    }

    public static void setLocalTimesEnabled(Context context, boolean value)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the new value is stored when this returns.
        prefs.edit().putBoolean(KEY_LOCAL_TIMES, value).commit();
    }

    public static int getAppVersionCode(Context context)
    {
        try
        {
            // The app's own package is looked up, and a NameNotFoundException is rethrown
            // unchecked, so getRegistrationId and storeRegistrationId pass it on to their callers.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static boolean isFirstRun(Context context)
    {
        return Preferences.getBoolean(context, "is_first_run", true);
    }

    public static void setFirstRun(Context context, boolean isFirstRun)
    {
        Preferences.setBoolean(context, "is_first_run", isFirstRun);
    }

    /**
     * Gets the registration id if available.
     */
    public static Optional<String> getRegistrationId(Context context)
    {
        Optional<String> result;

        // The empty default makes a missing key and a stored empty string both count as not
        // registered.
        String registration_id = Preferences.getString(context, KEY_REGISTRATION_ID, "");

        if (registration_id.isEmpty()) // Stored is empty. Not registered.
        {
            SaltoLog.info(TAG, "Registration not found.");
            result = Optional.absent();
        }
        else
        {
            // A registration stored by another app version is not returned.
            int registeredVersion = Preferences.getInt(context, KEY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersionCode(context);

            // A missing stored version reads as Integer.MIN_VALUE, so it fails this check against
            // any other version code, such as 12.
            if (registeredVersion != currentVersion)
            {
                SaltoLog.info(TAG, "App version changed.");
                result = Optional.absent();
            }
            else
            {
                result = Optional.of(registration_id);
            }
        }

        return result;
    }

    /**
     * Stores the registration id and app versionCode in the application preferences.
     */
    public static void storeRegistrationId(Context context, String registrationId)
    {
        // The id and the version it was stored under are written together so that
        // getRegistrationId can later match them.
        final int appVersion = getAppVersionCode(context);

        SaltoLog.debug(TAG, "Saving regId on app version " + appVersion);
        Preferences.setString(context, KEY_REGISTRATION_ID, registrationId);
        Preferences.setInt(context, KEY_APP_VERSION, appVersion);
    }

    /**
     * Checks if the user already accepted the terms of service.
     * @param context a {@link Context} instance to look for data in.
     * @return <code>true</code> if data was previously stored.
     */
    public static boolean isTosAccepted(final Context context)
    {
        return Preferences.getBoolean(context, KEY_TOS_ACCEPTED, false);
    }

    public static void acceptTos(final Context context)
    {
        Preferences.setBoolean(context, KEY_TOS_ACCEPTED, true);
    }

    public static boolean isAnalyticsEnabled(Context context)
    {
        // Analytics counts as enabled until false is stored.
        return Preferences.getBoolean(context, KEY_ANALYTICS_ENABLED, true);
    }

    public static void clearPreferences(final Context context)
    {
        Preferences.clear(context);
    }

    public static void clearPreferencesKeepTos(final Context context)
    {
        // Get current data
        final boolean tosAccepted  = isTosAccepted(context);

        // The flag is read before clearing so that its value survives the clear. Only true is
        // written back, since isTosAccepted already defaults to false.
        Preferences.clear(context);

        // Restore
        if (tosAccepted)
        {
            acceptTos(context);
        }
    }
}
