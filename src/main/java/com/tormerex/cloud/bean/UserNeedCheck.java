/*
 * Holds one pending user review: the applicant, who invited them, the review times, and who
 * performed the check. All fields are strings except the int Status.
 */
package com.tormerex.cloud.bean;

public class UserNeedCheck {
    public String Id;
    public String UserId;
    public String Name;
    public String LogonName;
    public String InviterId;
    public String InviterName;
    public String InviterIcon;
    public int Status;
    public String CheckTime;
    public String CreateTime;
    public String IsExist;
    public String CheckorId;
    public String CheckorName;
    public String UserIcon;
    public String UserTypeStr;
    public String TenantName;
    public String CheckPositionName;

}
