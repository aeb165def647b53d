package com.oblevex.justinmobile.obscured;

import android.os.Build;

/**
 * Utility for getting a user-friendly device name
 */
public class DeviceName
{
    public static String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // If the model already begins with the manufacturer name, return
        // just the model as the name, otherwise return the manufacturer
        // and model.
        if (model.startsWith(manufacturer))
        {
            return capitalize(model);
        }
        else
        {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character. A null or empty string gives "".
     */
    private static String capitalize(String str)
    {
        if (str == null || str.length() == 0)
        {
            return "";
        }

        String result;

        char first = str.charAt(0);
        if (Character.isUpperCase(first))
        {
            result = str;
        }
        else
        {
            result = Character.toUpperCase(first) + str.substring(1);
        }

        return result;
    }
}
