// Stand-in for the Cordova Android framework, written from this app's callers (BaseActivity, MainActivity, CallbackContext).
package org.apache.cordova;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * Drives the android.webkit.WebView that shows the pages.
 */
public class CordovaWebViewEngine {
    private final WebView webView;

    CordovaWebViewEngine(WebView webView) {
        this.webView = webView;
    }

    View getView() {
        return webView;
    }

    void loadUrl(String url) {
        webView.loadUrl(url);
    }

    String getUrl() {
        return webView.getUrl();
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script, resultCallback);
    }

    public void registerReceiver() {
        // This engine listens for no broadcasts, so there is no receiver to bind or unbind.
    }

    public void unregisterReceiver() {
    }
}
