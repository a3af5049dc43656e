package com.tormerex.cloud.view.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a number be typed with at most the given digits after the decimal point; an edit that
 * would give more is refused.
 */
public class DecimalInputFilter implements InputFilter {

    private final int decimalDigits;

    public DecimalInputFilter(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int dot = result.indexOf('.');
        if (dot >= 0 && (result.length() - dot - 1 > decimalDigits || result.indexOf('.', dot + 1) >= 0)) {
            return dest.subSequence(dstart, dend);
        }
        return null;
    }
}
