/*
 * Turns @-mentions in text into colored clickable spans that open a user's profile. Each overload
 * runs Linkify with MENTION_PATTERN to mark every match with a URLSpan, then swaps each URLSpan
 * for a ColorClickableSpan over the same range. The span at array index i is paired with
 * mentions.get(i), so the mentions list is expected in the same order as the spans come back from
 * getSpans.
 */
package com.tormerex.cloud.module.inspection.f;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;

import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.ColorClickableSpan;

import java.util.List;
import java.util.regex.Pattern;

public class MentionSpans {

    public static final Pattern MENTION_PATTERN = Pattern.compile("@[^@]+[\u2000]");


    /**
     * Builds a new SpannableString from the plain source, so only the spans Linkify adds here are
     * converted. With two matches and a one-element mentions list, the second span gets an empty
     * id and a tap on it only logs.
     */
    public static SpannableString highlightMentions(final Context context, String source, List<String> mentions) {
        SpannableString ss = SpannableString.valueOf(source);
        Linkify.addLinks(ss, MENTION_PATTERN, "com.tormerex.cloud.at://");

        URLSpan[] urlSpans = ss.getSpans(0, ss.length(), URLSpan.class);
        for (int i = 0; i < urlSpans.length; i++) {
            URLSpan span = urlSpans[i];
            int start = ss.getSpanStart(span);
            int end = ss.getSpanEnd(span);
            LogManager.debug("urlSpan---" + span.getURL().toString() + "---start---" + start + "---end----" + end);
            // The URLSpan is removed before the clickable span is set on the same start and end,
            // so the range carries only the clickable span.
            ss.removeSpan(span);
            // 点击事件
            String userId = "";
            if (mentions != null && mentions.size() > i) {
                userId = mentions.get(i);
            }
            final String mentionName = userId;
            ColorClickableSpan clickableSpan = new ColorClickableSpan(Color.parseColor("#446398"), new ColorClickableSpan.OnSpanClickListener() {
                @Override
                public void onSpanClick(View view) {
                    LogManager.debug("click----" + span.getURL().toString());
                    if (!TextUtils.isEmpty(mentionName)) {
                        UserProfileLauncher.openUserInfo(context, mentionName);
                    }
                }
            });
            ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Works on the caller's builder in place and returns that same object. Unlike the String
     * overload, any URLSpan the builder already held is also replaced and counted in the index
     * pairing with mentions.
     */
    public static SpannableStringBuilder highlightMentions(final Context context, SpannableStringBuilder ss, List<String> mentions) {
        Linkify.addLinks(ss, MENTION_PATTERN, "com.tormerex.cloud.at://");

        URLSpan[] urlSpans = ss.getSpans(0, ss.length(), URLSpan.class);
        for (int i = 0; i < urlSpans.length; i++) {
            URLSpan span = urlSpans[i];
            int start = ss.getSpanStart(span);
            int end = ss.getSpanEnd(span);
            LogManager.debug("urlSpan---" + span.getURL().toString() + "---start---" + start + "---end----" + end);
            ss.removeSpan(span);
            // 点击事件
            String userId = "";
            if (mentions != null && mentions.size() > i) {
                userId = mentions.get(i);
            }
            final String mentionName = userId;
            ColorClickableSpan clickableSpan = new ColorClickableSpan(Color.parseColor("#446398"), new ColorClickableSpan.OnSpanClickListener() {
                @Override
                public void onSpanClick(View view) {
                    LogManager.debug("click----" + span.getURL().toString());
                    if (!TextUtils.isEmpty(mentionName)) {
                        UserProfileLauncher.openUserInfo(context, mentionName);
                    }
                }
            });
            ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

}
