/*
 * Serializable value holding a date string and a flag telling whether the work log for that date
 * was sent.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

/**
 * 说明：某日的日志发送状态
 */

public class WorklogDateState implements Serializable {

    public String Date;
    public boolean IsSend;

    public WorklogDateState() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
