/*
 * Holds three integer totals returned together: ApprovingCount, EndCount and AllCount.
 */
package com.tormerex.cloud.bean.approval;

public class CounBean {
	public int ApprovingCount;
	public int EndCount;
	public int AllCount;

}
