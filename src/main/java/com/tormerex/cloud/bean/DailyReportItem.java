/*
 * Editable daily-report item that is also a TextWatcher. The same object that holds the item's
 * fields can be attached to an input box, and it keeps Value in step with what the user types.
 */
package com.tormerex.cloud.bean;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.android.internal.util.Predicate;

/**
 * Title: DailyReportItem<br/>
 */
public class DailyReportItem implements TextWatcher{
    public String Id;//  唯一键
    public String Name;//  名称
    public String MaskText;//  类容
    public String Unit;//  单位
    public String Value;//  填报值
    public String Date;
    public float NumMax;
    public float NumMin;
    public int Up;//  涨跌趋势0不变，1上升，2下降
    public int TextLength;//  文本输入的长度0不限制
    public int ReportType;//  填报每天类型 0=不限，1=必填（每天），2=限制最少一个；
    public int ValueType;//   填报值类型 0通用 1数字 2文本
    public boolean Abnormal;//  是否异常
    public boolean Report; //当天是否填报
    /**
     * Updated on every text change: true when the last edit changed the trimmed text, false
     * otherwise.
     */
    public boolean isChangeValue;

    public DailyReportItem() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Compares the trimmed new text with the previous Value before overwriting it. For example,
     * Value "12" and typed text "12 " trim to equal strings, so isChangeValue becomes false. With
     * a null Value any text, even empty, counts as a change.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String newValue = s.toString().trim();
        if (TextUtils.equals(newValue,Value)){
            isChangeValue = false;
        }else {
            isChangeValue = true;
        }
        this.Value = newValue;
    }

}
