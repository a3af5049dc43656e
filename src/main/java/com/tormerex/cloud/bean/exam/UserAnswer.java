/*
 * Tally for one answer value: the users who gave it and their count.
 */
package com.tormerex.cloud.bean.exam;

import java.io.Serializable;
import java.util.List;

public class UserAnswer implements Serializable {
	
	/** 选择题人数 */
	public int UserCount;
	
	public String Answer;
	
	public List<User> Users;
	
	/** 考试人信息 */
	public static class User {
		public String Id;
		public String Name;
		public String HeadIcon;
	}

}
