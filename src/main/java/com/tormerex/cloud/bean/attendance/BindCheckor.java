/*
 * Serializable holder for one checker's details: user, login, tenant, organisation and position
 * names, avatar URL and ids.
 */
package com.tormerex.cloud.bean.attendance;

import java.io.Serializable;

public class BindCheckor implements Serializable {

	public String ImgUrl;
	public String UserName;
	public String UserId;
	public String LoginName;
	public String TenantName;
	public String OrgName;
	public String PosName;
	
	public String TenantId;
}
