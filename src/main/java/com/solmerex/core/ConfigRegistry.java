package com.solmerex.core;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Holds the current value of each ConfigEntry, by its key, for the whole process.
 */
public class ConfigRegistry {
    private static final ConcurrentMap<String, Object> VALUES = new ConcurrentHashMap<>();

    private ConfigRegistry() {
    }

    /** The entry's current value, or the fallback when none was set. */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(ConfigEntry<T> entry, T fallback) {
        Object value = VALUES.get(entry.getKey());
        return value != null ? (T) value : fallback;
    }

    /** Sets the entry's current value (not null). */
    public static <T> void setValue(ConfigEntry<T> entry, T value) {
        VALUES.put(entry.getKey(), value);
    }
}
