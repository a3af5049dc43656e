// Stand-in for the NetEase UIKit class: the kit's user settings, kept in shared preferences.
package com.netease.nim.uikit.business.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nim.uikit.impl.NimUIKitImpl;

public class UserPreferences {
    private static final String EARPHONE_MODE = "earphone_mode";

    public static boolean isEarPhoneModeEnable() {
        return prefs().getBoolean(EARPHONE_MODE, false);
    }

    public static void setEarPhoneModeEnable(boolean on) {
        prefs().edit().putBoolean(EARPHONE_MODE, on).apply();
    }

    private static SharedPreferences prefs() {
        return NimUIKitImpl.getContext().getSharedPreferences("nim_uikit", Context.MODE_PRIVATE);
    }
}
