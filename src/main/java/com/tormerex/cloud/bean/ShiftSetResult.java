/*
 * Holds the outcome of a shift setting request: a result code, a flag saying whether to show a
 * message, and the message text.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class ShiftSetResult {
    /*
    * result = 123
    * 1:表示设置成功(至少有一个日期设置正确)
    * 2:表示缺少班次title
    * 3:表示权限不足(前端检测已经做了)
    * */
    public int result;
    /*
    * isShowMessage = 0123
    * 0:表示不需要提示
    * 1:表示插入排班结果有不成功的,需要提示message内容
    * */
    public int isShowMessage;
    //message => 区分不同情况,提示的内容:班次title个数情况统计
    public String message;

    public ShiftSetResult() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
