/*
 * Holds an inspection calendar as a list of InspectionResult entries, together with a template id
 * and a type code.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.ArrayList;

/** 
* 注释：巡店日历
*/
public class InspectionCalendar implements Serializable {
	public ArrayList<InspectionResult> CalendarList; //巡检日历
	public String TemplateId;
	public int Type;

	public InspectionCalendar() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
