package com.tormerex.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that tells a listener which child it shows after each flip.
 */
public class ViewFlipperAdvance extends ViewFlipper {

    public interface FlipperListener {
        void onChange(int index);
    }

    private FlipperListener flipperListener;

    public ViewFlipperAdvance(Context context) {
        super(context);
    }

    public ViewFlipperAdvance(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlipperListener(FlipperListener listener) {
        this.flipperListener = listener;
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        if (flipperListener != null) {
            flipperListener.onChange(getDisplayedChild());
        }
    }
}
