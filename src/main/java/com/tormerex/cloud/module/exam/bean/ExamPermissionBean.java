/*
 * Holds two flags, whether the user may create exams and whether the user is an examiner, with a
 * getter and setter for each.
 */
package com.tormerex.cloud.module.exam.bean;

public class ExamPermissionBean {
	private boolean IsCanCreate;
	private boolean IsExaminer;

	public boolean isIsCanCreate() {
		return IsCanCreate;
	}

	public boolean isIsExaminer() {
		return IsExaminer;
	}

	public void setIsCanCreate(boolean isCanCreate) {
		IsCanCreate = isCanCreate;
	}

	public void setIsExaminer(boolean isExaminer) {
		IsExaminer = isExaminer;
	}
}
