/*
 * Holds compliance figures for a date range: a start and end date plus one ItemsBean per unit.
 * Each ItemsBean carries the unit's name and id, a count, a key-point figure and a score, all as
 * whole ints.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

/** 
* 品牌达标率/区域达标率
*/
public class InspectionAreaAndBrandStandard {

	public String StartDate;
	public String EndDate;

	public List<ItemsBean> Items;

	public InspectionAreaAndBrandStandard() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

    public static class ItemsBean {
        /**
         * TenantName : 测试公司
         * Count : 1
         * KeyPoint : 0
         * Score : 66
         */

        public String TenantName;
        public String TenantId;
        public int Count;
        public int KeyPoint;
        public int Score;

        public ItemsBean() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }
}
