package com.tormerex.cloud.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An icon button that reads its word (android:text, android:textColor, android:textSize) right of its icon, as the
 * head bar's icon buttons do: it is shown, hidden and tapped as the one ImageView its screen's code knows.
 */
public class WordImageView extends ImageView {
    private static final int[] WORD_ATTRS = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text};
    private final CharSequence text;
    private final StaticLayout word;
    private final int gap;

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, WORD_ATTRS);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics())));
        paint.setColor(a.getColor(1, 0xFF333333));
        text = a.getText(2) == null ? "" : a.getText(2);
        a.recycle();
        word = new StaticLayout(text, paint, (int) Math.ceil(Layout.getDesiredWidth(text, paint)), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        gap = Math.round(2 * getResources().getDisplayMetrics().density);
        // the word's room right of the icon
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + gap + word.getWidth(), getPaddingBottom());
    }

    public CharSequence getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(getWidth() - getPaddingRight() + gap, (getHeight() - word.getHeight()) / 2f);
        word.draw(canvas);
        canvas.restore();
    }
}
