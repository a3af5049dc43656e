/*
 * A ProgressBar that paints a text string over the bar in white, 9 dp text. onDraw centres the
 * text vertically and places it 10 px in from the left. setProgressBarText stores the text and
 * calls postInvalidate, so it can be called from any thread.
 */
package com.tormerex.cloud.report.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.app.AppContext;

public class TextProgressBar extends ProgressBar {
    String text = "";
    Paint paint;

    public TextProgressBar(Context context) {
        super(context);
        initPaint();

        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();

        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();

        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
    
    /**
     * Rounds to the nearest pixel. Example: 9 dp at density 1.5 gives 13.5 + 0.5, which truncates
     * to 14.
     */
    public static int dpToPx(Context ctx, float dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(dpToPx(AppContext.getInstance(), 9));
    }
    private void setDarkText(int progress) { text = String.valueOf(progress * 100 / getMax() + 100) + "%"; }

    /**
     * Integer percentage, truncated. Example: progress 1 of max 3 gives 33%. A max of 0 throws
     * ArithmeticException.
     */
    private void setText(int progress) { text = String.valueOf(progress * 100 / getMax()) + "%"; }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        // Bounds are relative to the baseline, so centerY is negative for text above it.
        this.paint.getTextBounds(this.text, 0, this.text.length(), rect);
        // Shifts the baseline so the text's visual centre sits at mid-height. Example: height 20
        // with bounds from -10 to 0 gives 10 - (-5) = 15.
        int y = (this.getHeight() / 2) - rect.centerY();
        canvas.drawText(this.text, rect.left + 10, y, this.paint);
    }

    @Override
    public synchronized void setSecondaryProgress(int secondaryProgress) {
        super.setSecondaryProgress(secondaryProgress);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }
    
    public void setProgressBarText(String text){
        this.text = text;
        postInvalidate();
    }
}
