/*
 * A named group of items, each with id, name, icon and code strings.
 */
package com.tormerex.cloud.bean.personnel;

import java.util.List;

public class Group {
	public String Name;
	public List<Item> Items;
	public static class Item {
		public String Id;
		public String Name;
		public String Icon;
		public String Code;
	}
}
