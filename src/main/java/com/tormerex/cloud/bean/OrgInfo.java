package com.tormerex.cloud.bean;

import java.io.Serializable;

public class OrgInfo implements Serializable {
	
	public String orgName;
	public String orgId;
	public boolean hasPos;
	
	public OrgInfo() {}
	
	public OrgInfo(String orgName, String orgId, boolean hasPos) {
		this.orgName = orgName;
		this.orgId = orgId;
		this.hasPos = hasPos;
	}
	
	/**
	 * Argument order is id then name, the reverse of the other constructor; hasPos stays false.
	 */
	public OrgInfo(String orgId, String orgName) {
		this.orgName = orgName;
		this.orgId = orgId;
	}
}
