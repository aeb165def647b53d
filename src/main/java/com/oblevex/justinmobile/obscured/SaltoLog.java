/*
 * Wraps Android Log. Tags get a SALTO_ prefix and are kept within 23 characters. Verbose and debug
 * messages are written only when BuildConfig.DEBUG is true, while info, warn and error always log.
 */
package com.oblevex.justinmobile.obscured;

import android.util.Log;

public class SaltoLog {
    private static final String TAG_PREFIX = "SALTO_";
    private static final int MAX_TAG_LENGTH = 23;
    private static final int TAG_PREFIX_LENGTH = TAG_PREFIX.length();

    public static String tag(String name) {
        // Up to 17 characters fit after the 6-character prefix. Longer names are cut to 16, so
        // "ConnectionStateMachine" becomes "SALTO_ConnectionStateM", which is 22 characters.
        if (name.length() > MAX_TAG_LENGTH - TAG_PREFIX_LENGTH) {
            name = name.substring(0, (MAX_TAG_LENGTH - TAG_PREFIX_LENGTH) - 1);
            name = TAG_PREFIX + name;
        } else {
            name = TAG_PREFIX + name;
        }
        return name;
    }

    public static String tag(Class clazz) {
        return tag(clazz.getSimpleName());
    }

    public static void verbose(String tag, String message) {
        // DEBUG is false in this build configuration, so these calls write nothing.
        if (BuildConfig.DEBUG) {
            Log.v(tag, message);
        }
    }

    public static void verbose(String tag, String message, Throwable exception) {
        if (BuildConfig.DEBUG) {
            Log.v(tag, message, exception);
        }
    }

    public static void debug(String tag, String message) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void debug(String tag, String message, Throwable exception) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, message, exception);
        }
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void info(String tag, String message, Throwable exception) {
        Log.i(tag, message, exception);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message, Throwable exception) {
        Log.w(tag, message, exception);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable exception) {
        Log.e(tag, message, exception);
    }

    /**
     * The private constructor keeps the class from being instantiated, since it only holds static
     * helpers.
     */
    private SaltoLog() {
    }
}
