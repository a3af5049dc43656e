/*
 * User id, name and head icon, all set together through the single constructor.
 */
package com.tormerex.cloud.bean.inspection;

public class CommonUser {

	public String Id;
	public String Name;
	public String HeadIcon;

	public CommonUser(String id, String name, String headIcon) {
		Id = id;
		Name = name;
		HeadIcon = headIcon;
	}
}
