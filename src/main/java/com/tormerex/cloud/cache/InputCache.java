/*
 * Holds text keyed by request code in a lazily loaded map. After every put, the whole map is
 * written back to CacheStore's INPUT_CACHE slot, so entries follow the logged-in user.
 */
package com.tormerex.cloud.cache;

import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.util.LogManager;

import java.util.HashMap;
import java.util.Map;

public class InputCache {

    private static Map<String, String> inputs;

    public static String getInput(int requestCode) {
        loadInputs();
        // Request code 1002 is looked up as "input-1002"; an unknown code gives null.
        return inputs.get("input-" + requestCode);
    }

    public static void resetInputs() {
        // Drops only the copy in memory, so the next access reloads the current user's entries.
        inputs = null;
    }

    public static void putInput(int requestCode, String value) {
        loadInputs();
        inputs.put("input-" + requestCode, value);
        saveInputs();
    }

    public static void loadInputs() {
        if (inputs == null) {
            try {
                inputs = (Map<String, String>) CacheStore.get(CacheStore.CacheKey.INPUT_CACHE, new JsonType<HashMap<String, String>>() {
                });
            } catch (Exception e) {
                // A failed read is logged and treated like having no saved data.
                e.printStackTrace();
            }
            if (inputs == null) inputs = new HashMap<>();
        }
    }

    private static void saveInputs() {
        if (inputs != null) {
            LogManager.debug("saveInputs");
            CacheStore.put(CacheStore.CacheKey.INPUT_CACHE, inputs);
        }
    }

}
