/*
 * Schedules and cancels one-shot AlarmManager alarms that start a service. setServiceAlarm and
 * cancelServiceAlarm build the same PendingIntent from the service class, the action and request
 * code 0, so a cancel given the same class and action matches an alarm set earlier.
 */
package com.oblevex.justinmobile.obscured;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Class to encapsulate alarms in service classes.
 */
public class AlarmHelper {

    /**
     * The alarm fires delayMillis from now on the wall clock (RTC_WAKEUP) and can wake the device.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static void setAlarm(Context context, int delayMillis, PendingIntent pendingIntent)
    {
        ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pendingIntent);
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static void cancelAlarm(Context context, PendingIntent pendingIntent)
    {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
    }

    /**
     * Setting again with the same class and action reuses the matching PendingIntent, so
     * AlarmManager replaces the earlier alarm rather than adding a second one; for example
     * delayMillis 5000 starts the service about five seconds from now.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static void setServiceAlarm(Context context, int delayMillis, Class<?> service, String action)
    {
        Intent intent = new Intent(context, service);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmHelper.setAlarm(context, delayMillis, pendingIntent);
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static void cancelServiceAlarm(Context context, Class<?> service, String action)
    {
        Intent intent = new Intent(context, service);
        intent.setAction(action);
        // Must build the intent exactly as setServiceAlarm does, or the cancel targets a different
        // PendingIntent and the alarm stays.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmHelper.cancelAlarm(context, pendingIntent);
    }
}
