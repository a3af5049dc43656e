/*
 * Thin pass-through to InputCache. The init methods seed fixed request codes with empty strings,
 * which overwrites any text already held for them, and each putInput saves the whole map again.
 */
package com.tormerex.cloud.cache;

public class InputCacheHelper {

    public static String getInput(int requestCode) {
        return InputCache.getInput(requestCode);
    }

    public static void initDefaults() {
        InputCache.putInput(1002, "");
        InputCache.putInput(10001, "");
        InputCache.putInput(10002, "");
        InputCache.putInput(10003, "");
    }

    public static void setInput(int requestCode, String value) {
        InputCache.putInput(requestCode, value);
    }

    public static void initExtraDefaults() {
        InputCache.putInput(10004, "");
        InputCache.putInput(10005, "");
    }
}
