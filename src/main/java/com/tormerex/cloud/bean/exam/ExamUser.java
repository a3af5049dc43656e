/*
 * Serializable exam participant; userId, userName and userIco start lowercase, unlike the other
 * fields.
 */
package com.tormerex.cloud.bean.exam;

import java.io.Serializable;

public class ExamUser implements Serializable {
	public String userId;
	public String userName;
	public String userIco;
	public String OrgName;
	public String PositionName;
	public int TakeTime;
	public int Score;
	public String Content;
}
