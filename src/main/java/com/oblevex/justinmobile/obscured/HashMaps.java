/*
 * Creates an empty HashMap whose key and value types are inferred from the caller.
 */
package com.oblevex.justinmobile.obscured;

import java.util.HashMap;

public class HashMaps {
    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<K, V>();
    }
}
