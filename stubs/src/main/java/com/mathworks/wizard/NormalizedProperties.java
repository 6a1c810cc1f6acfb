package com.mathworks.wizard;

import java.util.Properties;

/**
 * Stand-in for the wizard framework: properties whose keys compare case-insensitively. A key keeps
 * the case it was last stored with; looking it up, testing for it or removing it ignores case.
 */
public class NormalizedProperties extends Properties {

    @Override
    public synchronized Object put(final Object key, final Object value) {
        // The entry stored under another case is replaced, so one key never appears twice.
        final Object old = super.remove(storedKey(key));
        super.put(key, value);
        return old;
    }

    @Override
    public synchronized Object get(final Object key) {
        return super.get(storedKey(key));
    }

    @Override
    public synchronized boolean containsKey(final Object key) {
        return super.containsKey(storedKey(key));
    }

    @Override
    public synchronized Object remove(final Object key) {
        return super.remove(storedKey(key));
    }

    @Override
    public String getProperty(final String key) {
        final Object value = get(key);
        final String stringValue = value instanceof String ? (String) value : null;
        return stringValue == null && defaults != null ? defaults.getProperty(key) : stringValue;
    }

    /**
     * The key as stored when one equal to the given key ignoring case exists, else the given key.
     */
    private Object storedKey(final Object key) {
        if (key instanceof String) {
            for (final Object storedKey : keySet()) {
                if (storedKey instanceof String && ((String) storedKey).equalsIgnoreCase((String) key)) {
                    return storedKey;
                }
            }
        }
        return key;
    }
}
