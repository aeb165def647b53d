// Stand-in for the Cordova Android framework, written from this app's callers (BaseActivity, BackgroundService, Api).
package org.apache.cordova;

import android.app.Activity;

/**
 * What a plug-in sees of its host: the activity it currently runs in.
 */
public interface CordovaInterface {
    Activity getActivity();

    /**
     * Moves the host to another activity, as when a cached web view is taken over.
     */
    void updateActivity(Activity activity);
}
