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
 * head bar's icon buttons do: it is shown, hidden and tapped as the one ImageView its screen's code knows. A button
 * whose code selects it for its other state (pause/play) reads android:textOn while selected. A button whose code sets
 * its picture (a grid's add tile, a player's play/pause/retry) is given its word by setText.
 */
public class WordImageView extends ImageView {
    // in the order of their ids, as obtainStyledAttributes reads them
    private static final int[] WORD_ATTRS = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.textOn, android.R.attr.text};
    private final CharSequence selectedText;
    private final StaticLayout selectedWord;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final int gap;
    private CharSequence text;
    private StaticLayout word;

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, WORD_ATTRS);
        paint.setTextSize(a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics())));
        paint.setColor(a.getColor(1, 0xFF333333));
        text = a.getText(3) == null ? "" : a.getText(3);
        selectedText = a.getText(2) == null ? text : a.getText(2);
        a.recycle();
        word = new StaticLayout(text, paint, (int) Math.ceil(Layout.getDesiredWidth(text, paint)), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        selectedWord = new StaticLayout(selectedText, paint, (int) Math.ceil(Layout.getDesiredWidth(selectedText, paint)), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        gap = Math.round(2 * getResources().getDisplayMetrics().density);
        // the word's room right of the icon
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + gap + Math.max(word.getWidth(), selectedWord.getWidth()), getPaddingBottom());
    }

    /** Reads text (while not selected) in place of its word, with room for it right of its icon. */
    public void setText(CharSequence text) {
        int room = Math.max(word.getWidth(), selectedWord.getWidth());
        this.text = text;
        word = new StaticLayout(text, paint, (int) Math.ceil(Layout.getDesiredWidth(text, paint)), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() - room + Math.max(word.getWidth(), selectedWord.getWidth()), getPaddingBottom());
    }

    public CharSequence getText() {
        return isSelected() ? selectedText : text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        StaticLayout shown = isSelected() ? selectedWord : word;
        canvas.translate(getWidth() - getPaddingRight() + gap, (getHeight() - shown.getHeight()) / 2f);
        shown.draw(canvas);
        canvas.restore();
    }
}
