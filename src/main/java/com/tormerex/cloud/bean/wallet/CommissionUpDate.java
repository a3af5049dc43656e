/*
 * Serializable pair of an Id and an int Num; the private no-argument constructor leaves only the
 * two-argument one for outside callers.
 */
package com.tormerex.cloud.bean.wallet;

import java.io.Serializable;

public class CommissionUpDate implements Serializable {
	public String Id;
	public int Num;
	
	private CommissionUpDate(){}
	
	public  CommissionUpDate(String id, int num)
	{
		this.Id=id;
		this.Num=num;
	}
}
