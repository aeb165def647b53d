// Stand-in for the Cordova Android framework, written from this app's callers (BaseActivity, CordovaWebViewImpl).
package org.apache.cordova.engine;

import android.content.Context;
import android.webkit.WebView;

/**
 * The android.webkit.WebView that shows the web app, with its scripts enabled.
 */
public class SystemWebView extends WebView {
    public SystemWebView(Context context) {
        super(context);
        // Enables scripts here, unlike Cordova, which leaves that to SystemWebViewEngine.
        getSettings().setJavaScriptEnabled(true);
    }
}
