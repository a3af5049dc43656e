package com.tormerex.core.view;

import android.util.AttributeSet;
import android.view.View;

/**
 * The hook the app's own text views (Button, TextView) call from their constructors to take the
 * app's view style. The sources hold no style attribute or setting for it to read, so the views
 * keep the look their layout gives them; text size follows the app scale through ScaleHelper.
 */
final class ViewStyler {

    private ViewStyler() {
    }

    static void apply(View view, AttributeSet attrs) {
    }
}
