/*
 * Extends the AppCompat radio button with the shared text scaling. Sizes set after construction
 * are multiplied by DensityUtil.getTextScale() and then reported to ScaleHelper, and the helper is
 * attached and detached along with the window.
 */
package com.tormerex.core.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.core.view.scale.ScaleHelper;

public class RadioButton extends AppCompatRadioButton {

    private ScaleHelper scaleHelper = new ScaleHelper(this);

    public RadioButton(Context context) {
        super(context);
    }

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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

    @Override
    public void setTextSize(int unit, float size) {
        // The field initializer runs after the super constructor, so sizes set during construction
        // are applied unscaled.
        if (scaleHelper != null) {
            // Example: 12 at a scale of 1.5 becomes 18 in the same unit.
            super.setTextSize(unit, size * DensityUtil.getTextScale());
            scaleHelper.update();
        } else {
            super.setTextSize(unit, size);
        }
    }
}
