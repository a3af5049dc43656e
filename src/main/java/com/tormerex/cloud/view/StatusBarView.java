/*
 * A view that takes the height of the system status bar and can paint a soft shadow that fades
 * from top to bottom. Every constructor reaches init, which reads the platform status_bar_height
 * dimension and falls back to 25 dp. init then sets the view's own layout height and builds the
 * gradient shader. The shadow is painted only after setDrawEnabled(true).
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * 通知栏占位的View
 */
public class StatusBarView extends View {

    // 状态栏高度的资源名称
    private final String STATUS_BAR_HEIGHT_RES_NAME = "status_bar_height";
    // 阴影的画笔
    private Paint paint;
    // 阴影的矩形区域
    private RectF rect;
    // 阴影的绘制颜色渐变器
    private LinearGradient gradient;
    //状态栏的高度
    private int statusBarHeight;
    //是否支持绘制
    private boolean drawEnabled;

    /**
     * The one- and two-argument constructors chain down to the three-argument one, so init runs
     * once whichever is used.
     */
    public StatusBarView(Context context) {
        this(context, null);
    }

    public StatusBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        rect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        try {
            //从系统资源读取状态栏高度
            int id = getResources().getIdentifier(STATUS_BAR_HEIGHT_RES_NAME, "dimen", "android");
            // If the dimension is not found, getIdentifier returns 0 and this lookup throws, which
            // the catch absorbs so the fallback below applies.
            statusBarHeight = getResources().getDimensionPixelSize(id);
        } catch (Exception e) {
            // 读取失败时在下面按像素密度计算
        } finally {
            //如果获取错误，则使用设备像素密度计算状态栏高度
            if (statusBarHeight <= 0) {
                // The fallback is 25 dp converted to pixels, e.g. density 3.0 gives 75 px.
                float density = getResources().getDisplayMetrics().density;
                statusBarHeight = (int) (density * 25);
            }
            //更改高度
            ViewGroup.LayoutParams params = getLayoutParams();
            // With no layout params yet, new ones are created with full width; existing params
            // keep their width and only get the new height.
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            } else {
                params.height = statusBarHeight;
            }
            setLayoutParams(params);
            // Shades from black at alpha 0x40 at the top to transparent at statusBarHeight; MIRROR
            // tiling repeats the gradient reversed if the view is ever taller than that.
            gradient = new LinearGradient(0, 0, 0, statusBarHeight, 0x40000000, 0x00000000, Shader.TileMode.MIRROR);
            paint.setShader(gradient);
        }
    }

    /**
     * 设置是否绘制阴影
     */
    public void setDrawEnabled(boolean drawEnabled) {
        // No invalidate is called here, so the change shows on the next redraw.
        this.drawEnabled = drawEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawEnabled) {
            //绘制阴影
            rect.set(0, 0, getWidth(), getHeight());
            // The rectangle is reset to the current view size on each draw, so the shadow follows
            // any later size change.
            canvas.drawRect(rect, paint);
        }
    }

}
