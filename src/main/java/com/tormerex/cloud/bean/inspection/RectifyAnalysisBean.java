/*
 * Holds one row of rectification analysis, with nested Detail rows, and orders rows by Count or
 * Rate according to two static switches. Because rectifyType and isDesc are static, setting them
 * before a sort changes the order used for every instance.
 */
package com.tormerex.cloud.bean.inspection;

import java.util.List;

public class RectifyAnalysisBean implements Comparable<RectifyAnalysisBean> {
    public String Id;

    public String Name;

    public int Count;// 整改次数

    public int Rate;

    public List<RectifyAnalysisBean> Detail;// 问题列表

    public static int rectifyType = 1;

    public static boolean isDesc = false;

    @Override
    public int compareTo(RectifyAnalysisBean another) {
        // Type 1 compares Count; any other value compares Rate.
        if (rectifyType == 1) {
            if (isDesc) {
                return Count > another.Count ? 1 : Count < another.Count ? -1 : 0;
            } else {
                // With isDesc false a larger Count sorts first: Count 5 against 3 returns -1, and
                // isDesc true reverses this.
                return Count > another.Count ? -1 : Count < another.Count ? 1 : 0;
            }
        }

        if (isDesc) {
            return Rate > another.Rate ? 1 : Rate < another.Rate ? -1 : 0;
        } else {
            return Rate > another.Rate ? -1 : Rate < another.Rate ? 1 : 0;
        }
    }
}
