// Stand-in for the NetEase UIKit class: the adapter of a message list, with the multi-select (check) mode.
package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMultiItemFetchLoadAdapter<T> extends BaseAdapter {
    protected final List<T> data;
    protected final List<T> checked = new ArrayList<>();
    private boolean checkMode;

    protected BaseMultiItemFetchLoadAdapter(List<T> data) {
        this.data = data;
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
        checked.clear();
        notifyDataSetChanged();
    }

    public boolean isChecked(T item) {
        return checked.contains(item);
    }

    /** Selects or deselects an item in check mode. */
    public void toggleChecked(T item) {
        if (!checked.remove(item)) {
            checked.add(item);
        }
        notifyDataSetChanged();
    }

    public List<T> getChecked() {
        return new ArrayList<>(checked);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
