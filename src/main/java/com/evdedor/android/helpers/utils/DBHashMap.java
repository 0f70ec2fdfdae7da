package com.evdedor.android.helpers.utils;

import java.util.HashMap;

/**
 * Reads values of a map that came from a cloud function without failing on missing keys.
 */
public class DBHashMap {

    /**
     * A missing key or null value gives "".
     */
    public static String getSafeString(HashMap<?, ?> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * True only for a Boolean true value.
     */
    public static boolean getSafeBool(HashMap<?, ?> map, String key) {
        Object value = map.get(key);
        return value instanceof Boolean && (Boolean) value;
    }
}
