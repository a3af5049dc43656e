/*
 * Draws a white outlined frame that the user drags sideways across the view, and turns its
 * position into a frame index. A press that starts inside the frame is tracked. Each later event
 * moves the frame by the x change since the previous event, clamped to the view. moveBy tells the
 * listener the new index only when it differs from the stored one.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DragFrameView extends View implements View.OnTouchListener{
    private int frameCount = 10;
    private Paint paint;
    private float offset;
    private float frameWidth;
    private float strokeWidth;
    private float lastTouchX;
    private FrameChangedListener listener;
    private int frameIndex;

    public DragFrameView(Context context) {
        this(context, null);
    }

    public DragFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The frame is 57 dp wide and the stroke is 1.5 dp, both converted to pixels.
        frameWidth = 57*density;
        strokeWidth = density*1.5f;
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        setOnTouchListener(this);
    }

    private void moveBy(float dx){
        offset += dx;
        if(offset < 0){
            offset = 0;
        } else {
            float maxOffset = getWidth() - frameWidth;
            if(offset > maxOffset){
                offset = maxOffset;
            }
        }
        // The index comes from the frame's center. With a 570 px view, a 57 px frame and 10
        // frames, offset 0 gives 28.5*10/570 = 0.5, which truncates to 0. The largest offset, 513,
        // gives 9.5, which truncates to 9.
        int frame = (int) ((offset + frameWidth/2) * frameCount / getWidth());
        if(frame != frameIndex){
            if(listener != null)
                listener.onFrameChanged(frame);
            frameIndex = frame;
        }
        invalidate();
    }

    public int getFrame(){
        return frameIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole outline inside both the frame and the view.
        canvas.drawRect(offset+strokeWidth/2, 0 + strokeWidth/2, offset+frameWidth-strokeWidth/2, getHeight()-strokeWidth/2, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            lastTouchX = event.getX();
            // A press outside the frame returns false, which leaves the gesture to the view's own
            // touch handling.
            if(lastTouchX < offset || lastTouchX > offset+frameWidth){
                return false; //若点击位置不在指示器上，则不处理
            }
        } else {
            moveBy(event.getX() - lastTouchX);
            lastTouchX = event.getX();
        }
        return true;
    }

    public void setFrameCount(int frameCount){
        this.frameCount = frameCount;
    }

    public void setOnFrameChanedListener(FrameChangedListener l){
        this.listener = l;
    }

    public interface FrameChangedListener {
        void onFrameChanged(int newFrame);
    }
}
