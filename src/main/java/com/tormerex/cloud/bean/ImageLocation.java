/*
 * Records where an ImageView sits in the window and what size its drawable fills inside it, so
 * other code can start from that position. The view constructor reads the window location and
 * size, then calls initImage with the drawable bounds. isValid reports whether usable image sizes
 * were found.
 */
package com.tormerex.cloud.bean;

import android.graphics.Rect;
import android.widget.ImageView;

import java.io.Serializable;

public class ImageLocation implements Serializable {
    private float centerX;// view中心点坐标X
    private float centerY;// view中心点坐标Y
    private float viewWidth;// view宽度
    private float viewHeight;// view高度
    private float imageWidth;// 图片宽度
    private float imageHeight;// 图片高度
    private boolean valid;

    public ImageLocation(float centerX, float centerY, float width, float height) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * 根据图片View获取图片位置信息
     *
     * @param view
     */
    public ImageLocation(final ImageView view) {
        // The view is disabled here and enabled again by a runnable posted 1000 ms later.
        view.setEnabled(false);
        // 获取imageView的在整个窗口中的坐标
        int[] location = new int[2];
        view.getLocationInWindow(location);
        imageWidth = viewWidth = view.getWidth();
        imageHeight = viewHeight = view.getHeight();
        // Center is the window offset plus half the size, cut to a whole number: left 40, width
        // 100 gives 90.
        centerX = (int) (location[0] + viewWidth / 2f);
        centerY = (int) (location[1] + viewHeight / 2f);
        // Without a drawable, valid stays false, so isValid returns false.
        if (view.getDrawable() == null) {
            valid = false;
        } else {
            Rect rect = view.getDrawable().copyBounds();
            initImage(rect.width(), rect.height());
        }

        int delay = 1000;
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, delay);
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public float getImageWidth() {
        return imageWidth;
    }

    public float getViewHeight() {
        return viewHeight;
    }

    public float getViewWidth() {
        return viewWidth;
    }

    /**
     * 根据图片宽度和高度计算实际图片宽度和高度
     *
     * @param Width
     * @param Height
     */
    public void initImage(float Width, float Height) {
        // Scales the drawable's aspect ratio so that it covers the view: one side equals the view
        // side and the other is at least as long. Drawable 200x100 in a 300x300 view: ratio 2 > 1,
        // so the result is 600x300. Drawable 100x200 gives 300x600.
        if ((Width / Height) > (viewWidth / viewHeight)) {
            imageWidth = (Width / Height) * viewHeight;
            imageHeight = viewHeight;
        } else {
            imageWidth = viewWidth;
            imageHeight = viewWidth / (Width / Height);
        }
        valid = true;
    }

    public boolean isValid() {
        // Needs positive sizes as well as the flag set by initImage.
        return imageWidth > 0 && imageHeight > 0 && valid;
    }
}
