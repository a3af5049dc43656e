package com.tormerex.cloud.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable text in one colour, underlined only when asked. A null listener leaves the text
 * coloured but inert.
 */
public class ColorClickableSpan extends ClickableSpan {

    private final int color;
    private final boolean underline;
    private final OnSpanClickListener listener;

    public interface OnSpanClickListener {
        void onSpanClick(View widget);
    }

    public ColorClickableSpan(int color, OnSpanClickListener listener) {
        this(color, false, listener);
    }

    public ColorClickableSpan(int color, boolean underline, OnSpanClickListener listener) {
        this.color = color;
        this.underline = underline;
        this.listener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onSpanClick(widget);
        }
    }
}
