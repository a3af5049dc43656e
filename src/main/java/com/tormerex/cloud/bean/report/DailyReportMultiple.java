/*
 * Wrapper holding a list of DailyReportMultipleItem summaries.
 */
package com.tormerex.cloud.bean.report;

import java.util.List;

public class DailyReportMultiple {
	public List<DailyReportMultipleItem> Reports;
}
