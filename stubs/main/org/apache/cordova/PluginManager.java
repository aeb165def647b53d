// Stand-in for the Cordova Android framework, written from this app's callers (BaseActivity, CordovaWebViewImpl).
package org.apache.cordova;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes each plug-in named in config.xml on its first use and keeps it.
 */
public class PluginManager {
    private final CordovaWebView webView;
    private final CordovaInterface cordova;
    private final Map<String, PluginEntry> entries = new LinkedHashMap<>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<>();

    PluginManager(CordovaWebView webView, CordovaInterface cordova, Collection<PluginEntry> pluginEntries) {
        this.webView = webView;
        this.cordova = cordova;
        for (PluginEntry entry : pluginEntries) {
            entries.put(entry.service, entry);
        }
    }

    /**
     * Drops the plug-ins made so far, so each is made again on next use.
     */
    void init() {
        // Cordova pauses and destroys the old plug-ins first; this stub drops them without calling
        // onDestroy.
        plugins.clear();
    }

    public Collection<PluginEntry> getPluginEntries() {
        return entries.values();
    }

    /**
     * Returns the plug-in for the service, made and initialised on first use, or null when
     * config.xml names no such service.
     */
    public CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            PluginEntry entry = entries.get(service);
            if (entry == null) {
                return null;
            }
            try {
                plugin = (CordovaPlugin) Class.forName(entry.pluginClass).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot make plug-in " + entry.pluginClass, e);
            }
            plugin.initialize(cordova, webView);
            plugins.put(service, plugin);
        }
        return plugin;
    }
}
