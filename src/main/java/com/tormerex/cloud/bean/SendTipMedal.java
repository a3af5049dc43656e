/*
 * Holds the message and code returned after an attendance reminder; both default to empty strings.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

/**
 * 考勤提醒之后返回的奖牌数
 */
public class SendTipMedal {
    public String msg = "";
    public String code = "";

    public SendTipMedal() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
