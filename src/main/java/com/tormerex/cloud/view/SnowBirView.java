package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The falling flakes over the birthday greeting; they fall as SnowEntView's do, in another colour.
 */
public class SnowBirView extends SnowEntView {

    public SnowBirView(Context context) {
        super(context);
    }

    public SnowBirView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int flakeColor() {
        return Color.parseColor("#F48FB1");
    }
}
