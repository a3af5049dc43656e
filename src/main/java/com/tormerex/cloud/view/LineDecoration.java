/*
 * Paints solid divider rectangles of one colour and a fixed pixel thickness over the children of a
 * RecyclerView. onDrawOver chooses the direction from the stored orientation. A vertical list gets
 * a line under each visible child, and a horizontal list gets a line to the right of each child.
 * Any other orientation value gets both. No space is reserved for the lines, so they are drawn on
 * top of whatever lies at those positions.
 */
package com.tormerex.cloud.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LineDecoration extends RecyclerView.ItemDecoration {
    private int dividerSize;
    private Paint paint;
    private int orientation;

    /**
     * orientation is compared with LinearLayoutManager.VERTICAL and HORIZONTAL, color is a packed
     * ARGB int, and dividerSize is the line thickness in pixels.
     */
    public LineDecoration(int orientation, int color, int dividerSize) {
        super();
        this.orientation = orientation;
        paint = new Paint();
        setColor(color);
        this.dividerSize = dividerSize;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    protected void drawVertical(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int index = 0; index < childCount; index++) {
            final View child = parent.getChildAt(index);
            // The cast relies on RecyclerView giving its children RecyclerView.LayoutParams; only
            // the right margin is read from them.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The line starts just past the child's right edge and margin, e.g. right 300, margin
            // 10 and size 2 give a strip from 310 to 312 that spans the parent's padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    protected void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just below the child's bottom margin, e.g. bottom 200, margin 8 and
            // size 1 give a strip from 208 to 209 that spans the parent's padded width.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            // This branch handles HORIZONTAL and also any unrecognised value, and only the
            // unrecognised case adds the horizontal lines too.
            if (orientation != LinearLayoutManager.HORIZONTAL) {
                drawHorizontal(c, parent);
            }
            drawVertical(c, parent);
        }
    }
}
