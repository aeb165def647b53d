/*
 * Shares one UTC TimeZone instance so callers need not look it up by ID each time.
 */
package com.oblevex.justinmobile.obscured;

import java.util.TimeZone;

public class TimeZones {
    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");
}
