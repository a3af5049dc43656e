/*
 * Maps each numeric theme id to a color resource, a theme style and a translucent style. getTheme
 * turns a stored id back into its theme.
 */
package com.tormerex.cloud.bean;

import com.tormerex.cloud.R;

/**
 * 定制主题
 *
 */
public enum CustomTheme {
    /**
     * Ids do not follow declaration order; BLUE2 is third in the list but has id 7. That is why
     * lookups go through themeId rather than ordinal().
     */
    RED(1, R.color.defaultRed, R.style.BaseTheme_Red, R.style.BaseTheme_Red_Translucent),
    BLUE(2, R.color.defaultBlue, R.style.BaseTheme_Blue, R.style.BaseTheme_Blue_Translucent),
    BLUE2(7, R.color.defaultBlue2, R.style.BaseTheme_Blue2, R.style.BaseTheme_Blue2_Translucent),
    GREEN(3, R.color.defaultGreen, R.style.BaseTheme_Green, R.style.BaseTheme_Green_Translucent),
    PURPLE(4, R.color.defaultPurple, R.style.BaseTheme_Purple, R.style.BaseTheme_Purple_Translucent),
    YELLOW(5, R.color.defaultYellow, R.style.BaseTheme_Yellow, R.style.BaseTheme_Yellow_Translucent),
    ORANGE(6, R.color.defaultOrange, R.style.BaseTheme_Orange, R.style.BaseTheme_Orange_Translucent);

    // 主题id
    int themeId;
    // 颜色资源 id
    int colorId;
    // 主题样式资源id
    int styleId;
    // 透明主题样式资源id，若存在的话
    int translucentStyleId;

    CustomTheme(int themeId, int colorId, int styleId, int translucentStyleId) {
        this.themeId = themeId;
        this.colorId = colorId;
        this.styleId = styleId;
        this.translucentStyleId = translucentStyleId;
    }

    /**
     * Scans all seven constants in turn. An id none of them carries, such as 0, returns null, and
     * callers must handle that before using the getters.
     */
    public static CustomTheme getTheme(int themeId) {
        for (CustomTheme theme : CustomTheme.values()) {
            if (theme.themeId == themeId) {
                return theme;
            }
        }
        return null;
    }

    public int getColorId() {
        return colorId;
    }

    public int getStyleId() {
        return styleId;
    }

    public int getTranslucentStyleId() {
        return translucentStyleId;
    }
}
