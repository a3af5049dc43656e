/*
 * Turnover values for one item, whose sort order is set by two static switches shared by every
 * instance: SortType picks the current-day value or progress, and isReverse picks the direction.
 */
package com.tormerex.cloud.bean.report;

public class TurnoverItem implements Comparable<TurnoverItem>{
	public float CurDayValue;
	public float CurMonthValue;
	public float TargetValue;
	public String Unit;
	public String ItemId;
	public String ItemName;
	public float progress;
	public static int SortType = 1;//1按当日值排序，其他按progress排序
	/**
	 * When true, compareTo sorts ascending, smaller first; when false, descending. Set both
	 * switches before sorting, because changing them during a sort breaks the ordering.
	 */
	public static boolean isReverse = true;

	@Override
	public int compareTo(TurnoverItem another) {
		if(SortType == 1){
			if(isReverse){
				// Example: 3 against 5 gives -1, so 3 comes first; a NaN difference fails both
				// tests and also returns -1.
				if(this.CurDayValue - another.CurDayValue > 0){
					return 1;
				}else if(this.CurDayValue - another.CurDayValue == 0){
					return 0;
				}else {
					return -1;
				}
			}else{
				// Operands swapped, so 5 sorts before 3.
				if(another.CurDayValue - this.CurDayValue > 0){
					return 1;
				}else if(another.CurDayValue - this.CurDayValue == 0){
					return 0;
				}else {
					return -1;
				}
			}
		}else{
			// The same scheme applied to progress, used for any SortType other than 1.
			if(isReverse){
				if(this.progress - another.progress > 0){
					return 1;
				}else if(this.progress - another.progress == 0){
					return 0;
				}else {
					return -1;
				}
			}else{
				if(another.progress - this.progress > 0){
					return 1;
				}else if(another.progress - this.progress == 0){
					return 0;
				}else {
					return -1;
				}
			}
		}		
	}
}
