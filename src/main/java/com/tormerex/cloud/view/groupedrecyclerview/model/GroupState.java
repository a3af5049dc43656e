/*
 * Mutable per-group record of the expand flag, the selectable flag and the child count. Each
 * setter changes only its own field, and nothing here checks that the count is in range.
 */
package com.tormerex.cloud.view.groupedrecyclerview.model;

public class GroupState {

    private boolean expanded;//是否展开
    private boolean selectable;//是否可选
    private int groupSize;//所有child数量

    /**
     * Sets all three fields at once; there is no no-argument constructor.
     */
    public GroupState(boolean expanded, boolean selectable, int groupSize) {
        this.expanded = expanded;
        this.selectable = selectable;
        this.groupSize = groupSize;
    }

    public void setGroupSize(int groupSize) {
        this.groupSize = groupSize;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public int getGroupSize() {
        return groupSize;
    }
}
