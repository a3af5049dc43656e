/*
 * An image view that floats in its own window and follows the finger. Each move or release
 * repositions the window through WindowManager.updateViewLayout, keeping the point first pressed
 * under the finger. A release within 5 px of the press on both axes counts as a click.
 * attachWindow must supply the WindowManager and layout params before any drag, because
 * updatePosition uses them directly.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class DraggableImageView extends ImageView {

    private float rawX;
    private float rawY;
    private float touchOffsetX;
    private float touchOffsetY;
    private float downRawX;
    private float downRawY;
    private View.OnClickListener clickListener;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    public DraggableImageView(Context context) {
        super(context);
    }

    /**
     * Example: pressed 20 px into the view and now at raw x 300, the window's x becomes 280.
     */
    private void updatePosition() {
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void attachWindow(WindowManager wm, WindowManager.LayoutParams lp) {
        windowManager = wm;
        layoutParams = lp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect frame = new Rect();
        this.getWindowVisibleDisplayFrame(frame);

        int statusBarHeight = frame.top;
        System.out.println("statusBarHeight:" + statusBarHeight);
        rawX = event.getRawX();
        rawY = event.getRawY() - statusBarHeight; // rawY本是相对于屏幕左上角的距离，我们要减去状态栏得到相对于应用上边缘的距离
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX(); // 按下点相对于本View左上角的位置
                touchOffsetY = event.getY();
                downRawX = rawX;
                downRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                updatePosition();
                touchOffsetY = touchOffsetX = 0;
                // This method always consumes the event and never calls super, so the standard
                // View click path never runs; clicks come only from this check.
                if (Math.abs(rawX - downRawX) < 5 && Math.abs(rawY - downRawY) < 5) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }
}
