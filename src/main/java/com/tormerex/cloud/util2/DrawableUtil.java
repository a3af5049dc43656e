package com.tormerex.cloud.util2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * 图片帮助类
 */

public class DrawableUtil {

    public static void setTopDrawable(Context context,int iconRes, TextView tv) {
        Drawable drawable = context.getResources().getDrawable(iconRes);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }
}
