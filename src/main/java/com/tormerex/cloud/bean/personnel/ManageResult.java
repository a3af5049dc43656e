/*
 * Bundles a list of id/value type pairs with pending counts for entry, regularization and leaving;
 * OnTheJob is a String, unlike the int counters.
 */
package com.tormerex.cloud.bean.personnel;

import java.io.Serializable;
import java.util.List;

public class ManageResult implements Serializable{
	public List<Item> Type;
	public static class Item implements Serializable {
		public String Id;
		public String Value;
	}
	
    public String EntryTemplateId;
    public int WaitingEntry;
    public int WaitingRegular;
    public int WaitingLeave;
    public String  OnTheJob;
    public int ContractExpired;
}
