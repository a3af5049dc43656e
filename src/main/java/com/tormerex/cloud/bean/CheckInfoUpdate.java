/*
 * Pairs a work order id with checker ids for an update.
 */
package com.tormerex.cloud.bean;


public class CheckInfoUpdate {
	/**开单ID**/
	public String workId;
	/**检查人**/
	public String checkorIds;
	
	/**
	 * Private, so outside code has to use the two-argument constructor.
	 */
	private CheckInfoUpdate(){
	}
	
	public CheckInfoUpdate(String workId ,String checkorIds){
		this.workId = workId;
		this.checkorIds = checkorIds;
	}
}
