/*
 * Draws a filled circle in one color, centered in the view, with a radius of half its shorter
 * side; setColor stores the color and asks for a redraw.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class DotView extends View{

    private Paint paint;
    private int color;

    public DotView(Context context) {
        super(context);
    }

    public DotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint is created on the first draw and reused. The color stays 0, which is fully
        // transparent, until setColor is called.
        if(paint == null){
            paint = new Paint();
        }
        paint.setColor(color);
        canvas.drawCircle(getWidth()/2,getHeight()/2,Math.min(getWidth(),getHeight())/2,paint);
    }
    public void setColor(int color){
        this.color = color;
        invalidate();
    }
}
