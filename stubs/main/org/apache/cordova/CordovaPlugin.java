// Stand-in for the Cordova Android framework, written from this app's callers (BaseActivity, Api).
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the native plug-ins the web app calls.
 */
public class CordovaPlugin {
    public CordovaInterface cordova;

    /**
     * Called by PluginManager once the plug-in is made.
     */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // Cordova also keeps the web view and preferences in fields; this stub drops them.
        this.cordova = cordova;
        pluginInitialize();
    }

    /**
     * Hook run at the end of initialize.
     */
    public void pluginInitialize() {
    }

    /**
     * Runs an action for the page; returns false for an action the plug-in does not know.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    /**
     * Hook run when the host goes away.
     */
    public void onDestroy() {
    }
}
