/*
 * Pairs an Id with a Num, both Strings, set by the constructor or directly.
 */
package com.tormerex.cloud.bean.wallet;

public class ChangeCheckUpDate {
	public String Id;
	public String Num;
	
	public ChangeCheckUpDate() {}
	
	public ChangeCheckUpDate(String Id,String Num)
	{
		this.Id=Id;
		this.Num=Num;
	}
}
