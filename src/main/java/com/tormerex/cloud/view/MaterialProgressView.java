/*
 * ImageView that shows a looping circular progress ring in a single colour, white by default. The
 * drawable's intrinsic size is derived from its ring geometry so that wrap_content fits the ring.
 * Attach, detach and visibility changes start or stop the animation, so it runs only while the
 * view is attached and visible.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

public class MaterialProgressView extends AppCompatImageView {
	private CircularProgressDrawable progressDrawable;
	private boolean attached;
	private int lastVisibility = View.GONE;

    public MaterialProgressView(Context context) {
        this(context, null);
    }


    public MaterialProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

    public MaterialProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		progressDrawable = new CircularProgressDrawable(context) {
            @Override
            public int getIntrinsicHeight() {
                // For example, a center radius of 7.5 and a stroke width of 2.5 give 7.5*2 + 2.5*2
                // = 20 px each way.
                return (int) (getCenterRadius() * 2 + getStrokeWidth() * 2);
            }

            @Override
            public int getIntrinsicWidth() {
                return getIntrinsicHeight();
            }
        };
		progressDrawable.setColorSchemeColors(new int[] { 0xFFFFFFFF });
		progressDrawable.setStyle(CircularProgressDrawable.DEFAULT);
		progressDrawable.setAlpha(0xFF);
		setImageDrawable(progressDrawable);
	}

    public void setProgressStyle(int progressStyle){
        // Clearing the image first makes the ImageView take the restyled drawable as new and pick
        // up its changed intrinsic size.
        setImageDrawable(null);
        progressDrawable.setStyle(progressStyle);
        setImageDrawable(progressDrawable);
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		attached=true;
		// Restarts the animation on reattach only when the view is visible; the stop before the
		// start resets a ring that was already running.
		if(progressDrawable != null && getVisibility() == View.VISIBLE){
			progressDrawable.stop();
			progressDrawable.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if(progressDrawable != null) progressDrawable.stop();
		attached=false;
		super.onDetachedFromWindow();
	}

	public void setColorSchemeColors(int color) {
		progressDrawable.setColorSchemeColors(new int[] { color });
	}

	@Override
	public void setVisibility(int v) {
		// Only real changes toggle the animation, and while the view is detached a change to
		// visible does not start it; onAttachedToWindow starts it later.
		boolean needToggleAnimation = lastVisibility != v;
		super.setVisibility(v);
		if (progressDrawable != null && needToggleAnimation) {
			if (v == View.GONE || v == View.INVISIBLE) {
				progressDrawable.stop();
			} else {
				progressDrawable.stop();
				if(attached){
					progressDrawable.start();
				}
				
			}
		}
		lastVisibility = v;
	}

}
