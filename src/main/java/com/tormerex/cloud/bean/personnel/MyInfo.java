/*
 * Profile of the current user with holiday balances and a growth timeline as nested lists. Record,
 * an item-id/name/value/unit row, is declared here, but no field of MyInfo uses it.
 */
package com.tormerex.cloud.bean.personnel;

import java.util.ArrayList;

public class MyInfo {
	public String PhotoAddress;
	public String UserName;
	public String UserId;
	public String OrgName;
	public String Position;
	public String Email;
	public String EntryDay;
	public int EntryLength;
	public int State;
	public String Department;
	public ArrayList<MyHoliday> Holidays;
	public ArrayList<Growth> Growth;

	public static class Growth {
		public String Time;
		public String Type;
		public String Status;
	}

	public static class Record {
		public String ItemId;
		public String Name;
		public String Value;
		public String Unit;
	}
}
