/*
 * Pairs a work order id with an int quantity to remove. Unlike ChangeCheckUpDate, Num is an int
 * here, and the class is Serializable.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class CommissionUpDate implements Serializable{
	/***开单id**/
	public String Id;
	/**某个产品对应的删除数量**/
	public int Num;
	
	/**
	 * Private, so callers have to give both id and num.
	 */
	private CommissionUpDate(){
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	public CommissionUpDate(String id,int num){
		this.Id = id;
		this.Num = num;
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
