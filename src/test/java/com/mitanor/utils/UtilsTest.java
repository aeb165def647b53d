/*
 * Checks both tryParse overloads: the Object one gives the value's text or the default for null;
 * the String one gives an int, or the default when the text is null or not a number.
 */
package com.mitanor.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {
    @Test
    public void tryParseGivesTheDefaultForAMissingValueOrNotANumber() {
        assertEquals("fallback", Utils.tryParse((Object) null, "fallback"));
        assertEquals("3", Utils.tryParse((Object) 3, "fallback"));
        assertEquals(42, Utils.tryParse("42", 0));
        assertEquals(0, Utils.tryParse("two", 0));
        assertEquals(0, Utils.tryParse((String) null, 0));
    }
}
