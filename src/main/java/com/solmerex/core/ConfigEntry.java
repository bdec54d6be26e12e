package com.solmerex.core;

import java.lang.reflect.Type;

/**
 * A named setting whose current value ConfigRegistry holds. The type says how a remote value is
 * read: a primitive, boxed or String class, or any other type (e.g. a Gson TypeToken's) as JSON.
 */
public class ConfigEntry<T> {
    private final String key;
    private final Type type;

    public ConfigEntry(String key, Type type) {
        this.key = key;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public Type getType() {
        return type;
    }
}
