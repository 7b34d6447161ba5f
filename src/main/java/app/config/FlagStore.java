/*
 * Keeps one-shot flags in a shared static map, keyed by a string or by a class's canonical name,
 * and removes each flag as it is read.
 */
package app.config;

import com.lanvevio.master.models.KeyValuePair;

import java.util.HashMap;
import java.util.Map;

import util.DateTextUtils;

public class FlagStore {
    public static Map<String, KeyValuePair> flags = new HashMap<>();

    public static <T> boolean consumeByClass(Class<T> cls) {
        return consumeByKey(cls.getCanonicalName());
    }

    /**
     * Returns false when the key is absent. Otherwise it returns DateTextUtils.toBoolean of the
     * stored value, and the entry is removed even if that conversion throws.
     */
    public static boolean consumeByKey(String key) {
        boolean flagged = false;
        KeyValuePair pair = flags.get(key);
        if (pair != null) {
            try {
                flagged = DateTextUtils.toBoolean(pair.getValue());
            } finally {
                flags.remove(key);
            }
        } else {
            flags.remove(key);
        }
        return flagged;
    }

    public static void put(String key, String value) {
        putWithValue(key, value, true);
    }

    public static void putWithValue(String key, String value, boolean success) {
        flags.put(key, new KeyValuePair(value, String.valueOf(success)));
    }
}
