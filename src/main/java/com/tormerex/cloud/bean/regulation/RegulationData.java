/*
 * Plain data holder that pairs a record's id, name, serial number and creation details with a list
 * of Regulation entries.
 */
package com.tormerex.cloud.bean.regulation;

import com.tormerex.cloud.bean.Regulation;

import java.util.List;

public class RegulationData {
	public String CreatorId;
	public String CreateTime;
	public String SerialNumber;
	public String Id;
	public String Name;
	public List<Regulation> list;
}
