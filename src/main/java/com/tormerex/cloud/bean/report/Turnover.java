/*
 * Turnover totals for the current day and month and the target, with a unit, plus a TurnoverItem
 * breakdown for each item.
 */
package com.tormerex.cloud.bean.report;

import java.util.List;

public class Turnover {
	//营业额
	public float CurDayValue;
	public float CurMonthValue;
	public float TargetValue;
	public String Unit;
	public List<TurnoverItem> Data;
}
