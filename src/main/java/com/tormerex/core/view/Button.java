/*
 * Extends the AppCompat button so its text size follows the app's text scale. Every size set after
 * construction is multiplied by DensityUtil.getTextScale() and then reported to a ScaleHelper,
 * which is attached and detached along with the window. ViewStyler is applied from each
 * constructor with the layout attributes, or with null when the view is built in code.
 */
package com.tormerex.core.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.core.view.scale.ScaleHelper;

public class Button extends AppCompatButton {

    private ScaleHelper scaleHelper = new ScaleHelper(this);

    public Button(Context context) {
        super(context);
        ViewStyler.apply(this, null);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewStyler.apply(this, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewStyler.apply(this, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The helper's attach and detach are paired with the window lifecycle.
        scaleHelper.attach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scaleHelper.detach();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // scaleHelper is still null while the super constructor sets the initial size
        if (scaleHelper != null) {
            // The size passed in is unscaled: 14 with a scale of 1.2 becomes 16.8 in the same
            // unit.
            super.setTextSize(unit, size * DensityUtil.getTextScale());
            scaleHelper.update();
        } else {
            // The initial size from the super constructor is applied unscaled.
            super.setTextSize(unit, size);
        }
    }
}
