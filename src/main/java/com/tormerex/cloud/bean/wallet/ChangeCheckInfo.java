/*
 * Holds a goods total and a list of CutGoodsEntity line items, each with name, id, count, unit and
 * a double amount.
 */
package com.tormerex.cloud.bean.wallet;

import java.util.List;

public class ChangeCheckInfo {
	public List<CutGoodsEntity> CutGoods;
	public int Sum;
	public String Unit;
	public String GoodsName;
	public float Amount;
	
	public static class CutGoodsEntity{
		public String Name;
		public String Id;
		public int Num;
		public String	Unit;
		public double Amount;
	}
}
