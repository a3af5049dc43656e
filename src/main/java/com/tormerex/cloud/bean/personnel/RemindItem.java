/*
 * One reminder entry with name, date string, id and boolean status.
 */
package com.tormerex.cloud.bean.personnel;

public class RemindItem {
	public String name;
	public String date;
	public String id;
	public boolean status;
}
