/*
 * Collects device and app details as text for display or reporting. buildDeviceInfo appends one
 * labelled line per Build field, adds the app version only when a Context is given, and adds newer
 * fields only when the running API level has them. getAppVersion reads the package's own
 * PackageInfo, and getUptime formats the time since boot.
 */
package com.oblevex.justinmobile.obscured;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

public class DeviceInfo {

    public static String getUptime() {
        // milliseconds
        long millis = SystemClock.elapsedRealtime();
        // Milliseconds since boot, deep sleep included, are cut to whole seconds first. For
        // 3,725,000 ms this gives 3725 s, so hours is 1 and minutes is 2, returned as "1:2" with
        // no zero padding and hours not capped at 24.
        millis = millis / 1000;
        int hours = (int) (millis / 3600);
        int minutes = (int) ((millis / 60) % 60);
        return hours + ":" + minutes;
    }

    /**
     *
     * Returns a long list of device versions and other identifying factoids
     * such as model, api level, device code name, and build id.
     *
     * @return String containing the versions
     */
    @Deprecated
    public static String getDeviceInfo() {
        // Passing null skips the app version line, since that line needs a Context.
        return buildDeviceInfo(null);
    }

    public static String buildDeviceInfo(Context context) {
        StringBuilder b = new StringBuilder();

        b.append("_______  Device information  ").append(" ______________");
        if (context != null) {
        	b.append("\nAPP VERSION        :").append(getAppVersion(context));
        }
        b.append("\nID                 :").append(Build.ID);
        b.append("\nBRAND              :").append(Build.BRAND);
        b.append("\nMODEL              :").append(Build.MODEL);
        b.append("\nRELEASE            :").append(Build.VERSION.RELEASE);
        b.append("\nSDK                :").append(Build.VERSION.SDK_INT);

        b.append("\nOS VERSION         :").append(System.getProperty("os.version")).append("(").append(Build.VERSION.INCREMENTAL).append(")");
        b.append("\nBOARD              :").append(Build.BOARD);
        b.append("\nPRODUCT            :").append(Build.PRODUCT);
        b.append("\nDEVICE             :").append(Build.DEVICE);
        b.append("\nFINGERPRINT        :").append(Build.FINGERPRINT);
        b.append("\nHOST               :").append(Build.HOST);
        b.append("\nTAGS               :").append(Build.TAGS);
        b.append("\nTYPE               :").append(Build.TYPE);
        b.append("\nTIME               :").append(Build.TIME);

        // Each block is gated on the running API level so that fields added in later releases are
        // only read where they exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            // API Level 3
            b.append("\nDISPLAY            :").append(Build.DISPLAY);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            // API Level 4
            b.append("\nSDK_INT            :").append(Build.VERSION.SDK_INT);
            b.append("\nMANUFACTURER       :").append(Build.MANUFACTURER);
            b.append("\nBOOTLOADER         :").append(Build.BOOTLOADER);
            b.append("\nCPU_ABI            :").append(Build.CPU_ABI);
            b.append("\nCPU_ABI2           :").append(Build.CPU_ABI2);
            b.append("\nHARDWARE           :").append(Build.HARDWARE);
            b.append("\nUNKNOWN            :").append(Build.UNKNOWN);
            b.append("\nCODENAME           :").append(Build.VERSION.CODENAME);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // API Level 9
            b.append("\nSERIAL             :").append(Build.SERIAL);
        }

        return b.toString();
    }

    public static String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();


        // A failure in the lookup is swallowed and leaves info null, so it does not propagate to
        // the caller.
        PackageInfo info = null;

        try {
            info = manager.getPackageInfo(packageName, 0);
        }
        catch (Exception e) {
        }

        // These literal placeholders give "null (null)" when the lookup failed. With versionName
        // 2.1 and versionCode 15 the result is "2.1 (15)".
        String versionName = "null";
        String versionNum = "null";

        if (info != null) {
            versionName = info.versionName;
            versionNum = Integer.toString(info.versionCode);
        }

        return String.format("%s (%s)", versionName, versionNum);
    }
}
