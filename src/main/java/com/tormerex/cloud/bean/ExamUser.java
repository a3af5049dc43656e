/*
 * A Serializable exam participant with a name, an id, an icon, an int score and time taken, an
 * organisation, a position and a content string.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class ExamUser implements Serializable{
	public String userName;
	public String userId;
	public String userIco;
	public int Score;//成绩
	public int TakeTime;//用时
	public String OrgName;
	public String PositionName;
	public String Content;

	public ExamUser() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
