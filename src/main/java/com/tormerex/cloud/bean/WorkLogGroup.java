/*
 * Groups work logs under one DateText heading with the base Date used to fetch them.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class WorkLogGroup {

	public String DateText;
	public List<Worklog> worklogs;
	public String Date; // 获取数据的基准 是某一周周一的日期

	public WorkLogGroup() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
