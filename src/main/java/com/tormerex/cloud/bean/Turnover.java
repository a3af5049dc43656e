/*
 * Holds overall turnover figures, daily, monthly and target, in one unit, with per-item rows in
 * Data.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class Turnover {

	public float CurDayValue;  //日当
	public float CurMonthValue; //月通
	public String Unit; //单位
	public float TargetValue;  //目标值
	public List<TurnoverItem> Data;

	public Turnover() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
