package com.base.jninative;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide key/value store of device state, keyed gid + field name. One instance is shared by
 * MainApplication and CM. get returns "" for a key that was never set.
 */
public class MemoryCache {
    private static MemoryCache instance;

    private final Map<String, String> map = new HashMap<String, String>();

    private MemoryCache() {
    }

    public static synchronized MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
        }
        return instance;
    }

    public synchronized String get(String key) {
        String value = map.get(key);
        return value == null ? "" : value;
    }

    public synchronized void set(String key, String value) {
        map.put(key, value);
    }
}
