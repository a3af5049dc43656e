package com.tormerex.cloud.bean;

/**
 * Amount and CreateTime are kept as strings, not parsed.
 */
public class MoneyRecorder {
	
	public String Id;
	public String CreateTime;
	public String Remark;
	public String Amount;
	
}
