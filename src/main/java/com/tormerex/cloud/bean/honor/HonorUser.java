/*
 * Minimal user reference for honors: an id, a display name and a head icon.
 */
package com.tormerex.cloud.bean.honor;

public class HonorUser {

	public String Id;
	public String Name;
	public String HeadIcon;
}
