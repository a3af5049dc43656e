/*
 * One apprentice summary row; TaskCount is an int, while Score and the medal figures arrive as
 * strings.
 */
package com.tormerex.cloud.bean.training;

public class ApprenticeFocus {
	public int IsMark;		//是否关注
	public String UserId;
	public String UserHead;
	public String UserName;
	public String UserOrg;
	public String UserDepartment;
	public String UserPosition;
	public int TaskCount;
	public String Score;
	public String MedalCount;
	public String MedalScore;
}
