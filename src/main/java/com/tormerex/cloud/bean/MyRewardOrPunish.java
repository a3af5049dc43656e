/*
 * Holds one reward or penalty record with its amount, type, creator, content, copied users and
 * attached pictures.
 */
package com.tormerex.cloud.bean;

import java.util.List;

public class MyRewardOrPunish{
    public String AimedUserId;
    public String CreatorName;
    public int Amount;
    public String CopyUserNames;
    public int Type;//-1：处罚  ， 1：奖励
    public String CreateTime;
    public String Content;
    public String currentUserName;//当前登录者姓名
    public List<Picture> Files;
}
