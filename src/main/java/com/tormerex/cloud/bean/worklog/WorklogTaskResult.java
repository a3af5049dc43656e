/*
 * One page of WorklogTask items with total, under-review and in-progress counts; PageInfo is a
 * non-static inner class.
 */
package com.tormerex.cloud.bean.worklog;

import java.io.Serializable;
import java.util.ArrayList;

public class WorklogTaskResult implements Serializable {
	public ArrayList<WorklogTask> datas;
	public PageInfo pageInfo;
	public class PageInfo implements Serializable {
		/** 总数 */
		public int TotalCount;
		/** 待审核数 */
		public int ReviewCount; 
		/** 进行中数 */
		public int DoingCount; 
	}
}
