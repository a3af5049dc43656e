/*
 * Records one score exchange: the user, the record id, the score held, the score spent, and the
 * exchange details and time, all kept as strings.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class HonorRecorder {
    public String UserName; // 用户名
    public String RecordId; // 兑换记录ID
    public String HaveScore; // 拥有分数
    public String ExChangeSocre; // 兑换的分数
    public String ExChangeDetails; // 兑换明细
    public String ExChangeTime; // 兑换时间

    public HonorRecorder() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
