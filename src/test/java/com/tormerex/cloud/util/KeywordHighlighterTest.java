package com.tormerex.cloud.util;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.tormerex.cloud.util2.KeywordHighlighter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Exam marking colours each "|"-separated keyword wherever the answer contains it. */
@RunWith(RobolectricTestRunner.class)
public class KeywordHighlighterTest {

    @Test
    public void everyKeywordEveryPlace() {
        SpannableString s = KeywordHighlighter.highlight(0xffff0000, "洗手 消毒 再洗手", "洗手|消毒|冷藏");
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        assertEquals(3, spans.length);
        int[] starts = new int[spans.length];
        for (int i = 0; i < spans.length; i++) starts[i] = s.getSpanStart(spans[i]);
        java.util.Arrays.sort(starts);
        assertEquals(0, starts[0]);
        assertEquals(3, starts[1]);
        assertEquals(7, starts[2]);
    }
}
