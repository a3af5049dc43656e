/*
 * Runs a ClickableSpan only on a quick tap. A press on a link selects the link's text and records
 * the time, and the release fires onClick only if it comes within 500 ms. A touch that misses
 * every link clears the selection. Any event that does not land on a link is also passed to
 * LinkMovementMethod.
 */
package com.tormerex.cloud.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableLinkMovementMethod extends LinkMovementMethod {

    /**
     * One lazily created instance is shared, so lastClickTime is also shared by every TextView
     * that uses it.
     */
    private static ClickableLinkMovementMethod instance;

    private long lastClickTime;

    public static ClickableLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new ClickableLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView view, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch from view coordinates to layout coordinates: padding is removed,
            // then scroll is added, so scrolled text maps to the right line and character offset.
            x -= view.getTotalPaddingLeft();
            y -= view.getTotalPaddingTop();

            x += view.getScrollX();
            y += view.getScrollY();

            Layout layout = view.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // A release 500 ms or more after the press does nothing, so a long press does
                    // not open the link.
                    if (System.currentTimeMillis() - lastClickTime < 500) {
                        link[0].onClick(view);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // Highlights the whole link for as long as it is pressed.
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    lastClickTime = System.currentTimeMillis();
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }
        return super.onTouchEvent(view, buffer, event);
    }

}
