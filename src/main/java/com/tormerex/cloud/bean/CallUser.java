/*
 * Pairs a person id with its position number num.
 */
package com.tormerex.cloud.bean;

public class CallUser {
	public int num;//第几个
	public String Id;//人员id
	public CallUser(int num,String Id){
		this.num=num;
		this.Id=Id;
	}
}
