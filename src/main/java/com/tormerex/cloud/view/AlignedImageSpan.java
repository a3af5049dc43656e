/*
 * Draws an image inside a line of text, either centered in the line box or pinned near its top. It
 * also rewrites the line's font metrics so the image's box sits slightly above the middle of the
 * text. getSize runs during layout and sets the metrics; draw then places the drawable inside the
 * line box that layout produced.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class AlignedImageSpan extends ImageSpan {

    /**
     * False unless the three-argument constructor sets it; false means draw centers the image
     * vertically.
     */
    private boolean alignTop;

    public AlignedImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public AlignedImageSpan(Context context, int resourceId, boolean alignTop) {
        super(context, resourceId);
        this.alignTop = alignTop;
    }



    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        int dy = 0;
        // Centered example: top 0, bottom 60 and drawable bounds bottom 40 give dy = (60 - 0 - 40)
        // / 2 + 0 = 10. The top case only leaves a 2 px gap below the line top.
        if (!alignTop) dy = (bottom - top - b.getBounds().bottom) / 2 + top;
        else dy = top + 2;
        canvas.translate(x, dy);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            //处理以下情况：
            //因设置行距情况下
            //paint.getFontMetricsInt()和 fm是不同的部分字段是不同的
            //通过paint.getFontMetricsInt()更准确一些
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int textHeight = pfm.bottom - pfm.top;
            int halfHeight = (rect.bottom - rect.top) / 2;
            int offset = textHeight / 4;
            // Example: text height 40 and image height 48 give halfHeight 24 and offset 10, so
            // ascent and top become -34 and descent and bottom become 14. That is the box -24..24
            // around the baseline, moved 10 up.
            fm.ascent =-(halfHeight + offset);
            fm.top = fm.ascent;
            fm.descent = halfHeight-offset;
            fm.bottom = fm.descent;
        }
        // The span's width is the drawable's right bound, which equals its width when the bounds
        // start at zero.
        return rect.right;
    }
}
