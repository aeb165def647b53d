// Stand-in for the Cordova Android framework, written from this app's callers (BaseActivity, CordovaActivity).
package org.apache.cordova;

import java.util.HashMap;
import java.util.Map;

/**
 * The preference elements of config.xml, by name.
 */
public class CordovaPreferences {
    private final Map<String, String> values = new HashMap<>();

    void set(String name, String value) {
        // Cordova stores names lower-cased; this stub keeps their case, so a lookup must match it
        // exactly.
        values.put(name, value);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = values.get(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
