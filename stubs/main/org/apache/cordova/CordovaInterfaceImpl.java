// Stand-in for the Cordova Android framework, written from this app's callers (BaseActivity).
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;

public class CordovaInterfaceImpl implements CordovaInterface {
    private Activity activity;

    public CordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void updateActivity(Activity activity) {
        this.activity = activity;
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        // No plug-in of this app saves state, so a saved bundle holds nothing for the plug-ins.
    }

    /**
     * Hook for messages sent to the host; none has an answer unless a subclass gives one.
     */
    public Object onMessage(String id, Object data) {
        // Cordova finishes the activity on "exit"; this stub does nothing.
        return null;
    }
}
