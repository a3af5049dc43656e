/*
 * Holds string values in one static map shared by the whole process; putValue overwrites an
 * existing key and clearValues empties the map.
 */
package com.tormerex.cloud.module.inspection.cache;

import java.util.HashMap;

/** 保存了巡检中用到的一些字符串形数据 */
public class StringCache {

    private static HashMap<String, String> values = new HashMap<>();

    public static String getValue(String key) {
        return values.get(key);
    }

    public static void clearValues() {
        values.clear();
    }

    public static void putValue(String key, String value) {
        values.put(key, value);
    }

}
