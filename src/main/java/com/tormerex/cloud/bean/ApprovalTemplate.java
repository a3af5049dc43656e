/*
 * Describes an approval template: its name and description, the items to fill in, the default
 * copied people, and its flows and approval nodes.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class ApprovalTemplate implements Serializable {
	public String Id;
	public String Name;
	public String Desc;
	
	public List<TemplateItem> Items;
	public List<CopyPerson> CopyUsers;

	public List<TemplateFlow> Flows;
	public List<ApprovalNode> Nodes;

	public ApprovalTemplate() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
