/*
 * Bundles four log counters with two lists, MyLogList and LogSent, held as concrete ArrayLists of
 * Worklog entries.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.ArrayList;

public class WorkLogResult {
	public int IsCommentCount;// 已点评数
	public int IsNoCommentCount;// 未点评数
	public int CCtoMeCount;// 抄送我数
	public int LogCount;// 日志数

	public ArrayList<Worklog> MyLogList;
	public ArrayList<Worklog> LogSent;

	public WorkLogResult() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
