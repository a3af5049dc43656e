/*
 * Small badge that draws a rounded rectangle with centred label text for a numeric status code.
 * setStatu picks the label and requests a layout; onMeasure sizes the badge to the label plus
 * fixed dp margins, and onDraw paints it. Only codes 0, 1 and 3 are drawn: code 0 uses a red
 * background with white text, and codes 1 and 3 use a yellow background with orange text.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MenuStatuView extends View {

    // 0为未授权，1为试用，3为限时免费
    public int statu = 0;
    private String statuText;
    private Paint paint;
    private float radius;
    private RectF rect = new RectF();
    private float density;
    private int backgroundColor;
    private int textColor;

    public MenuStatuView(Context context) {
        this(context, null);
    }

    public MenuStatuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuStatuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        // The corner radius and text size are set in dp by scaling with density, for example 2 dp
        // and 7 dp.
        radius = 2f * density;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(7f * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any other code draws nothing, though the view still takes its measured space.
        if (statu == 0 || statu == 1 || statu == 3) {
            backgroundColor = statu == 0 ? 0xfff74c31 : 0xfffed630;
            textColor = statu == 0 ? 0xffffffff : 0xffe26810;
            paint.setColor(backgroundColor);
            float textWidth = paint.measureText(statuText);
            rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.drawRoundRect(rect, radius, radius, paint);
            Paint.FontMetrics fm  = paint.getFontMetrics();
            paint.setColor(textColor);
            // Centres the text by subtracting half its width from the centre x, and by shifting
            // the baseline by half of (bottom + top), since top is negative in font metrics.
            canvas.drawText(statuText, rect.centerX() - textWidth / 2f, rect.centerY() - (fm.bottom + fm.top) / 2f, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureContentWidth();
        int height = measureContentHeight();

        setMeasuredDimension(resolveMeasuredSize(width, widthMeasureSpec), resolveMeasuredSize(height, heightMeasureSpec));
    }

    /**
     * Follows the parent's spec: UNSPECIFIED keeps the content size, AT_MOST caps it, and EXACTLY
     * forces it. For example, a content width of 40 with AT_MOST 30 gives 30.
     */
    public int resolveMeasuredSize(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(result, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    protected int measureContentWidth() {
        // Label width plus 4 dp of total horizontal margin, plus horizontal padding.
        return (int) (paint.measureText(statuText)+ 4 * density)+ getPaddingRight() + getPaddingLeft();
    }

    protected int measureContentHeight() {
        // A fixed 10 dp content height plus vertical padding, independent of the text size.
        return (int) (10f*density) + getPaddingTop() + getPaddingBottom();
    }

    public void setStatu(int statu) {
        this.statu = statu;
        // Codes other than 0, 1 and 3 give an empty label; requestLayout remeasures for the new
        // text width.
        statuText = statu == 0 ? "未授权" : statu == 1 ? "试用" : statu == 3 ? "限时免费" : "";
        requestLayout();
    }
}
