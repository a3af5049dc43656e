package com.tormerex.core.view.scale;

import android.util.TypedValue;
import android.widget.TextView;

import com.tormerex.cloud.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a text view's size at its own size times the app's text scale (DensityUtil). A size set
 * in code is scaled by the view itself and then recorded here through update(); a size that came
 * from the layout is scaled when the view is first attached. After the scale setting changes,
 * updateAll() rescales every attached view, and a view attached later rescales itself.
 */
public class ScaleHelper {

    private static final List<ScaleHelper> attached = new ArrayList<>();

    private final TextView view;
    /** The size in pixels before scaling. */
    private float baseSize;
    /** The scale the current size was made with; 0 until the first update. */
    private float appliedScale;

    public ScaleHelper(TextView view) {
        this.view = view;
    }

    /** Records the view's current size as made with the current scale. */
    public void update() {
        appliedScale = DensityUtil.getTextScale();
        baseSize = appliedScale > 0 ? view.getTextSize() / appliedScale : view.getTextSize();
    }

    public void attach() {
        attached.add(this);
        rescale();
    }

    public void detach() {
        attached.remove(this);
    }

    private void rescale() {
        if (appliedScale == 0) {
            // Only a layout size so far: the view scales it as it does any size set in code.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize());
        } else if (appliedScale != DensityUtil.getTextScale()) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize);
        }
    }

    /** The text scale setting has changed: every attached view takes it. */
    public static void updateAll() {
        for (ScaleHelper helper : new ArrayList<>(attached)) {
            helper.rescale();
        }
    }
}
