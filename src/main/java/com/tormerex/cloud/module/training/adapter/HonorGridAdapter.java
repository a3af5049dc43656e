/*
 * Lays out honour items in a grid and can append one extra "添加" cell after them that calls
 * onAddClick, while real items call onHonorClick. getCount, getItem and bindHonor agree on this
 * layout: the extra cell takes the last position and has no backing honour.
 */
package com.tormerex.cloud.module.training.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.honor.HonorBase;
import com.tormerex.cloud.view.HonorImageView;

import java.util.List;

/**
 * 荣誉墙适配器
 */
public abstract class HonorGridAdapter extends BaseListAdapter {

    private boolean addEnabled = false;

    public HonorGridAdapter(Context context, List<HonorBase> list, boolean addEnabled) {
        super(context, list, R.layout.training_item_medal_grid_layout);
        this.addEnabled = addEnabled;
    }

    @Override
    public void bindData(ViewHolder holder, Object obj, int position) {
        HonorBase Honor = (HonorBase) obj;
        bindHonor(holder, Honor, position);
    }

    /**
     * Returns null for a position past the list, which is the add cell's position when addEnabled
     * is true; for example, with 3 honours position 3 yields null.
     */
    public HonorBase getHonor(int position) {
        HonorBase result = null;
        if (position < getList().size()) {
            result = (HonorBase)super.getItem(position);
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        return getHonor(position);
    }

    protected abstract void onAddClick();

    public void bindHonor(ViewHolder holder, HonorBase Honor, int position) {
        HonorImageView honorImageView = (HonorImageView) holder.findView(R.id.honorImageView);
        TextView nameView = (TextView) holder.findView(R.id.honorNameView);
        // The add cell is recognised only by being last, so Honor is not read for it and may be
        // null.
        if (addEnabled && position == getCount() - 1) { //添加按钮
            honorImageView.setHonorImage(R.drawable.add_touxiang);
            nameView.setText("添加");
            honorImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAddClick();
                }
            });
        } else {
            honorImageView.setHonorImage(Honor.HonorPic);
            honorImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onHonorClick();
                }
            });
            nameView.setText(Honor.HonorName);
        }
    }

    /**
     * Changes the count on the next getCount call; the grid is not refreshed here.
     */
    public void setAddEnabled(boolean addEnabled) {
        this.addEnabled = addEnabled;
    }

    protected abstract void onHonorClick();

    @Override
    public int getCount() {
        // One slot is added for the add cell, so 3 honours give a count of 4.
        return super.getCount() + (addEnabled ? 1 : 0);
    }
}
