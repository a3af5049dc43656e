/*
 * Builds a named group: the constructor sets the name, and addItem appends ManageItem entries to a
 * list that starts empty, so items begins non-null.
 */
package com.tormerex.cloud.bean.personnel;

import java.util.ArrayList;
import java.util.List;

public class ManageGroup {
	public String name;
	public List<ManageItem> items = new ArrayList<ManageItem>();
	
	public ManageGroup(String name) {
		this.name = name;
	}
	
	public void addItem(ManageItem item) {
		this.items.add(item);
	}
	
	public static class ManageItem {
		public String name;
		public int type;
		public int icon;
		
		public ManageItem(String name, int type, int icon) {
			this.name = name;
			this.type = type;
			this.icon = icon;
		}
	}
}
