/*
 * Base for two-level expandable lists: a List<T> of groups drives group count and lookup, while
 * subclasses supply children through getChild and fill rows in bindGroup and bindChild.
 * getGroupView and getChildView follow the same path: reuse or inflate a row through
 * ViewHolder.obtain with their own layout, fetch the item, let the subclass fill the holder, and
 * return its root view.
 */
package com.tormerex.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * 有组的数据列表
 */
public abstract class GroupedListAdapter<T, V> extends BaseExpandableListAdapter {
    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;
    protected int groupLayoutRes;
    protected int childLayoutRes;

    public GroupedListAdapter(Context context, List<T> items, int groupLayoutRes, int childLayoutRes) {
        super();
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.groupLayoutRes = groupLayoutRes;
        this.childLayoutRes = childLayoutRes;
    }

    /**
     * Replaces the group list reference and redraws.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public abstract void bindGroup(ViewHolder holder, T group, int groupPosition, boolean isExpanded);

    public abstract void bindChild(ViewHolder holder, V child, int groupPosition, int childPosition);

    /**
     * getChildrenCount is not implemented here, so a concrete subclass must provide it along with
     * getChild.
     */
    @Override
    public abstract V getChild(int groupPosition, int childPosition);

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, matching hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled convertView keeps its holder and old content, so bindChild must set every
        // field it shows.
        ViewHolder holder = ViewHolder.obtain(parent, convertView, childLayoutRes, inflater);
        V child = getChild(groupPosition, childPosition);
        bindChild(holder, child, groupPosition, childPosition);
        return holder.getRootView();
    }

    @Override
    public T getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Same reuse rule as for children: bindGroup must reset anything a previous group left in
        // the row.
        ViewHolder holder = ViewHolder.obtain(parent, convertView, groupLayoutRes, inflater);
        T group = getGroup(groupPosition);
        bindGroup(holder, group, groupPosition, isExpanded);
        return holder.getRootView();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
