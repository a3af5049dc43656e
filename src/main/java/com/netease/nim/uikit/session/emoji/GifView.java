/*
 * Plays a GIF from the app's assets in a view built on class d. loadAssets decodes the asset into
 * a GifDrawable and sets it as the image. An IOException only prints its stack trace, so the view
 * keeps its previous drawable.
 */
package com.netease.nim.uikit.session.emoji;

import android.content.Context;
import android.util.AttributeSet;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.d;

public class GifView extends d {
    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAssets(String assetPath) {
        try {
            GifDrawable gifDrawable = new GifDrawable(getContext().getAssets(), assetPath);
            setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
