package com.tormerex.core.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tormerex.core.chart.render.Axis;
import com.tormerex.core.chart.render.ChartRenderer;
import com.tormerex.core.chart.render.DrawStage;
import com.tormerex.core.chart.render.RenderData;

/**
 * Base of all charts: holds the data (adapter) and the style, lays the data out again whenever
 * either changes or the size changes (onDataSet), then animates from the old layout to the new one
 * (onAnimate, 0..1) and draws inside the padded content rect (drawChart). A draw listener is called
 * at each DrawStage.
 */
public abstract class BaseChart<D extends BaseChartData, S extends BaseChartStyle> extends View implements RenderData {

    /** Draws the text of one point. */
    public interface PointLabelRenderer {
        void drawLabel(Canvas canvas, ChartPoint label);
    }

    protected S style;
    protected D adapter;
    /** Appended to values shown as text (e.g. "%"). */
    protected String valueSuffix = "";
    private final RectF contentRect = new RectF();
    private final float density;
    private ValueAnimator animator;
    private float animatorValue = 1;
    private ChartRenderer drawListener;

    public BaseChart(Context context) {
        this(context, null);
    }

    public BaseChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setAdapter(D adapter) {
        if (this.adapter != null) {
            this.adapter.unregister(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.register(this);
        }
        onDataChanged();
    }

    public D getAdapter() {
        return adapter;
    }

    public void setStyle(S style) {
        this.style = style;
        onDataChanged();
    }

    @Override
    public S getStyle() {
        return style;
    }

    public void setValueAppendMsg(String suffix) {
        valueSuffix = suffix == null ? "" : suffix;
        invalidate();
    }

    /** Called at each DrawStage with this chart. */
    public void setDrawListener(ChartRenderer<?> listener) {
        this.drawListener = listener;
        invalidate();
    }

    /** Animation progress, 0..1; 1 when the layout has settled. */
    public float getAnimatorValue() {
        return animatorValue;
    }

    public float toPixels(float dp) {
        return dp * density;
    }

    /** The view less the style's padding. */
    protected RectF getContentRect() {
        return contentRect;
    }

    /** Lays the data out again (when both data and style are there) and animates to it. */
    void onDataChanged() {
        if (adapter == null || style == null) {
            return;
        }
        updateContentRect(getWidth(), getHeight());
        onDataSet(contentRect, adapter);
        startAnimation();
        invalidate();
    }

    private void updateContentRect(int width, int height) {
        contentRect.set(getPaddingLeft() + toPixels(style.getPaddingLeft()),
                getPaddingTop() + toPixels(style.getPaddingTop()),
                width - getPaddingRight() - toPixels(style.getPaddingRight()),
                height - getPaddingBottom() - toPixels(style.getPaddingBottom()));
    }

    private void startAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatorValue = (Float) animation.getAnimatedValue();
                onAnimate(animatorValue);
                invalidate();
            }
        });
        animatorValue = 0;
        onAnimate(0);
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        onDataChanged();
    }

    /** Lays out the data in the content rect (the subclasses compute their shapes here). */
    protected void onDataSet(RectF contentRect, D data) {
    }

    /** Moves the shapes ratio (0..1) of the way from the old layout to the new one. */
    protected void onAnimate(float ratio) {
    }

    protected abstract void drawChart(Canvas canvas, RectF contentRect);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || style == null) {
            return;
        }
        notifyDrawStage(canvas, DrawStage.START);
        drawChart(canvas, contentRect);
        notifyDrawStage(canvas, DrawStage.AFTER_DATA);
        notifyDrawStage(canvas, DrawStage.AFTER_ALL);
    }

    @SuppressWarnings("unchecked")
    protected void notifyDrawStage(Canvas canvas, DrawStage stage) {
        if (drawListener != null) {
            drawListener.draw(canvas, this, stage);
        }
    }

    /** A horizontal line across the plot area at the value. */
    public void drawGuideLine(Canvas canvas, float value, Paint paint) {
        float y = valueToY(value);
        RectF rect = getCenterRect();
        if (y >= rect.top && y <= rect.bottom) {
            canvas.drawLine(rect.left, y, rect.right, y, paint);
        }
    }

    // RenderData, for charts without axes: no selection, no drag, the plot is the content rect.

    @Override
    public int getSelectPosition() {
        return -1;
    }

    @Override
    public Axis getSelectPositionAxis() {
        return null;
    }

    @Override
    public float getValue(int groupIndex, int position) {
        return 0;
    }

    @Override
    public float valueToY(float value) {
        return contentRect.bottom;
    }

    @Override
    public float getDragDistance() {
        return 0;
    }

    @Override
    public RectF getCenterRect() {
        return contentRect;
    }
}
