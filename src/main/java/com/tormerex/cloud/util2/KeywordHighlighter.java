package com.tormerex.cloud.util2;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * Colours every occurrence of the keywords in a text; several keywords are separated by "|".
 */
public class KeywordHighlighter {

    public static SpannableString highlight(int color, String text, String keyword) {
        SpannableString result = new SpannableString(text == null ? "" : text);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return result;
        }
        for (String word : keyword.split("\\|")) {
            if (word.isEmpty()) {
                continue;
            }
            int from = text.indexOf(word);
            while (from >= 0) {
                result.setSpan(new ForegroundColorSpan(color), from, from + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = text.indexOf(word, from + word.length());
            }
        }
        return result;
    }
}
