package com.tormerex.cloud.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.tormerex.core.app.BaseApplication;

/**
 * Dp to pixel conversion, screen metrics, and the app's text scale setting: one of a few named
 * levels, chosen in the system settings, stored, and applied by the app's own text views.
 */
public class DensityUtil {

    private static final String PREFS = "text_scale";
    private static final String KEY_INDEX = "scale_index";
    private static final String[] SCALE_NAMES = {"小", "标准", "大", "特大"};
    private static final float[] SCALES = {0.875f, 1.0f, 1.125f, 1.25f};
    private static final int DEFAULT_INDEX = 1;

    private static int currentIndex = DEFAULT_INDEX;

    private final int index;

    private DensityUtil(int index) {
        this.index = index;
    }

    // ---- conversions ----

    public static float dp(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp(context, dp) + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(float dp, Context context) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(float dp, Context context) {
        return dip2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /** The display's density, e.g. 3 on a 480 dpi screen. */
    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static float getScale() {
        return getDensity();
    }

    public static float getScaledDensity() {
        return Resources.getSystem().getDisplayMetrics().scaledDensity;
    }

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    // ---- text scale setting ----

    /** Reads the stored text scale level. */
    public static void init() {
        int stored = prefs().getInt(KEY_INDEX, DEFAULT_INDEX);
        currentIndex = stored >= 0 && stored < SCALES.length ? stored : DEFAULT_INDEX;
    }

    /** The factor the app's text views multiply their sizes by. */
    public static float getTextScale() {
        return SCALES[currentIndex];
    }

    public static float getFontScale() {
        return getTextScale();
    }

    public static int getCurrentScale() {
        return currentIndex;
    }

    public static String[] getScaleNames() {
        return SCALE_NAMES.clone();
    }

    public static DensityUtil getByScale(int index) {
        return new DensityUtil(index >= 0 && index < SCALES.length ? index : DEFAULT_INDEX);
    }

    public String getScaleName() {
        return SCALE_NAMES[index];
    }

    public int getCurrentIndex() {
        return index;
    }

    /** Makes this level the current one and stores it. */
    public void apply() {
        currentIndex = index;
        prefs().edit().putInt(KEY_INDEX, index).apply();
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
