/*
 * Groups dated pass or fail results for one inspection template under a numeric Type.
 */
package com.tormerex.cloud.bean.inspection;

import java.io.Serializable;
import java.util.ArrayList;

public class InspectionCalendar implements Serializable {

	public String TemplateId;
	public int Type;//1 日历 2 任务 3 总结
	public ArrayList<InspectionResult> CalendarList;

}
