/*
 * Hooks a lifecycle listener into the Application so it hears about all of the app's activities.
 */
package com.oblevex.justinmobile.obscured;

import android.app.Application;

public class ActivityLifecycleRegistrar {

    public static void register(Application application, ActivityLifecycleListener listener) {
        application.registerActivityLifecycleCallbacks(listener);
    }
}
