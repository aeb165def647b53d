package com.oblevex.justinmobile.obscured;

import android.text.format.Time;

import java.util.Locale;
import java.util.regex.Pattern;

public class TextAndTimeUtils {
    /**
     * Anything outside lowercase letters, digits, '-' and '_' is stripped.
     */
    private static final Pattern invalidCharPattern = Pattern.compile("[^a-z0-9-_]");
    /**
     * One shared Time instance is mutated on every call, so calls are synchronized to keep
     * concurrent callers from overwriting each other's result.
     */
    private static final Time time = new Time();
    
    public static String sanitize(String string) {
        // '+' becomes "plus" before filtering, so "C++" becomes "cplusplus" instead of "c".
        return string == null ? null : invalidCharPattern.matcher(string.replace("+", "plus").toLowerCase(Locale.ROOT))
                .replaceAll("");
    }
    
    public static synchronized long parseRfc3339Millis(String timestamp) {
        time.parse3339(timestamp);
        return time.toMillis(false);
    }
}
