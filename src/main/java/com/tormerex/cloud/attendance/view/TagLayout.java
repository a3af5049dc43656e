/*
 * A flow layout of single-line white text tags on colored rounded backgrounds. Padding, spacing,
 * corner radius and height are given in dp and stored in pixels at the screen density. addTag
 * takes a TextView from recycledTags when one is there, otherwise it builds one with a TagDrawable
 * background; then it sets the size, text and fill color and adds it. recycleTags moves all
 * children into that pool so a rebuild reuses views.
 */
package com.tormerex.cloud.attendance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签组件
 */
public class TagLayout extends FlowLayout {

    private float density;

    public TagLayout(Context context) {
        super(context);
        initDensity(context);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDensity(context);
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDensity(context);
    }

    private void initDensity(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Holds TextViews taken out by recycleTags until addTag reuses them.
     */
    private List<TextView> recycledTags = new ArrayList<>(); //回收的标签

    /**
     * 回收所有标签
     */
    public void recycleTags() {
        // Casts each child to TextView, so only views added by addTag may be children here.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            recycledTags.add((TextView) getChildAt(i));
        }
        removeAllViews();
    }

    private int cornerRadius;
    private int tagHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    /**
     * 设置标签的内边距（单位 dp）
     */
    public void setTagPadding(float left, float top, float right, float bottom) {
        paddingLeft = (int) (density * left);
        paddingTop = (int) (density * top);
        paddingRight = (int) (density * right);
        paddingBottom = (int) (density * bottom);
    }

    @Override
    public void setScaledSize(int hSpace, int vSpace) {
        super.setScaledSize((int) (hSpace * density), (int) (vSpace * density));
    }

    /**
     * 添加标签
     *
     * @param color    填充色
     * @param text     文本内容
     * @param unit     文本尺寸单位
     * @param textSize 文本尺寸
     */
    public void addTag(int color, String text, int unit, float textSize) {
        TextView tag;
        TagDrawable drawable;

        // A reused tag keeps the padding, ellipsis and corner radius it got when it was built;
        // only its size, text and color change.
        if (recycledTags.size() > 0) {
            tag = recycledTags.remove(0);
            drawable = (TagDrawable) tag.getBackground();
        } else {
            tag = new TextView(getContext());
            tag.setTextColor(0xffffffff);
            tag.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            tag.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            tag.setSingleLine(true);
            tag.setGravity(Gravity.BOTTOM);
            // The corner radius is read when the tag is built, so setTagCorner and setTagPadding
            // must come before the first addTag to take effect.
            drawable = new TagDrawable(cornerRadius);
            tag.setBackgroundDrawable(drawable);
        }

        tag.setTextSize(unit, textSize);

        tag.setText(text);
        drawable.setFillColor(color);
        LogUtil.log("tagHeight----------------"+tagHeight);
        // tagHeight stays WRAP_CONTENT unless setTagHeight has been called.
        addView(tag, new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tagHeight));
    }

    /**
     * 标签填充背景
     */
    private class TagDrawable extends Drawable {

        Paint fillPaint = new Paint();

        public TagDrawable(int cornerRadius) {
            fillPaint.setAntiAlias(true);

            bounds = new RectF();
            radius = cornerRadius;
        }

        public void setFillColor(int color) {
            fillPaint.setColor(color);
            invalidateSelf();
        }

        @Override
        public void setAlpha(@IntRange(from = 0, to = 255) int i) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because the rounded corners leave transparent pixels.
            return PixelFormat.TRANSLUCENT;
        }

        RectF bounds;
        int radius;

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect rect = getBounds();
            // Copies the integer bounds into a RectF that is reused on every draw.
            bounds.set(rect.left, rect.top, rect.right, rect.bottom);
            canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        }

    }

    /**
     * Converts dp to whole pixels, e.g. 4 at density 2.5 gives 10.
     */
    public void setTagCorner(int radius) {
        this.cornerRadius = (int) (radius * density);
    }

    public void setTagHeight(int height) {
        this.tagHeight = (int) (height * density);
    }

}
