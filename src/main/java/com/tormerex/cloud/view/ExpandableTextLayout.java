/*
 * Collapses a bound TextView to a few lines and lets the caller toggle it open. bindTextView
 * registers a pre-draw listener and caps the line count. On the first draw after binding or
 * setText, onPreDraw compares the laid-out line count with collapsedLines, records whether
 * toggling is possible and tells the listener. toggleExpanded then switches between the collapsed
 * limit and no limit. bindTextView must run before setDefaultLines or setText, because both write
 * to the bound view.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 扩展文字，点击展开
 */

public class ExpandableTextLayout extends LinearLayout implements ViewTreeObserver.OnPreDrawListener {
    /**
     * Used as the expanded limit, meaning no practical cap on lines.
     */
    private static int unlimitedLines = Integer.MAX_VALUE;
    private TextView textView;
    private int currentMaxLines;//当前设置的最大行数
    private int collapsedLines;//折叠时的最大行数
    /**
     * Kept one above collapsedLines, so text longer than the collapsed limit lays out more lines
     * than that limit and is detected as overflowing.
     */
    private int initialLines;//默认行数
    private boolean pendingMeasure = true;//是否等待绘制
    private boolean overflowing;//是否需要展开
    private boolean expanded;//是否处于展开状态
    private ExpandListener listener;//展开状态改变监听

    public ExpandableTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.expanded = false;
        this.collapsedLines = 3;
        this.initialLines = 4;
    }

    /**
     * 展开或者折叠
     */
    public void toggleExpanded() {
        if (this.overflowing) {
            // With the default of 3, a collapsed view goes to unlimited lines and an expanded one
            // goes back to 3.
            this.currentMaxLines = this.expanded ? this.collapsedLines : unlimitedLines;
            this.expanded = !this.expanded;
            //设置显示的最大行数
            this.textView.setMaxLines(this.currentMaxLines);
            if (this.listener != null) {
                this.listener.onExpandChanged(expanded);
            }
        }
    }

    /**
     * 设置TextView
     */
    public void bindTextView(TextView textView) {
        this.currentMaxLines = this.initialLines;
        this.textView = textView;
        //当即将绘制时，会回调到监听中
        textView.getViewTreeObserver().addOnPreDrawListener(this);
        //设置折叠时默认的最大行数（相当于限定了tv的分隔线，根据这个做具体操作）
        this.textView.setMaxLines(this.currentMaxLines);
    }

    /**
     * 即将绘制时
     */
    @Override
    public boolean onPreDraw() {
        // Only the first pre-draw after new text does the measurement. Later frames draw
        // unchanged, so the check runs once per text.
        if (this.pendingMeasure) {
            this.pendingMeasure = false;
            this.expanded = false;
            //行数不超过折叠行数，则全部显示
            if (this.textView.getLineCount() <= this.collapsedLines) {
                this.overflowing = false;
                if (this.listener != null) {
                    this.listener.onExpandChanged(null);
                }
                // 全部显示，不需要特殊操作，正常绘制
                return true;
            }

            // 需要展开
            this.overflowing = true;
            //设置折叠时限定的最大行数
            this.textView.setMaxLines(this.collapsedLines);
            if (this.listener != null) {
                this.listener.onExpandChanged(false);
            }
            // 取消本次绘制，更改后重新测量布局
            return false;
        }

        return true;
    }

    /**
     * 设置默认折叠行数量，默认为3
     */
    public void setDefaultLines(int lines) {
        this.collapsedLines = lines;
        // The initial cap stays one line above the collapsed one; for example, 5 collapsed lines
        // give 6. pendingMeasure is not re-armed here, so overflow is checked again only after
        // setText.
        this.initialLines = lines + 1;
        this.currentMaxLines = this.initialLines;
        this.expanded = false;

        this.textView.setMaxLines(this.currentMaxLines);
    }

    /**
     * 设置展开状态改变监听
     *
     * @param l 监听
     */
    public void setOnExpandListener(ExpandListener l) {
        this.listener = l;
    }

    /**
     * 设置文本
     */
    public void setText(CharSequence text) {
        this.textView.setText(text);
        // Re-arms the measurement and clears overflowing so the next pre-draw decides afresh.
        // Until then, toggleExpanded does nothing.
        this.pendingMeasure = true;
        this.overflowing = false;
        this.currentMaxLines = this.initialLines;
        this.textView.setMaxLines(this.currentMaxLines);
    }

    public interface ExpandListener {
        /**
         * 展开状态改变监听
         *
         * @param expanded 是否展开，null:不需要折叠展开
         */
        void onExpandChanged(Boolean expanded);
    }
}
