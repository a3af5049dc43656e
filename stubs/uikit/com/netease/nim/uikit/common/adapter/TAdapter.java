// Stand-in for the NetEase UIKit class: a list adapter whose rows are TViewHolders chosen by a delegate.
package com.netease.nim.uikit.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class TAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final List<T> items;
    protected final TAdapterDelegate delegate;

    public TAdapter(Context context, List<T> items, TAdapterDelegate delegate) {
        this.context = context;
        this.items = items;
        this.delegate = delegate;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, delegate.getViewTypeCount());
    }

    @Override
    public boolean isEnabled(int position) {
        return delegate.enabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Class<? extends TViewHolder> type = delegate.viewHolderAtPosition(position);
        TViewHolder holder = convertView == null ? null : (TViewHolder) convertView.getTag();
        if (holder == null || holder.getClass() != type) {
            try {
                holder = type.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot make " + type, e);
            }
            convertView = holder.create(context, this, parent);
            convertView.setTag(holder);
        }
        holder.setPosition(position);
        holder.refresh(getItem(position));
        return convertView;
    }
}
