// Stand-in for the NetEase UIKit class: the text helpers the input panels use.
package com.netease.nim.uikit.common.util.string;

import android.content.Context;

public class StringUtil {
    /** What follows an @name in the input box, so that the mention ends there. */
    public static String getAtBlank(Context context) {
        return " ";
    }

    public static String removeBlanks(String s) {
        return s == null ? null : s.replaceAll("\\s", "");
    }
}
