/*
 * A comment entry with its author's identity and placement; Type and IsMark are ints whose values
 * this class never interprets.
 */
package com.tormerex.cloud.bean.training;

public class AdviceFocus {
    public String Id;
    public int Type;
	public String Content;
    public String CreateTime;
    public String UserId;
    public String UserName;
    public String BrandName;
    public String UserOrg;
    public String UserDepartment;
    public String UserPosition;
    public String TaskName;
    public String TrainingName;
    public int IsMark;
}
