/*
 * Change payload of id, obj and type, built either empty or with all three set.
 */
package com.tormerex.cloud.bean;

/**
 * 公司logo type=0(Icon) type=1(Image,可不传)
 * 
 */
public class CompanyInfoChange {
	public String id;
	public String obj;
	public int type;
	
	public CompanyInfoChange() {
		super();
	}
	public CompanyInfoChange(String id, String obj, int type) {
		super();
		this.id = id;
		this.obj = obj;
		this.type = type;
	}
	
	
}
