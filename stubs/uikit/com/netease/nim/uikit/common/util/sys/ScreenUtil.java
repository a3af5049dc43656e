// Stand-in for the NetEase UIKit class: screen size and dp conversion from the display metrics.
package com.netease.nim.uikit.common.util.sys;

import android.content.res.Resources;

public class ScreenUtil {
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    public static int dip2px(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
