/*
 * A TextView that collapses itself to a few lines, can be toggled open, and can turn @mention runs
 * into clickable links that open a user profile. Each setText resets the line cap and arms a check
 * in onDraw. The first draw compares the laid-out line count with collapsedLines, records whether
 * toggling is possible and tells the listener. When it collapses the text, it skips that frame so
 * the new cap is laid out first.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.tormerex.cloud.bean.Sort;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.core.view.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扩展文字，点击展开
 */
public class ExpandableTextView extends TextView {
    private static int unlimitedLines = Integer.MAX_VALUE;
    private int currentMaxLines;//当前设置的最大行数
    private int collapsedLines;//折叠时的最大行数
    private int initialLines;//默认行数
    private boolean pendingMeasure = true;//是否等待绘制
    private boolean overflowing;//是否需要展开
    private boolean expanded;//是否处于展开状态
    private ExpandListener listener;//展开状态改变监听
    /**
     * Matches '@', then one or more characters other than '@', then a closing U+2000 space. Each
     * match becomes one link.
     */
    private String mentionRegex = "@[^@]+[\u2000]"; //以@开头、以U+2000空白结尾的提及文本


    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.expanded = false;
        this.collapsedLines = 3;
        // initialLines stays one above collapsedLines, so text longer than the collapsed limit
        // lays out more lines than that limit.
        this.initialLines = 4;
        this.initMaxLines();
    }

    private void initMaxLines() {
        this.currentMaxLines = this.initialLines;
        //设置显示的最大行数
        setMaxLines(this.currentMaxLines);
    }

    /**
     * 展开或者折叠
     */
    public void toggleExpanded() {
        if (this.overflowing) {
            this.currentMaxLines = this.expanded ? this.collapsedLines : unlimitedLines;
            this.expanded = !this.expanded;
            //设置显示的最大行数
            setMaxLines(this.currentMaxLines);
            if (this.listener != null) {
                this.listener.onExpandChanged(expanded);
            }
        }
    }

    /**
     * mentions must list its values in the same order as the @ runs appear in text, because the
     * n-th match opens mentions.get(n).
     */
    public void setTextWithMentions(String text, final List<String> mentions) {
        // 这里会重构Text加入点击事件
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        // 判断不为空
        if (mentions == null || mentions.isEmpty()) {
            setText(spannableString);
            return;
        }
        // 创建正则
        Pattern pattern;
        Matcher matcher;
        // 编译正则
        pattern = Pattern.compile(mentionRegex);
        // 匹配内容
        matcher = pattern.matcher(text);
        // 定义计数用
        int count = text.length();
        // 匹配结束位置
        int x;
        // 创建预存数据用
        final List<Sort> list = new ArrayList<>();

        // 最多循环 count 次
        for (int i = 0; i < count; i++) {
            // Each pass finds at most one more match, so a loop bound of text.length() covers
            // every match. Once find fails, the remaining passes do nothing.
            if (matcher.find()) {
                // 获得起始位置
                int start = matcher.start();
                // 获得结束位置
                x = matcher.end();

                final Sort s = new Sort(start, x);
                // 将数据加入list
                list.add(s);

                // 设置可点击
                spannableString.setSpan(new ColorClickableSpan(Color.parseColor("#446398"), new ColorClickableSpan.OnSpanClickListener() {
                    @Override
                    public void onSpanClick(View view) {
                        // The click handler finds the index of its own Sort in list. For text with
                        // two mentions, a click on the second gives j = 1 and opens
                        // mentions.get(1). An index past the end of mentions, or an empty entry,
                        // opens nothing.
                        for (int j = 0; j < list.size(); j++) {
                            if (s.equals(list.get(j))) {
                                if (j < mentions.size()) {
                                    LogManager.debug("list.get(x)" + mentions.get(j));
                                    if (!TextUtils.isEmpty(mentions.get(j))) {
                                        UserProfileLauncher.openUserInfo(getContext(), mentions.get(j));
                                    }
                                }
                                LogManager.debug("x      " + j);
                            }
                        }
                        LogManager.debug("clickableSpanNoUnderline");
                    }
                }), start, x, 33);
            }
        }
        setText(spannableString);
    }

    /**
     * 即将绘制时
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.pendingMeasure) {
            this.pendingMeasure = false;
            this.expanded = false;
            //行数不超过折叠行数，则全部显示
            int lineCount = this.getLineCount();
            // With the default of 3, a two-line text stays fully shown and the listener gets null.
            // A ten-line text is capped to 3 lines and the listener gets false.
            if (lineCount <= this.collapsedLines) {
                this.overflowing = false;
                if (this.listener != null) {
                    this.listener.onExpandChanged(null);
                }
                // 全部显示，不需要特殊操作，正常绘制
            } else {
                // 需要展开
                this.overflowing = true;
                //设置折叠时限定的最大行数
                setMaxLines(this.collapsedLines);
                if (this.listener != null) {
                    this.listener.onExpandChanged(false);
                }
                // 跳过本次绘制，更改后重新测量布局
                return;
            }
        }
        // 正常绘制
        super.onDraw(canvas);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Vertical scroll is pinned to 0 so capped text always shows from its first line;
        // horizontal scroll passes through unchanged.
        super.scrollTo(x, 0);
    }

    /**
     * 设置默认折叠行数量，默认为3
     */
    public void setDefaultLines(int lines) {
        this.collapsedLines = lines;
        // pendingMeasure is not re-armed here, so the overflow state is checked again only after
        // the next setText.
        this.initialLines = lines + 1;
        this.currentMaxLines = this.initialLines;
        this.expanded = false;

        setMaxLines(this.currentMaxLines);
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
     *
     * @param text 文本
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Each text set through this overload re-arms the measurement, restores the initial cap
        // and clears overflowing. As a result, toggleExpanded does nothing until the next draw.
        this.pendingMeasure = true;
        this.overflowing = false;
        this.currentMaxLines = this.initialLines;
        setMaxLines(this.currentMaxLines);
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
