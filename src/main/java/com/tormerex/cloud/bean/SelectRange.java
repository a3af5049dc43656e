/*
 * Selected users, org nodes and position nodes, each in its own list.
 */
package com.tormerex.cloud.bean;

import java.util.ArrayList;

/**
 * 选择范围的包装类，包含部门及人员
 */
public class SelectRange {
	public ArrayList<SUser> Users;
	public ArrayList<OrgNode> Orgs;
	public ArrayList<PositionOrgNode> Positions;
}
