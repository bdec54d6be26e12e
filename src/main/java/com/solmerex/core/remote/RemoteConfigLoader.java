/*
 * Pulls values from Firebase Remote Config into ConfigRegistry for the ConfigEntry list given at
 * construction. fetch() asks Firebase for values, using a cache expiry of 0 seconds in developer
 * mode and 3600 otherwise. On success it activates them and reads each entry's key in the form its
 * declared type calls for. On failure a new thread sleeps five seconds and calls fetch() again. A
 * static counter shared by all instances caps fetch calls, retries included, at five per process.
 */
package com.solmerex.core.remote;

import com.solmerex.core.ConfigEntry;
import com.solmerex.core.ConfigRegistry;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fetches Firebase Remote Config values and applies them to {@link ConfigEntry} instances.
 * A value is only stored when it differs from the current one.
 */
public class RemoteConfigLoader {

    /**
     * The first five calls get 0 through 4 from getAndIncrement and go ahead; the sixth sees 5 and
     * returns at once.
     */
    private static volatile AtomicInteger fetchCount = new AtomicInteger(0);

    private final FirebaseRemoteConfig remoteConfig;
    private final List<ConfigEntry<?>> entries;
    private final Gson gson;

    public RemoteConfigLoader(final Gson gson, boolean isDebug, ConfigEntry<?>... entries) {
        this.gson = gson;
        // Passing null explicitly as the array gives an empty list, so fetching still works but
        // applies nothing.
        this.entries = entries == null ? new ArrayList<>() : Arrays.asList(entries);
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
        final FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(isDebug)
                .build();
        remoteConfig.setConfigSettings(remoteConfigSettings);
    }

    public void fetch() {
        int count = fetchCount.getAndIncrement();
        if (count >= 5) {
            return;
        }
        // Expiry in seconds: zero fetches fresh values every time in developer mode; otherwise
        // values under an hour old are reused.
        long cacheExpiry = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()
                ? 0 : 3600;
        remoteConfig.fetch(cacheExpiry).addOnCompleteListener(this::onFetchComplete);
    }

    private void onFetchComplete(Task task) {
        if (task.isSuccessful()) {
            // Activation comes first; until then the getters return the previously active values.
            remoteConfig.activateFetched();
            for (ConfigEntry<?> entry : entries) {
                applyEntry(entry);
            }
        } else {
            // The retry sleeps on its own thread so the completion callback returns at once.
            new Thread(this::retryFetch).start();
        }
    }

    private void retryFetch() {
        try {
            // An interruption is ignored and the retry still runs.
            Thread.sleep(5000L);
        } catch (InterruptedException ignored) {
        }
        fetch();
    }

    @SuppressWarnings("unchecked")
    private <T> void applyEntry(ConfigEntry<T> entry) {
        try {
            final Type type = entry.getType();
            final String key = entry.getKey();
            // Keys absent from the remote values are skipped, so the registry keeps its value
            // instead of receiving Firebase's static default.
            if (!remoteConfig.getKeysByPrefix(key).contains(key)) {
                return;
            }

            Object value;
            if (type == Boolean.class || type == boolean.class) {
                value = remoteConfig.getBoolean(key);
            } else if (type == String.class) {
                value = stripQuotes(remoteConfig.getString(key));
            } else if (type == Integer.class || type == int.class) {
                // Narrowing casts keep only the low bits: a remote 4294967297 becomes 1 as an int,
                // and 65537 as a short or 257 as a byte also become 1.
                value = (int) remoteConfig.getLong(key);
            } else if (type == Long.class || type == long.class) {
                value = remoteConfig.getLong(key);
            } else if (type == Float.class || type == float.class) {
                value = (float) remoteConfig.getDouble(key);
            } else if (type == Double.class || type == double.class) {
                value = remoteConfig.getDouble(key);
            } else if (type == Short.class || type == short.class) {
                value = (short) remoteConfig.getLong(key);
            } else if (type == Byte.class || type == byte.class) {
                value = (byte) remoteConfig.getLong(key);
            } else {
                // any other type is read as JSON
                String json = remoteConfig.getString(key);
                // Gson returns null for an empty string, which the check below then skips.
                value = gson.fromJson(json, type);
            }

            if (value != null) {
                T current = ConfigRegistry.getValue(entry, null);
                // Relies on equals, so a JSON-decoded type without its own equals compares by
                // identity and is written on every successful fetch.
                if (!valuesEqual(current, (T) value)) {
                    ConfigRegistry.setValue(entry, (T) value);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private <T> boolean valuesEqual(T first, T second) {
        // Two nulls count as equal; a null current value differs from any non-null one.
        if (first == null) {
            return second == null;
        }
        return first.equals(second);
    }

    /**
     * Removes one pair of surrounding double quotes: "\"abc\"" gives abc, and "\"\"" gives an
     * empty string. A lone quote character has last equal to 0, so it is returned unchanged.
     */
    private static String stripQuotes(String raw) {
        if (raw == null) {
            return null;
        }
        int last = raw.length() - 1;
        if (last < 1) {
            return raw;
        }
        if (raw.charAt(0) == '\"' && raw.charAt(last) == '\"') {
            return raw.substring(1, last);
        }
        return raw;
    }
}
