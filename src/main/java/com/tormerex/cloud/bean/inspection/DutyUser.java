/*
 * Serializable record of a responsible person. The no-argument constructor leaves all fields null;
 * the other one sets all three.
 */
package com.tormerex.cloud.bean.inspection;

import java.io.Serializable;

public class DutyUser implements Serializable {

	public DutyUser() {
	}

	public DutyUser(String dutyId, String dutyName, String headImg) {
		DutyId = dutyId;
		DutyName = dutyName;
		HeadImg = headImg;
	}

	public String DutyId;
	public String DutyName;
	public String HeadImg;
}
