/*
 * Holds one named, numbered group of editable items; toString prints the id, the name, then the
 * list through its own toString.
 */
package com.tormerex.cloud.bean.KDTenantExtInfo;

import com.tormerex.cloud.bean.personnel.EditableItem;

import java.util.List;

public class KDTenantExtInfoGroupBean {
	public List<EditableItem> GroupItem;
	public int GroupId;
	public String GroupName;
	@Override
	public String toString() {
		return "KDTenantExtInfoGroupBean{GroupId=" + GroupId + ", GroupName='"
				+ GroupName + "', GroupItem=" + GroupItem + "}";
	}
	
}
