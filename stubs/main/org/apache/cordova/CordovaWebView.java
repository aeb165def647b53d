// Stand-in for the Cordova Android framework, written from this app's callers (BaseActivity, MainActivity, BackgroundService, Api).
package org.apache.cordova;

import android.view.View;

/**
 * The web view that shows the web app, with the plug-ins it serves.
 */
public interface CordovaWebView {
    View getView();

    /**
     * Loads the url; with recreatePlugins the plug-ins made so far are dropped and made again on
     * next use.
     */
    void loadUrlIntoView(String url, boolean recreatePlugins);

    String getUrl();

    CordovaWebViewEngine getEngine();

    PluginManager getPluginManager();
}
