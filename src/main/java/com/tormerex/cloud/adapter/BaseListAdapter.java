package com.tormerex.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter for ListView and GridView over a list: the provider gives each item's view type and each
 * type's layout, and bindData fills a row through its ViewHolder.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final LayoutInflater inflater;
    protected List<T> list;
    private final ViewTypeProvider<T> provider;
    // rows start at this index of the list (the entries before it are shown elsewhere)
    private int offset;

    public BaseListAdapter(Context context, List<T> list, int layoutId) {
        this(context, list, new ViewTypeProvider.FixedViewTypeProvider<T>(layoutId));
    }

    public BaseListAdapter(Context context, List<T> list, int offset, int layoutId) {
        this(context, list, layoutId);
        this.offset = offset;
    }

    public BaseListAdapter(Context context, List<T> list, ViewTypeProvider<T> provider) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.provider = provider;
    }

    public abstract void bindData(ViewHolder holder, T item, int position);

    public List<T> getList() {
        return list;
    }

    /**
     * Shows the given list from now on (the adapter keeps no copy).
     */
    public void refreshData(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : Math.max(0, list.size() - offset);
    }

    @Override
    public T getItem(int position) {
        return list == null ? null : list.get(position + offset);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return provider.getTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return provider.getTypeFor(position, getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.obtain(parent, convertView, provider.getTypeAt(getItemViewType(position)), inflater);
        bindData(holder, getItem(position), position);
        return holder.getRootView();
    }
}
