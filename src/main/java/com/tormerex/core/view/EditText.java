/*
 * Extends the AppCompat edit text with the shared text scaling and ScaleHelper lifecycle. Sizes
 * set after construction are multiplied by DensityUtil.getTextScale(), and every attach also
 * switches the cursor off and back on.
 */
package com.tormerex.core.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.core.view.scale.ScaleHelper;

public class EditText extends AppCompatEditText {

    private ScaleHelper scaleHelper = new ScaleHelper(this);

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scaleHelper.attach();
        // Switching the cursor off and back on leaves it visible after every attach to a window.
        setCursorVisible(false);
        setCursorVisible(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scaleHelper.detach();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // scaleHelper is still null during the super constructor, so the first size is applied
        // unscaled.
        if (scaleHelper != null) {
            // Example: 14 at a scale of 1.2 becomes 16.8 in the same unit.
            super.setTextSize(unit, size * DensityUtil.getTextScale());
            scaleHelper.update();
        } else {
            super.setTextSize(unit, size);
        }
    }
}
