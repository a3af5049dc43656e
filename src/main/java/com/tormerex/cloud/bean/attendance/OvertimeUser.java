/*
 * Serializable copy recipient for an overtime request, built either empty or from id, name and
 * photo address in one call.
 */
package com.tormerex.cloud.bean.attendance;

import java.io.Serializable;

/**
 * 加班申请抄送人
 *
 */
public class OvertimeUser implements Serializable {
	public String UserId;
	public String UserName;
	public String PhotoAddress;

	public OvertimeUser() {
	}

	public OvertimeUser(String userId, String userName, String photoAddress) {
		UserId = userId;
		UserName = userName;
		PhotoAddress = photoAddress;
	}
}
