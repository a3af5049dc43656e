/*
 * Pairs a work order id with the quantity to remove for one product, as strings.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class ChangeCheckUpDate {
	/***开单id**/
	public String Id;
	/**某个产品对应的删除数量**/
	public String Num;
	
	public ChangeCheckUpDate(){
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	/**
	 * Sets both fields at once; the no-arg constructor leaves them null.
	 */
	public ChangeCheckUpDate(String id,String num){
		this.Id = id;
		this.Num = num;
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
