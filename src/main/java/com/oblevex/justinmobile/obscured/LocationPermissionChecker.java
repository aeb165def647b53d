package com.oblevex.justinmobile.obscured;

import android.content.Context;
import android.os.Build;

/**
 * Since Android 6.0, for apps targeting SDK 23 or higher, a Bluetooth LE scan needs the coarse
 * location permission and location turned on.
 */
public class LocationPermissionChecker {

    /**
     * True only when the device runs Android 6.0 or newer and the app also targets SDK 23 or
     * higher; either condition alone returns false.
     */
    public static boolean needsLocationPermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
    }

    /**
     * Whether location must be turned on; the same Android 6.0 rule as the permission.
     */
    public static boolean isLocationRequired(Context context) {
        return needsLocationPermission(context);
    }
}
