/*
 * Wraps an expandable list adapter and, while the footer is shown, adds one extra group after the
 * wrapped groups to display the load-more footer. Each group-level call first asks
 * isFooterPosition, which is true only for the last group while footerVisible is set. The footer
 * group answers with fixed values (no children, id Long.MIN_VALUE, type 0), and every other call
 * goes to the wrapped adapter at the same position, since wrapped groups keep positions 0 to n-1.
 * Change notices from the wrapped adapter are relayed through the observer, and setFooterVisible
 * rebuilds the list only when the flag actually changes.
 */
package com.tormerex.cloud.view.refresh.abslist;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.tormerex.cloud.view.refresh.BaseRefreshFooter;

class ExpandableFooterAdapter extends BaseExpandableListAdapter {
    private BaseExpandableListAdapter wrappedAdapter;
    private RefreshExpandableListContainer container;
    private BaseRefreshFooter footerHelper;
    private boolean footerVisible;

    /**
     * Re-sends the wrapped adapter's change and invalidation notices as this adapter's own, so the
     * list rebuilds from the combined group count whenever the wrapped data changes.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            notifyDataSetInvalidated();
        }
    };

    public ExpandableFooterAdapter(BaseRefreshFooter footerHelper, RefreshExpandableListContainer container, BaseExpandableListAdapter wrappedAdapter) {
        this.footerHelper = footerHelper;
        this.container = container;
        setWrappedAdapter(wrappedAdapter);
    }

    /**
     * Registers the relay observer on the new adapter and then refreshes, so the group count is
     * recomputed at once; the argument must be non-null because it is dereferenced immediately.
     */
    public void setWrappedAdapter(BaseExpandableListAdapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        wrappedAdapter.registerDataSetObserver(dataSetObserver);
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (isFooterPosition(groupPosition)){
            return null;
        }
        return wrappedAdapter.getChild(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return wrappedAdapter.getChildId(groupPosition, childPosition);
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return wrappedAdapter.getChildType(groupPosition, childPosition);
    }

    @Override
    public int getChildTypeCount() {
        return wrappedAdapter.getChildTypeCount();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return wrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The footer group can never expand because it reports zero children.
        if (isFooterPosition(groupPosition)){
            return 0;
        }
        return wrappedAdapter.getChildrenCount(groupPosition);
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return wrappedAdapter.getCombinedChildId(groupId, childId);
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        // Long.MIN_VALUE is the id getGroupId gives the footer, so it is passed through unchanged
        // instead of being combined by the wrapped adapter.
        if (groupId == Long.MIN_VALUE) {
            return Long.MIN_VALUE;
        }
        return wrappedAdapter.getCombinedGroupId(groupId);
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (isFooterPosition(groupPosition)) {
            return null;
        }
        return wrappedAdapter.getGroup(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Example: 4 wrapped groups with the footer shown gives 5, and the footer sits at position
        // 4.
        return wrappedAdapter.getGroupCount() + (footerVisible ? 1 : 0);
    }

    @Override
    public long getGroupId(int groupPosition) {
        if (isFooterPosition(groupPosition)) {
            return Long.MIN_VALUE;
        }
        return wrappedAdapter.getGroupId(groupPosition);
    }

    @Override
    public int getGroupType(int groupPosition) {
        if (isFooterPosition(groupPosition)) {
            return 0;
        }
        // Type 0 is reserved for the footer and each wrapped type moves up by one, so footer views
        // and wrapped views are recycled apart; wrapped types 0 and 1 become 1 and 2, matching the
        // count of 3 from getGroupTypeCount.
        return wrappedAdapter.getGroupType(groupPosition) + 1;
    }

    @Override
    public int getGroupTypeCount() {
        return wrappedAdapter.getGroupTypeCount() + 1;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (isFooterPosition(groupPosition)) {
            // Inflates and initialises the footer layout only when no recycled view is passed; a
            // recycled view here comes from the footer's own type 0.
            if (convertView == null) {
                convertView = LayoutInflater.from(container.getContext()).inflate(footerHelper.getLayoutId(), parent, false);
                footerHelper.initView(convertView);
            }
            // Runs on every bind so the footer reflects the container's current loading state.
            footerHelper.updateView(convertView,container.isLoadingMore());
            return convertView;
        }
        return wrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        if (isFooterPosition(groupPosition)) {
            return false;
        }
        return wrappedAdapter.isChildSelectable(groupPosition, childPosition);
    }

    @Override
    public boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Expansion events for the footer are dropped because the wrapped adapter has no group at
        // that position.
        if (!isFooterPosition(groupPosition)){
            wrappedAdapter.onGroupCollapsed(groupPosition);
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        if (!isFooterPosition(groupPosition)){
            wrappedAdapter.onGroupExpanded(groupPosition);
        }
    }

    private boolean isFooterPosition(int groupPosition) {
        // Compares against the count that already includes the footer, so the answer depends on
        // footerVisible being current.
        return footerVisible && groupPosition == getGroupCount() - 1;
    }

    protected void setFooterVisible(boolean footerVisible) {
        // 根据条件决定是否显示加载更多指示布局
        if (this.footerVisible != footerVisible) {
            this.footerVisible = footerVisible;
            notifyDataSetChanged();
        }
    }
}
