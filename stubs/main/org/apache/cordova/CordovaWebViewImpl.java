// Stand-in for the Cordova Android framework, written from this app's callers (BaseActivity, CordovaActivity).
package org.apache.cordova;

import android.content.Context;
import android.view.View;

import org.apache.cordova.engine.SystemWebView;

import java.util.Collection;

public class CordovaWebViewImpl implements CordovaWebView {
    private final CordovaWebViewEngine engine;
    private final PluginManager pluginManager;

    /**
     * Makes an engine over a new SystemWebView on the given context.
     */
    public static CordovaWebViewEngine createEngine(Context context, CordovaPreferences preferences) {
        // The preferences argument is ignored and the engine is always a SystemWebView, unlike
        // Cordova, which picks the engine class from the webview preference.
        return new CordovaWebViewEngine(new SystemWebView(context));
    }

    CordovaWebViewImpl(CordovaWebViewEngine engine, CordovaInterface cordova, Collection<PluginEntry> pluginEntries) {
        this.engine = engine;
        this.pluginManager = new PluginManager(this, cordova, pluginEntries);
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public void loadUrlIntoView(String url, boolean recreatePlugins) {
        if (recreatePlugins) {
            pluginManager.init();
        }
        engine.loadUrl(url);
    }

    @Override
    public String getUrl() {
        return engine.getUrl();
    }

    @Override
    public CordovaWebViewEngine getEngine() {
        return engine;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
