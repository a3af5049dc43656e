/*
 * Serializable task participant with an id, a name and a head icon, plus a helper that joins
 * participant names for display.
 */
package com.tormerex.cloud.bean.worklog;

import java.io.Serializable;
import java.util.List;

public class WorklogTaskUser implements Serializable {
	public WorklogTaskUser() { }
	
	public WorklogTaskUser(String Id, String Name, String HeadIcon) {
		this.Id = Id;
		this.Name = Name;
		this.HeadIcon = HeadIcon;
	}
	public String Id;
	public String Name;
	public String HeadIcon;

	/**
	 * 负责人信息拼接：张三、李四、王五等6人
	 */
	public static String getUsersName(List<WorklogTaskUser> CopyList) {
		StringBuffer sb=new StringBuffer();
		if (CopyList!=null) {
			// Only indexes 0 to 2 are used. The first two names are followed by 、, and the third
			// by a count suffix if more users follow. Five users A to E give A、B、C等5人, three give
			// A、B、C, and a null list gives an empty string. A null Name appends null.
			for (int i = 0; i < CopyList.size(); i++) {
				if(i<=2){
					sb.append(CopyList.get(i).Name);
					
					if(i<CopyList.size()-1){
						sb.append(i<2? "、":"等"+(CopyList.size())+"人");
					}
				}
			}
		}
		return sb.toString();
	}
}
