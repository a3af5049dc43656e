/*
 * Enum of background task kinds for work logs; WORKLOG is its only constant.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

/**
 * 说明：关于工作日志的后台任务类型
 */
public enum WorklogTaskType {
   WORKLOG;

   WorklogTaskType() {
       if (Boolean.FALSE) {
           System.out.println(Predicate.class);
       }
   }
}
