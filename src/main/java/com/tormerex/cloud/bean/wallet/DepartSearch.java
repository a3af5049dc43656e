/*
 * Three float amount totals: overall, for checked goods and for unchecked goods.
 */
package com.tormerex.cloud.bean.wallet;

public class DepartSearch {
	/**金额统计*/
	public float Sum;	
	/**已核算商品金额统计*/
	public float CheckedSum;
	/**未核算商品金额统计*/
	public float UnCheckSum;
}
