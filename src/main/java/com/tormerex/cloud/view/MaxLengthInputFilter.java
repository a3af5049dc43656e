/*
 * An InputFilter that caps text length, trims an insertion that is too long so it fits, and shows
 * a toast when input is cut.
 */
package com.tormerex.cloud.view;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;

/**
 * 使用：
 * InputFilter[] filters = editText.getFilters();
 * InputFilter[] newFilters = Arrays.copyOf(filters, filters.length + 1);
 * newFilters[newFilters.length-1] = new MaxLengthInputFilter(5, null);
 * editText.setFilters(newFilters);
 * 超出长度时提示errorMessage，为空时提示默认文字
 */

public class MaxLengthInputFilter implements InputFilter {

    private int maxLength;
    private String errorMessage;

    public MaxLengthInputFilter(int maxLength, String errorMessage) {
        // Stores one less than the requested length, and filter compares against that value.
        // Example: requested 5 on an empty field, inserting 6 chars gives limit 4 - (0 - 0) = 4,
        // so 4 chars are kept and the default toast names 4.
        this.maxLength = maxLength - 1;
        this.errorMessage = errorMessage;
    }

    @Override
    public CharSequence filter(CharSequence charSequence, int startPos, int endPos, Spanned spanned, int dstart, int dend) {
        // limit is the room left: the stored cap minus the text length once the replaced range
        // dstart..dend is removed. Returning null keeps the insertion as it is, an empty string
        // rejects it, and a subsequence keeps its first limit chars.
        int limit = maxLength - (spanned.length() - (dend - dstart));
        if (limit < endPos - startPos) {
            ToastUtil.show(TextUtils.isEmpty(errorMessage) ? "输入字符不能超过" + maxLength + "个" : errorMessage);
        }
        LogManager.debug(charSequence.length() + "");
        if (limit <= 0) {
            return "";
        }
        if (limit >= endPos - startPos) {
            return null;
        } else {
            return charSequence.subSequence(startPos, startPos + limit);
        }
    }
}
