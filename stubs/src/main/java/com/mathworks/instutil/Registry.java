package com.mathworks.instutil;

import com.google.inject.Singleton;

import java.util.Map;
import java.util.TreeMap;

/**
 * Small working replacement for the install utilities: a registry of named values under keys,
 * kept in memory for the life of the program. Key and value names ignore case, as in the
 * Windows registry.
 */
@Singleton
public class Registry {
    private final Map<String, Map<String, String>> keys = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * The value stored under root\subKey with the given name, or null when there is none.
     */
    public synchronized String getRegKeyValue(final String root, final String subKey, final String name) {
        final Map<String, String> values = keys.get(keyName(root, subKey));
        return values == null ? null : values.get(name);
    }

    public synchronized void setRegKeyValue(final String root, final String subKey, final String name, final String value) {
        keys.computeIfAbsent(keyName(root, subKey), k -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER)).put(name, value);
    }

    /**
     * Removes the key root\subKey with all its values, but only when its value with the given
     * name equals the given value.
     */
    public synchronized void deleteRegKeyIfValueMatches(final String root, final String subKey, final String name,
                                                        final String value) {
        if (value.equals(getRegKeyValue(root, subKey, name))) {
            keys.remove(keyName(root, subKey));
        }
    }

    private static String keyName(final String root, final String subKey) {
        return root + "\\" + subKey;
    }
}
