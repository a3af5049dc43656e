package com.tormerex.cloud.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over a list of T: subclasses make a row view and bind an item to it.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
	protected Context mContext;
	protected final List<T> mList = new ArrayList<>();

	public BaseAdapter() {
	}

	public BaseAdapter(Context context) {
		this.mContext = context;
	}

	public void clear() {
		mList.clear();
	}

	public void addCollection(Collection<? extends T> items) {
		mList.addAll(items);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : newView(mContext, position, parent);
		bindView(v, position, getItem(position));
		return v;
	}

	protected abstract View newView(Context context, int position, ViewGroup parent);

	protected abstract void bindView(View v, int position, T item);
}
