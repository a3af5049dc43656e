/*
 * An image view that plays an animated GIF loaded from the app's assets.
 */
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.util.AttributeSet;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifView extends GifImageView {
    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAssets(String leaf) {
        GifDrawable gif = null;
        try {
            // leaf is an asset path. On a read failure the stack trace is printed and the current
            // drawable stays in place.
            gif = new GifDrawable(getContext().getAssets(), leaf);
            setImageDrawable(gif);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
