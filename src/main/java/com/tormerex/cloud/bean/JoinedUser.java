/*
 * Describes a participant by id, name, avatar and position. Score starts at 20 and ExactLength
 * starts at a fixed time range until they are set.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

/**参加人员*/
public class JoinedUser {
	public String UserId;
	public String UserName;
	/**虚实度*/
	public int Score = 20;
	public String HeadPortraitAddr;
	public String PositionsName;
	/**签到的时间*/
	public String ExactLength = "9:01-9:28";

	public JoinedUser() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
