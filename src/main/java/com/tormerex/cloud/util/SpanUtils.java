/*
 * Sets a TextView's text with one stretch colored and another stretch replaced by a drawable
 * image, using spans on a SpannableStringBuilder.
 */
package com.tormerex.cloud.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

public class SpanUtils {
    public static void applySpans(Context context, TextView textView, String text, int imagePointStart, int ImagePointEnd, int imageResId, int start, int end, int textColor) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
//      ++改变一部分文字的颜色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(textColor);
        // Ranges are half-open: with start 2 and end 5, characters 2, 3 and 4 are colored. Indices
        // outside the text throw IndexOutOfBoundsException.
        builder.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
//++把图片加载到文字中
        ImageSpan imgspan = new ImageSpan(context, imageResId);
        SpannableStringBuilder sb = new SpannableStringBuilder("");
        // The image is drawn in place of the characters from imagePointStart up to ImagePointEnd,
        // so that range should cover placeholder text.
        builder.setSpan(imgspan, imagePointStart, ImagePointEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(sb);
        textView.setText(builder);
    }
}
