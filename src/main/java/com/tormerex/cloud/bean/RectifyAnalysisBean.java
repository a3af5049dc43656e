/*
 * Holds a named entry with a count, a rate and nested details, and sorts by two static settings
 * shared by every instance.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class RectifyAnalysisBean implements Comparable<RectifyAnalysisBean> {
    public static int rectifyType = 1; //按什么排序 1：按未整改数量 2：按整改率
    public static boolean isDesc = false; //是否降序

    public String Id;
    public String Name;
    public int Count;
    public int Rate;
    public List<RectifyAnalysisBean> Detail;

    public RectifyAnalysisBean() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * With rectifyType 1 Count is compared, otherwise Rate. When isDesc is false, larger values
     * come first (Count 5 before 2, since 2 - 5 = -3); when it is true, smaller values come first.
     * Set the flags before sorting.
     */
    @Override
    public int compareTo(RectifyAnalysisBean o) {
        if (rectifyType == 1) {
            if (isDesc) {
                return Count - o.Count;
            } else {
                return o.Count - Count;
            }
        } else {
            if (isDesc) {
                return Rate - o.Rate;
            } else {
                return o.Rate - Rate;
            }
        }
    }
}
