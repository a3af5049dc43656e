/*
 * Holds one person's store performance entry: user id, avatar, name, position, display score,
 * numeric sort score, reward or penalty type, and award kind.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class StorePerformance {
    public String UserId;
    public String UserHeadIcon;
    public String Name;//末尾打载上PosName显示"-"
    public String PosName;//岗位
    public String Score;//直接展示的得分
    public float SortScore;
    public int Type;//1：奖，2：罚
    public int IsMedal;//1：奖牌，2：奖杯，3：勋章

    public StorePerformance() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
