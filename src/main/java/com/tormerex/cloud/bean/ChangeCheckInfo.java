/*
 * Describes a goods check change: the goods name, unit, amount and the number cut, with details of
 * each cut product.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class ChangeCheckInfo {
	/**名字**/
	public String GoodsName;
	/**单位**/
	public String Unit;
	/**金额**/
	public float Amount;
	/**砍掉商品支数**/
	public int Sum;
	/**砍掉的商品明细**/
	public List<CutGoodsEntity> CutGoods;

	public ChangeCheckInfo() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	/**
	 * One cut product. Its Amount is a double, while the outer Amount is a float.
	 */
	public static class CutGoodsEntity{
		/**产品名称**/
		public String Name;
		/**产品ID**/
		public String Id;
		/**成本价**/
		public double Amount;
		/**砍掉商品个数**/
		public int Num;
		/**产品单位*/
		public String Unit;

		public CutGoodsEntity() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
	}
}
