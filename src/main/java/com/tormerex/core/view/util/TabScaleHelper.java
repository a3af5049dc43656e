package com.tormerex.core.view.util;

import com.google.android.material.tabs.ScaleTabLayout;
import com.tormerex.cloud.util.DensityUtil;

/**
 * Keeps a tab layout's tab text at the size last given to it (in sp) times the app's text scale,
 * applied when the layout is attached. A layout whose tab text size was never set keeps its own.
 */
public class TabScaleHelper {

    private final ScaleTabLayout layout;
    private float baseSp;
    private float appliedScale;
    private boolean applying;

    public TabScaleHelper(ScaleTabLayout layout) {
        this.layout = layout;
    }

    public void setScale(float sp) {
        if (!applying) {
            baseSp = sp;
            appliedScale = 0;
            if (layout.isAttachedToWindow()) {
                attach();
            }
        }
    }

    public void attach() {
        float scale = DensityUtil.getTextScale();
        if (baseSp > 0 && scale != appliedScale) {
            appliedScale = scale;
            applying = true;
            layout.setTabTextSize(baseSp * scale);
            applying = false;
        }
    }

    public void detach() {
    }
}
