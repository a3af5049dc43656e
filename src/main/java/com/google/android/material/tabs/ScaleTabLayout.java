/*
 * Extends the material TabLayout from inside its package, reading and writing the inherited
 * tabTextSize field, and hands text-size scaling to a TabScaleHelper that is attached and detached
 * with the window. setTabTextSize takes sp, stores the pixel size, passes the sp value to the
 * helper and asks for a new layout.
 */
package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;

import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.core.view.util.TabScaleHelper;

/**
 * 支持切换时文字大小缩放的TabLayout
 */
public class ScaleTabLayout extends TabLayout {

    private TabScaleHelper scaleHelper;

    public ScaleTabLayout(Context context) {
        super(context);
        scaleHelper = new TabScaleHelper(this);
    }

    /**
     * Returns the stored pixel size, not the sp value given to setTabTextSize.
     */
    public float getTabTextSize() {
        return tabTextSize;
    }

    public ScaleTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleHelper = new TabScaleHelper(this);
    }

    public ScaleTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleHelper = new TabScaleHelper(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scaleHelper.attach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scaleHelper.detach();
    }

    public void setTabTextSize(float sp) {
        // The sp value is multiplied by the density before it is stored, so 14 at density 3.0
        // stores 42.
        tabTextSize = sp * DensityUtil.getDensity();
        if (scaleHelper != null)
            scaleHelper.setScale(sp);
        requestLayout();
    }
}
