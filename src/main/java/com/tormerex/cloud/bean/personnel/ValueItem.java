/*
 * An id/value pair; the two-argument constructor takes id first.
 */
package com.tormerex.cloud.bean.personnel;

public class ValueItem{

	public String Value;
	public String Id;
	
	public ValueItem(){}
	public ValueItem(String id, String value){
		this.Id = id;
		this.Value = value;
	}

}
