/*
 * One editable report field that also acts as the TextWatcher of its input box: after each edit it
 * copies the trimmed text into Value and records whether the text ever differed from the stored
 * value. Items sort by FillType.
 */
package com.tormerex.cloud.bean.report;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.annotation.NonNull;

public class DailyReportItem implements TextWatcher, Comparable<DailyReportItem> {
    public String Date;
    public String Id;
    public String Name;
    public String Value;
    public String Unit;
    public String MaskText;  // 提示
    
    public boolean Abnormal;
    public int TextLength;
    public int FillType;
    public int ReportType;
    public int Up;
    public int ValueType;
    public float NumMin;  
    public float NumMax;
    public boolean Report;
    
    public boolean isChangeValue;//数值是否更改过
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void afterTextChanged(Editable s) {
        // Trimming means that input "12 " is stored as "12", and text made only of spaces becomes
        // empty.
        String str = s.toString().trim();
        // If Value is still null, even empty text marks the item changed, because TextUtils.equals
        // treats null and "" as different.
        if(!isChangeValue && !TextUtils.equals(str,Value)){//尚未标记为更改且str与Value不相等，说明内容发生了改变
            // Once set, the flag stays true, even if the user later types the original value back.
            isChangeValue = true;
        }
        Value = str;//将数据赋为str
    }

    @Override
    public int compareTo(@NonNull DailyReportItem o) {//按FillType排序
        // Lower FillType sorts first, so 1 comes before 3; equal FillType values give 0 and keep
        // their relative order under a stable sort such as Collections.sort.
        return this.FillType - o.FillType;
    }
    
}
