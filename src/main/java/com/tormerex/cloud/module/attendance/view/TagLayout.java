/*
 * Lays out coloured rounded label chips in a WrapLayout, each a single-line white TextView with a
 * RoundRectDrawable background. Setter sizes are in dp and are converted with density when set.
 * Padding and corner are applied only when a chip is created, so setTagPadding and setTagCorner
 * must come before the first addTag, and pooled chips keep their old values. recycleViews moves
 * all children into a pool, and addTag takes pooled chips before creating new ones.
 */
package com.tormerex.cloud.module.attendance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.view.WrapLayout;

import java.util.ArrayList;
import java.util.List;

public class TagLayout extends WrapLayout {

    /**
     * Chip height in pixels; it stays WRAP_CONTENT until setTagHeight gives a fixed size.
     */
    private int tagHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    private float density;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    private int tagCorner;

    /**
     * Pool of removed chips. recycleViews casts every child to TextView, so only chips from addTag
     * should be added to this layout.
     */
    private List<TextView> recycledViews = new ArrayList<>();

    public TagLayout(final Context context) {
        super(context);
        initDensity(context);
    }

    public TagLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initDensity(context);
    }

    public TagLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDensity(context);
    }

    private void initDensity(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * <b>功能描述：</b>清空viewgroup
     */
    public void recycleViews() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child is appended in order and addTag takes index 0, so the chips are reused in
            // their previous order.
            recycledViews.add((TextView) getChildAt(i));
        }
        removeAllViews();
    }

    /**
     * <p>
     * 设置tag内边距，单位为 dp
     * </p>
     */
    public void setTagPadding(float left, float top, float right, float bottom) {
        paddingLeft = (int) (left * density);
        paddingTop = (int) (top * density);
        paddingRight = (int) (right * density);
        paddingBottom = (int) (bottom * density);
    }

    @Override
    public void setSpacing(int horizontalSpace, int verticalSpace) {
        // Both spacings are taken in dp and converted before they reach WrapLayout.
        super.setSpacing((int) (horizontalSpace * density), (int) (verticalSpace * density));
    }

    /**
     * <p>
     * 添加tag
     * </p>
     */
    public void addTag(int color, String text, int unit, float textSize) {
        TextView childView;
        RoundRectDrawable drawable;
        if (recycledViews.size() > 0) {
            childView = recycledViews.remove(0);
            // The cast relies on every pooled chip having been built below with a
            // RoundRectDrawable background.
            drawable = (RoundRectDrawable) childView.getBackground();
        } else {
            childView = new com.tormerex.core.view.TextView(getContext());
            childView.setTextColor(0xffffffff);
            childView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            // Long text stays on one line with an ellipsis in the middle.
            childView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            childView.setSingleLine(true);
            childView.setGravity(Gravity.BOTTOM);
            drawable = new RoundRectDrawable(tagCorner);
            childView.setBackgroundDrawable(drawable);
        }
        // Size, text and color are set on every call because a reused chip still holds the values
        // from its last use.
        childView.setTextSize(unit, textSize);
        childView.setText(text);
        drawable.setFillColor(color);
        LogManager.debug("tagHeight----------------"+tagHeight);
        addView(childView, new WrapLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tagHeight));
    }

    public void setTagCorner(int corner) {
        tagCorner = (int) (corner * density);
    }

    /**
     * <b>功能描述：</b>设置tag高度，单位为 dp
     */
    public void setTagHeight(int height) {
        tagHeight = (int) (height * density);
    }

    /**
     * Fills its bounds with one rounded rectangle in a single color. Alpha and color filter are
     * ignored, and it reports TRANSLUCENT because the corners leave pixels uncovered.
     */
    private class RoundRectDrawable extends Drawable {
        int corner;
        Paint paint;
        RectF rect;

        public RoundRectDrawable(int corner) {
            paint = new Paint();
            paint.setAntiAlias(true);
            rect = new RectF();
            this.corner = corner;
        }

        public void setFillColor(int color) {
            paint.setColor(color);
            // Redraws the chip when a reused chip gets a new color.
            invalidateSelf();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect bounds = getBounds();
            rect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
            canvas.drawRoundRect(rect, corner, corner, paint);
        }

        @Override
        public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
