/*
 * Records one reward or penalty: its creator, the targeted user id, a type code, the explanation,
 * the time, the amount, copied users, attached files and a current user name.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class RewardAndPunish {
    public String CreatorName;// 大组长名字 ,
    public String AimedUserId;
    public int Type;// 类型：1、期权 2、奖励 3、处罚 4、扣减期权 ,
    public String Content;// 奖惩说明 ,
    public String CreateTime;
    public float Amount;// 奖励数额，期权等
    public String CopyUserNames;//抄送人 ,
    public List<Picture> Files;
    public String currentUserName;

    public RewardAndPunish() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
