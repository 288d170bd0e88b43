package com.torlavio.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings handed to the plug-ins, read from the settings file or given by the game.
 */
public class SDKParams {

    private final Map<String, String> values;

    public SDKParams(Map<String, String> values) {
        this.values = new HashMap<>(values);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public String getString(String key) {
        return values.get(key);
    }

    public Long getLong(String key) {
        return Long.valueOf(values.get(key).trim());
    }

    public Boolean getBoolean(String key) {
        return Boolean.valueOf(values.get(key).trim());
    }
}
