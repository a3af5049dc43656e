// Stand-in for the NetEase UIKit class: one row of a TAdapter, made with its no-argument constructor.
package com.netease.nim.uikit.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class TViewHolder {
    protected Context context;
    protected View view;
    private TAdapter adapter;
    private int position;

    protected abstract int getResId();

    protected abstract void inflate();

    protected abstract void refresh(Object item);

    View create(Context context, TAdapter adapter, ViewGroup parent) {
        this.context = context;
        this.adapter = adapter;
        view = LayoutInflater.from(context).inflate(getResId(), parent, false);
        inflate();
        return view;
    }

    void setPosition(int position) {
        this.position = position;
    }

    protected TAdapter getAdapter() {
        return adapter;
    }

    protected int getPosition() {
        return position;
    }

    protected boolean isLastItem() {
        return position == adapter.getCount() - 1;
    }
}
