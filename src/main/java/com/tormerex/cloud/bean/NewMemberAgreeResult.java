package com.tormerex.cloud.bean;

/**
 * StrSuccess is a string, not a boolean flag.
 */
public class NewMemberAgreeResult {

	public String StrSuccess;
	public String Id;
	
}
