/*
 * Turns quick press-and-release pairs on a TextView into clicks. When the text is spanned, the
 * release runs the onClick of the ClickableSpan under the finger. When the text is plain, it calls
 * the abstract onTextViewClick instead. The only state shared between the down and up events is
 * lastClickTime, and a release counts only if it comes less than 500 ms after that press.
 */
package com.tormerex.cloud.module.inspection.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public abstract class SpanTouchListener implements View.OnTouchListener {

	/**
	 * Millisecond time of the last press on plain text or on a span; a press elsewhere leaves it
	 * unchanged.
	 */
	private long lastClickTime;

	public abstract void onTextViewClick(TextView tv);

	private void handleTouch(TextView tv, MotionEvent event) {

		CharSequence text = tv.getText();
		Spanned buffer = null;
		int action = event.getAction();
		if (text instanceof Spanned) {
			buffer = (Spanned) text;
		} else {
			if (action == MotionEvent.ACTION_UP) {
				// a click only counts if it follows the press quickly
				if (System.currentTimeMillis() - lastClickTime < 500) {
					onTextViewClick(tv);
				}
				return;
			}
			if (action == MotionEvent.ACTION_DOWN) {
				lastClickTime = System.currentTimeMillis();
			}
			return;
		}

		// For spanned text only presses and releases matter; moves and cancels leave the selection
		// and lastClickTime untouched.
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) return;

		int x = (int) event.getX();
		int y = (int) event.getY();

		// Converts view coordinates to layout coordinates: a touch at x=50 with 10 px total left
		// padding and scrollX 0 maps to layout x=40.
		x -= tv.getTotalPaddingLeft();
		y -= tv.getTotalPaddingTop();

		x += tv.getScrollX();
		y += tv.getScrollY();

		Layout layout = tv.getLayout();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);

		// A zero-length range at off returns the spans covering that character; when several
		// overlap, only the first is used.
		ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);

		if (spans.length != 0) {
			if (action == MotionEvent.ACTION_UP) {
				if (System.currentTimeMillis() - lastClickTime < 500) {
					// On spanned text onTextViewClick is never called, so a tap outside every span
					// only clears the selection.
					spans[0].onClick(tv);
				}
				return;
			} else if (action == MotionEvent.ACTION_DOWN) {
				if (text instanceof Spannable) {
					// While the span is pressed it is shown as a selection, which needs mutable
					// Spannable text.
					Selection.setSelection((Spannable) text, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));
				}
			}
		} else {
			if (text instanceof Spannable) {
				Selection.removeSelection((Spannable) text);
			}
			return;
		}
		// Reached only by a press on a span, so the next release is timed from that press.
		lastClickTime = System.currentTimeMillis();
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Every event on a TextView is consumed, so the view's own onTouchEvent does not run;
		// other views get false and handle the event themselves.
		if (v instanceof TextView) {
			handleTouch((TextView) v, event);
		} else {
			return false;
		}
		return true;
	}
}
