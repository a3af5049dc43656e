package com.tormerex.cloud.net;

import java.util.HashMap;
import java.util.Map;

/**
 * The form parameters of one request. Every value is sent as text; HttpUtil adds the common keys.
 */
public class RequestParams extends HashMap<String, String> {

    public RequestParams() {
    }

    /**
     * Starts from a copy of the given map (the session parameters, for example); null starts empty.
     */
    public RequestParams(Map<String, String> params) {
        if (params != null) {
            putAll(params);
        }
    }

    /**
     * Stores the value's text; a null value stays null (HttpUtil sends it as "").
     */
    public void putValue(String key, Object value) {
        put(key, value == null ? null : String.valueOf(value));
    }

    public String put(String key, Object value) {
        return put(key, value == null ? null : String.valueOf(value));
    }

    public void add(String key, Object value) {
        putValue(key, value);
    }

    public void putInt(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public boolean hasKey(String key) {
        return containsKey(key);
    }

    public boolean has(String key) {
        return containsKey(key);
    }

    public boolean contains(String key) {
        return containsKey(key);
    }

    /**
     * RequestParams keeps no state shared between instances, so there is nothing to reset.
     */
    public static void reset() {
    }
}
