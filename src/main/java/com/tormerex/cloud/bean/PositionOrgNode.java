package com.tormerex.cloud.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class PositionOrgNode implements Serializable {

	public String OrgId;
	public String OrgName;
	public int OrgCatgory;
	
	public String PositionId;
	public String PositionName;
	
	private String Id;
	
	public PositionOrgNode(){}
	
	public PositionOrgNode(OrgNode orgNode, Position position) {
		OrgId = orgNode.Id;
		OrgName = orgNode.Name;
		OrgCatgory = orgNode.Catgory;
		
		PositionId = position.Id;
		PositionName = position.Name;
		
	}
	
	/**
	 * Built once as OrgId_PositionId_OrgCatgory, e.g. "o1_p2_3". Later field changes do not
	 * rebuild it.
	 */
	public String getId() {
		if (TextUtils.isEmpty(Id)) {
			Id = OrgId + "_" + PositionId + "_" + OrgCatgory;
		}
		return Id;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o != null && o instanceof PositionOrgNode){
			PositionOrgNode node = (PositionOrgNode) o;
			if(getId() != null && Id.equals(node.getId())){
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		return getId().hashCode();
	}
	
}
