/*
 * One turnover row whose natural order is set by two static switches shared by every instance, so
 * changing them affects all later sorts.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class TurnoverItem implements Comparable<TurnoverItem> {
	public static boolean isReverse = true;//是否反向排序
	public static int SortType = 1;	//排序类型： 1：日当， 2：目标达成率
	public String ItemId;
	public String ItemName;
	public float CurDayValue;
	public float CurMonthValue;
	public String Unit;
	public float TargetValue;
	/**
	 * 目标达成率
	 */
	public float progress;

	public TurnoverItem() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	@Override
	public int compareTo(TurnoverItem another) {
		
		// With SortType 1 items compare by CurDayValue, with any other value by progress; with
		// isReverse true, 3.0 against 5.0 gives -1, so smaller values come first.
		if (SortType == 1) {
			if (isReverse) {
				return(this.CurDayValue - another.CurDayValue) > 0 ? 1 :
					(this.CurDayValue - another.CurDayValue) == 0 ? 0 : -1;
			}
			else {
				return(another.CurDayValue - this.CurDayValue) > 0 ? 1 :
					(another.CurDayValue - this.CurDayValue) == 0 ? 0 : -1;
			}
		}
		else {
			if (isReverse) {
				return(this.progress - another.progress) > 0 ? 1 :
					(this.progress - another.progress) == 0 ? 0 : -1;
			}
			else {
				return(another.progress - this.progress) > 0 ? 1 :
					(another.progress - this.progress) == 0 ? 0 : -1;
			}
		}
	}
}
