/*
 * Carries one user's name, avatar address, GPS text, time and tenant name.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

public class UserGpsInfo implements Serializable{
	public String UserId;
	public String UserName;
	public String UserHeadAddress;
	public String GPS;
	public String DateTime;
	public String TenantName;
	
	
}
