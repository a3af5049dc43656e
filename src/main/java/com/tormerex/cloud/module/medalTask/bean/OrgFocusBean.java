/*
 * An organization tree node that plugs into TreeNode: Children forms the subtree, Posts lists the
 * posts for each node, and clone copies one node without its lists.
 */
package com.tormerex.cloud.module.medalTask.bean;

import com.tormerex.cloud.view.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class OrgFocusBean implements TreeNode,Cloneable{

    public String Id;
    public String Name;
    public int Catgory;
    public float Rate;
    public List<OrgFocusBean> Children;
    public List<PostsBean>  Posts;
    public boolean Show;


    @Override
    public OrgFocusBean clone(){
        try {
            OrgFocusBean clone = (OrgFocusBean) super.clone();
            clone.Children = new ArrayList();
            clone.Posts = new ArrayList();
            return clone;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public TreeNode getChildNode(int index) {
        // Valid only for an index from 0 to getChildNodeCount() minus 1, and a null Children
        // throws here.
        return Children.get(index);
    }

    @Override
    public int getChildNodeCount() {
        return Children == null ? 0 : Children.size();
    }

    @Override
    public Object getNodeData() {
        return this;
    }

    @Override
    public int getNodeId() {
        // Nodes with equal Name get equal ids, and a null Name throws.
        return Name.hashCode();
    }

    @Override
    public int getNodeType() {
        return 0;
    }

    @Override
    public String toString() {
        return "OrgFocusBean{" +
                "Id='" + Id + '\'' +
                ", Name='" + Name + '\'' +
                ", Category=" + Catgory +
                ", Rate=" + Rate +
                ", Children=" + Children +
                ", Posts=" + Posts +
                ", Show=" + Show +
                '}';
    }
}
