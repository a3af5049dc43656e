package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class CheckInfoUpdate {
	/**开单ID**/
	public String workId;
	/**检查人**/
	public String checkorIds;
	
	/**
	 * Private, so code must build it with both the work id and the checker ids.
	 */
	private CheckInfoUpdate(){
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	public CheckInfoUpdate(String workId ,String checkorIds){
		this.workId = workId;
		this.checkorIds = checkorIds;
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
