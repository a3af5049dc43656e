package com.tormerex.cloud.view.groupedrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.view.groupedrecyclerview.holder.GroupedViewHolder;

/**
 * A RecyclerView adapter over groups: each group shows an optional header, its children and an
 * optional footer, one after another. Subclasses say how many groups and children there are,
 * which layout each part uses and how to bind it.
 */
public abstract class BaseGroupedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_CHILD = 3;

    protected Context mContext;

    /** useBinding: only false (plain layout inflation) is used by the app. */
    public BaseGroupedAdapter(Context context, boolean useBinding) {
        this.mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(GroupedViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(GroupedViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(GroupedViewHolder holder, int groupPosition, int childPosition);

    private int groupItemCount(int group) {
        return (hasHeader(group) ? 1 : 0) + getChildrenCount(group) + (hasFooter(group) ? 1 : 0);
    }

    /** {group, child (-1 for header, -2 for footer)} of an adapter position. */
    private int[] locate(int position) {
        int groups = getGroupCount();
        for (int group = 0; group < groups; group++) {
            int count = groupItemCount(group);
            if (position < count) {
                if (hasHeader(group)) {
                    if (position == 0) {
                        return new int[]{group, -1};
                    }
                    position--;
                }
                if (position < getChildrenCount(group)) {
                    return new int[]{group, position};
                }
                return new int[]{group, -2};
            }
            position -= count;
        }
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            count += groupItemCount(group);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int child = locate(position)[1];
        return child == -1 ? TYPE_HEADER : child == -2 ? TYPE_FOOTER : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? getHeaderLayout(viewType)
                : viewType == TYPE_FOOTER ? getFooterLayout(viewType) : getChildLayout(viewType);
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        return new GroupedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] == -1) {
            onBindHeaderViewHolder((GroupedViewHolder) holder, at[0]);
        } else if (at[1] == -2) {
            onBindFooterViewHolder((GroupedViewHolder) holder, at[0]);
        } else {
            onBindChildViewHolder((GroupedViewHolder) holder, at[0], at[1]);
        }
    }

    /** The adapter position of a child; call after the child is gone from the data. */
    public void notifyChildRemoved(int groupPosition, int childPosition) {
        int position = 0;
        for (int group = 0; group < groupPosition; group++) {
            position += groupItemCount(group);
        }
        position += (hasHeader(groupPosition) ? 1 : 0) + childPosition;
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }
}
