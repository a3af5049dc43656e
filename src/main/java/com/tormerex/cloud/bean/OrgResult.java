package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Current tree, parent tree and the users of the current node.
 */
public class OrgResult implements Serializable {
	
	public List<OrgNode> CurrentTree;
	
	public List<OrgNode> ParentTree;

	public List<UserEntry> CurrentUsers;

}
