// Stand-in for the Cordova Android framework, written from this app's callers (BaseActivity, PluginManager).
package org.apache.cordova;

/**
 * A feature of config.xml: the service name and the plug-in class that serves it.
 */
public class PluginEntry {
    public final String service;
    public final String pluginClass;

    public PluginEntry(String service, String pluginClass) {
        this.service = service;
        this.pluginClass = pluginClass;
    }
}
