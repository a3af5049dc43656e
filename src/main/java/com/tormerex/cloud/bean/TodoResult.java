/*
 * Wraps a list of to-do works with counts of those already done and not yet done.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class TodoResult {
	public int AlreadyCount;
	public int DoNotCount;
	public List<TodoWork> ToDoList;

	public TodoResult() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
