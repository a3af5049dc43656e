/*
 * Result of the login check: registration review status, inviter details, and the reviewers shown
 * when a review fails.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginCheck implements Serializable {

    //==用户注册信息-审核状态
    public String RegisterStatus;
    //==用户注册信息-帐号什么单位
    public String TenantName;
    //==邀请人ID
    public String InviterId;
    //==邀请人姓名
    public String InviterName;
    //==邀请时间
    public String InviterTime;
    //==用户注册信息-注册ID
    public String RegisterId;
    //==所属公司名称，审核失败时显示
    public String CompanyName;
    //==审核人集合，审核失败时显示
    public ArrayList<CheckUser> Checkors;


    /**
     * One reviewer in Checkors, with contact and position details; UserRegisterId is kept apart
     * from Id.
     */
    public static class CheckUser implements Serializable {
        //==真实姓名
        public String UserName;
        public String Ico;
        public String Id;
        //==审核人信息-审核人ID
        public String UserRegisterId;
        public String PhoneNumber;
        public String PositionName;
        public String TenantName;
    }
}
