package com.oblevex.justinmobile.obscured;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class AlarmScheduler {

    /**
     * Schedule a repeating alarm.
     *
     * @param context      Context.
     * @param periodMillis The period.
     * @param alarmIntent  Intent to start when the alarm is triggered.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static void scheduleRepeating(Context context, int periodMillis, PendingIntent alarmIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The first alarm fires immediately. ELAPSED_REALTIME does not wake a sleeping device, and
        // a missed alarm is delivered on the next wake-up.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(),
                periodMillis,
                alarmIntent);
    }
    
    /**
     * Unregister alarm.
     *
     * @param context     Context.
     * @param alarmIntent Intent to stop.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static void cancel(Context context, PendingIntent alarmIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
    }

    /**
     * Register an alarm to an intent service.
     *
     * @param context      Context.
     * @param periodMillis The period.
     * @param serviceClass The service to start.
     * @param action       Intent action.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static void scheduleServiceRepeating(Context context, int periodMillis, Class<?> serviceClass, String action) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(action);
        // Request code 0 with the same component and action yields the same PendingIntent, so the
        // cancel path below can find it. FLAG_UPDATE_CURRENT replaces the extras.
        PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        scheduleRepeating(context, periodMillis, pi);
    }

    /**
     * Unregister alarm.
     *
     * @param context      Context.
     * @param serviceClass The service to stop.
     * @param action       Intent action.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static void cancelService(Context context, Class<?> serviceClass, String action) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(action);
        PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        cancel(context, pi);
    }
}
