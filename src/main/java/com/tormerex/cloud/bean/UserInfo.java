/*
 * Holds a user's profile as plain public fields: account, organization and position, personal
 * details, health and contract dates, and honor pictures with scores. Many yes/no flags are ints
 * rather than booleans.
 */
package com.tormerex.cloud.bean;

import java.util.List;

public class UserInfo {
    public String Id;
    public String TenantId;
    public String LoginName;
    public String Name;
    /**
     * 用户头像地址
     */
    public String HeadIco;
    public int IsFreeze;
    /**
     * 是否是好友
     */
    public int IsFriend;
    public String Mobile;
    public String CompanyId;
    public String CompanyName;
    public String OrgId;
    public String OrgName;
    public int OrgCatgory;
    public String PositionId;
    public String PositionName;
    public String JoinDate;
    /**
     * 1为公有云用户,2为专有云内部用户,3为专有云外部用户
     */
    public int UserType;
    /**
     * 用户租户名称
     */
    public String TenantName;
    public String sex;
    public String BirthDay;
    public boolean Islunarorsolar = false;
    public String Constellation;
    public String Height;
    public String Weight;
    public String BloodType;
    public String ContractEndDay;
    /**
     * 健康证到期时间
     */
    public String HealthDay;
    public String ExaminationResults;
    public String BrandId;
    public String BrandName;
    /**
     * 用户有荣誉
     */
    public List<HonorUrl> UserHonorInfos;
    /**
     * 用户默认头像地址
     */
    public String DefaultHonorPic;
    /**
     * Also starts as null.
     */
    public List<String> systemPublishPics;
    public int HonorCount;
    public int AllHonorScore;
    /**
     * 是否离职
     */
    public int IsDimission;
    public int ShowPhoneNumber;
    public int EffectType;

    /**
     * Pairs one honor picture address with its effect type.
     */
    public static class HonorUrl{
        public String HonorPic;
        public int EffectType;
    }
}
