/*
 * One reward or penalty record with amount, type and status codes, creator, target user, copied
 * users and attached pictures. All people in the record are held as nested User entries.
 */
package com.tormerex.cloud.bean.wallet;

import com.tormerex.cloud.bean.Picture;

import java.util.List;

public class RewardAndPunish {

	public String CategoryName;//分类名
    public User AimedUser;//被惩罚人员
    public float Amount;//惩罚金额
    public int Type;//0:奖励，1：惩罚
    public int Status;//0：待处理，1：已处理，2：慰问已领取，3慰问未领取
    public String Id;
    public String Signature;
    public String CreateTime;
    public User Creator;
    public String Content;
    public List<User> CopyUserNames;
    public List<Picture> Files;

    /**
     * Shared shape for creator, target and copied users: avatar URL, id, name and position name.
     */
    public static class User
    {
        public String ImgUrl;
        public String UserId;
        public String UserName;
        public String PositionName;
    }
}
