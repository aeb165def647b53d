package com.oblevex.justinmobile.obscured;

import android.os.Build;

/**
 * Static checks of the running platform version, with no state.
 */
public class SdkVersions {
    /**
     * Android 5.0 (API 21) or newer, where BluetoothLeScanner is available.
     */
    public static boolean isLollipopOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
