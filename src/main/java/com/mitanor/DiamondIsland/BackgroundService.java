/*
 * Keeps a long-lived started and bound service that holds a Cordova web view, its interface and
 * context wrapper, so a new activity can take over the web view the previous one built. Other
 * components either bind to it through LocalBinder or send it an intent whose action names an
 * Actions constant, which onStartCommand maps back and runs. While an instance exists, static
 * getConfig and setConfig read and write a private preferences file through it. When destroyed, it
 * schedules its own restart by alarm.
 */
package com.mitanor.DiamondIsland;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

public class BackgroundService extends Service {
    /**
     * Each constant's name is sent as the intent action and turned back by valueOf in
     * onStartCommand, so renaming a constant changes the action string senders must use.
     */
    public enum Actions {
        BringPlaystore,
    }

    private static final String PREFERENCES_NAME = BuildConfig.APPLICATION_ID + "_PREFERENCES";

    private final IBinder mBinder = new LocalBinder();
    /**
     * Returned from onBind; a client in the same process casts the IBinder to this class, as
     * BaseActivity's connection does, to reach the running service.
     */
    public class LocalBinder extends Binder {
        BackgroundService getService() {
            // Return this instance so clients can call public methods
            return BackgroundService.this;
        }
    }

    /**
     * Set in onCreate and cleared in onDestroy; while it is null, getConfig returns null and
     * setConfig writes nothing.
     */
    private static BackgroundService instance = null;

    /**
     * This wrapper and the Cordova interface and web view below are stored by an activity after it
     * builds them, so a later activity can take them over while the service lives.
     */
    private MutableContextWrapper mMutableContextWrapper;
    public MutableContextWrapper getMutableContextWrapper() {
        return mMutableContextWrapper;
    }
    public void setMutableContextWrapper(MutableContextWrapper mMutableContextWrapper) {
        this.mMutableContextWrapper = mMutableContextWrapper;
    }

    private CordovaInterface cordovaInterface;
    public CordovaInterface getCordovaInterface() {
        return cordovaInterface;
    }
    public void setCordovaInterface(CordovaInterface cordovaInterface) {
        this.cordovaInterface = cordovaInterface;
    }

    private CordovaWebView appView;
    public CordovaWebView getAppView() {
        return appView;
    }
    public void setAppView(CordovaWebView appView) {
        this.appView = appView;
    }

    /**
     * The intent carries no action, so onStartCommand ignores it; exceptions from startService are
     * only printed.
     */
    public static void start(Context context) {
        try {
            Intent serviceIntent = new Intent(context, BackgroundService.class);
            context.startService(serviceIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void stop(Context context) {
        try {
            Intent serviceIntent = new Intent(context, BackgroundService.class);
            context.stopService(serviceIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean bringPlaystore(Context context) {
        // Empty JSON and zero flags are sent because the BringPlaystore case reads neither.
        return doAction(context, Actions.BringPlaystore, "", 0);
    }

    private static boolean doAction(Context context, Actions action, String jsonData, int flags) {
        boolean result = false;

        try {
            Log.i("BackgroundService", "doAction:" + action + " " + flags + " " + jsonData);

            Intent actionIntent = new Intent(context, BackgroundService.class);
            actionIntent.setAction(action.toString());
            actionIntent.putExtra("json", jsonData);
            actionIntent.putExtra("flags", flags);

            context.startService(actionIntent);
            // true only means the start request was handed to the system, not that the action ran.
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("BackgroundService", "onStartCommand flags=" + flags + " startId=" + startId);

        try {
            // Null when the system recreates the sticky service after killing it.
            if (intent != null) {
                // A null action, as from start, makes valueOf throw NullPointerException, and an
                // unknown one throws IllegalArgumentException; both land in the outer catch, so
                // such intents do nothing.
                Actions action = BackgroundService.Actions.valueOf(intent.getAction());
                switch (action)
                {
                    case BringPlaystore: {
                        String appPackageName = getPackageName();
                        try {
                            // The market: URI needs an app that handles it; without one,
                            // ActivityNotFoundException switches to the web store URL. NEW_TASK is
                            // needed because a service has no activity task to start into.
                            Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                            storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(storeIntent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                            storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(storeIntent);
                        }
                        break;
                    }

                    default:
                        Log.w("BackgroundService", "onStartCommand unhandled " + action);
                        break;
                }
            }
        } catch (Exception ex) {
        }

        // return value which defines the restart behaviour of a service
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        Log.i("BackgroundService", "onCreate");

        instance = this;
    }

    @Override
    public void onDestroy()
    {
        Log.i("BackgroundService", "onDestroy");

        // Cleared first so the config methods stop using this destroyed instance.
        instance = null;

        // Schedule a restart of the service
        Intent restartIntent = new Intent(getApplicationContext(), BackgroundService.class);
        // FLAG_CANCEL_CURRENT drops any pending restart with the same request code before making
        // this one, so repeated destroys leave a single alarm.
        PendingIntent restartPendingIntent = PendingIntent.getService(getApplicationContext(), 648363, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // Fires 3000 ms later on the elapsed clock, waking the device if asleep; destroyed at
        // elapsed 10000 ms, the service restarts at 13000 ms.
        mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 3000, restartPendingIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public static String getConfig(String key) {
        try {
            // Returns null when no service instance exists, the key is missing or an exception
            // occurs.
            if (instance != null) {
                SharedPreferences settings = instance.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                if (settings != null) {
                    return settings.getString(key, null);
                }
            }
        } catch (Exception ex) {
        }

        return null;
    }

    public static void setConfig(String key, String value) {
        try {
            if (instance != null) {
                SharedPreferences settings = instance.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                if (settings != null) {
                    SharedPreferences.Editor editor = settings.edit();
                    if (editor != null) {
                        // A null value deletes the key, so getConfig then returns null for it.
                        if (value != null) {
                            editor.putString(key, value);
                        } else {
                            editor.remove(key);
                        }

                        // commit writes synchronously on the calling thread.
                        editor.commit();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
}
