/*
 * Kinds of report task; only EDIT_REPORT is defined.
 */
package com.tormerex.cloud.bean.report;

public enum ReportTaskType {
	EDIT_REPORT
}
