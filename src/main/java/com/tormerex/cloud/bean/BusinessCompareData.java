/*
 * Holds data for a business comparison chart: turnover series for each tenant, average values, the
 * value range and a unit. Items sort by their Date string.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class BusinessCompareData {
	
	public List<Tenant> TurnoverItems;
	public List<Item> AvgItems;
	/**
	 * Range bounds that come with the series data; this class does not compute them.
	 */
	public float MaxValue;
	public float MinValue;
	public String Unit;

	public BusinessCompareData() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	public static class Tenant {
		public String TenantId;
		public String TenantName;
		public List<Item> Values;

		public Tenant() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
	}
	
	public static class Item implements Comparable<Item> {
		public String Date;
		public float Value;

		public Item() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		/**
		 * Compares the Date strings in lexicographic order, so the result is chronological only
		 * when every date uses the same zero-padded format. A null Date on this side throws
		 * NullPointerException.
		 */
		@Override
		public int compareTo(Item another) {
			return this.Date.compareTo(another.Date);
		}
	}
}
