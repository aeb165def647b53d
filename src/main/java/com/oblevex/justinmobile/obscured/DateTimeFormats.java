package com.oblevex.justinmobile.obscured;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeFormats
{

    /**
     * Uses a SHORT date with a SHORT time. The "Long" variant uses a LONG date with a SHORT time.
     */
    public static String formatDateTimeShort(Date date)
    {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }

    public static String formatDateTimeLong(Date date)
    {
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(date);
    }

    /**
     * Same styles as the one-argument version, but uses the given locale instead of the default.
     */
    public static String formatDateTimeShort(Date date, Locale locale)
    {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(date);
    }

    public static String formatDateTimeLong(Date date, Locale locale)
    {
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale).format(date);
    }
}
