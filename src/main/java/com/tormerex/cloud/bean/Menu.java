package com.tormerex.cloud.bean;

import java.io.Serializable;

public class Menu implements Serializable {

	public String Name;
	public String MenuKey;
	/**
	 * Only the name/key constructor is public.
	 */
	private Menu() {}
	public Menu(String name, String menuKey) {
		this.Name = name;
		this.MenuKey = menuKey;
	}
	
	public String ImgUrl;
	public int Position;
	public String TargetUrl;
	public int MenuStatu;
	public String MenuShowUrl;
	public String Additional;
	public boolean Super;
	public int IsOpenPlatformApp;
	public String OpenPlatUserCode;
	/**
	 * 0 unless the source data sets it.
	 */
	public int IsVip = 0;
}
