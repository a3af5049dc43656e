/*
 * Holds the check-in data for one shift: the shift name and id, its check-in items, and a status
 * code whose values are listed below. It is Serializable.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class SignInInfo implements Serializable {

    public String ShiftName;
    public String ShiftId;
    public List<SignInItem> Details;
    /*
    * 0:表示正常打卡,TimeValue > 0 数组不为null
    * 1:表示无班次,TimeValue = 0 && Detail数组为null
    * 2:表示接口请求失败,,TimeValue = 0 && Detail数组为null
    * 3:表示其他异常,提示message
    * 4:表示不需要打卡,提示message && ShiftId == "EveryOneTrue"
    * * */
    public int StatusCode;

    public SignInInfo() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

}
