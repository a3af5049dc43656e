package com.tormerex.cloud.bean;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrgNode implements Serializable, Cloneable, Comparable<OrgNode> {

	public String Id;
	public String Name;
	public int Catgory;
	public String Remark;
	public List<OrgNode> Children;
	public String Path;
	public List<String> ChildrenIds;
	
	public List<String> AllChildrenIds;
	
	public OrgNode() {}
	
	public OrgNode(String id, String name, int catgory) {
		Id = id;
		Name = name;
		Catgory = catgory;
	}
	
	/** 克隆出一个新对象，不改变原有对象中的Children */
	@Override
	public OrgNode clone() {
		OrgNode n = null;
		try {
			// super.clone is shallow: ChildrenIds and AllChildrenIds are shared with the original.
			n = (OrgNode) super.clone();
			if (Children != null) {
				// New list, so adding to or removing from the clone's Children leaves the original
				// list intact; the child nodes themselves are shared.
				n.Children = new ArrayList<OrgNode>(Children);
			}
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		return n;
	}
	
	/**
	 * Same shallow copy, but the Children list is shared with the original.
	 */
	public OrgNode cloneNoChildren() {
		OrgNode n = null;
		try {
			n = (OrgNode) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		return n;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o != null && o instanceof OrgNode){
			OrgNode node = (OrgNode) o;
			if(Id != null && Id.equals(node.Id)){
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public int compareTo(@NonNull OrgNode another) {
		return Path.compareTo(another.Path);
	}
	
	@Override
	public String toString() {
		return "OrgNode{" +
				"Id='" + Id + '\'' +
				", Name='" + Name + '\'' +
				", Catgory=" + Catgory +
				", Remark='" + Remark + '\'' +
				", Children=" + Children +
				", Path='" + Path + '\'' +
				", ChildrenIds=" + ChildrenIds +
				", AllChildrenIds=" + AllChildrenIds +
				'}';
	}
}
