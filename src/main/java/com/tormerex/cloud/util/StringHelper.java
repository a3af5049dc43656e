package com.tormerex.cloud.util;

import android.text.TextUtils;

/**
 * Small text checks and joins used by the screens.
 */
public class StringHelper {

    /** Joins the non-empty parts of an org path with "-", e.g. "Shop A-Kitchen". */
    public static String joinPath(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('-');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /** True for an http or https address (a file already uploaded), false for a local path. */
    public static boolean isUrl(String text) {
        if (text == null) {
            return false;
        }
        String lower = text.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** True when the text looks like a JSON object or array (the caller parses it). */
    public static boolean isJson(String text) {
        if (text == null) {
            return false;
        }
        String t = text.trim();
        return (t.startsWith("{") && t.endsWith("}")) || (t.startsWith("[") && t.endsWith("]"));
    }

    public static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return values.length > 0 ? values[values.length - 1] : null;
    }
}
