// Stand-in for the NetEase UIKit class: puts message text into a TextView. The app ships no emoji images, so emoji
// keys stay as text; a conversation that mentions the user gets a red "[有人@我]" in front of its preview.
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class MoonUtil {
    private static final String AT_ME = "[有人@我]";

    public static void identifyFaceExpression(Context context, TextView textView, String value, int align) {
        textView.setText(value);
    }

    public static void identifyFaceExpression(Context context, TextView textView, String value, int align, boolean isAtMe) {
        textView.setText(value);
    }

    /** atStatus: 0 when nobody mentioned the user, else the kind of mention. */
    public static void identifyFaceExpressionAndTags(Context context, TextView textView, String value, int align, float scale, int atStatus) {
        if (atStatus == 0) {
            textView.setText(value);
            return;
        }
        SpannableString s = new SpannableString(AT_ME + (value == null ? "" : value));
        s.setSpan(new ForegroundColorSpan(Color.RED), 0, AT_ME.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(s);
    }

    public static void replaceEmoticons(Context context, Editable editable, int start, int count) {
    }
}
