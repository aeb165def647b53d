// Stand-in for the Cordova Android framework, written from this app's callers (Api).
package org.apache.cordova;

import org.json.JSONObject;

/**
 * Hands the result of one plug-in call back to the page that made it.
 */
public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;
    private boolean success;
    private Object result;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success(JSONObject message) {
        sendResult(true, message, String.valueOf(message));
    }

    public void success(String message) {
        sendResult(true, message, message == null ? "null" : JSONObject.quote(message));
    }

    public void error(JSONObject message) {
        sendResult(false, message, String.valueOf(message));
    }

    /**
     * Passes the message, written as a script literal, to the page's cordova.callbackFromNative.
     */
    private void sendResult(boolean success, Object message, String literal) {
        // Unlike Cordova, which ignores any result after the first for a callback, this stub sends
        // every one.
        this.success = success;
        this.result = message;
        webView.getEngine().evaluateJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId)
                + ", " + success + ", " + literal + ");", null);
    }

    /**
     * Whether the last result sent was a success.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * The last result sent, or null before any.
     */
    public Object getResult() {
        return result;
    }
}
