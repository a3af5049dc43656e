/*
 * A single-choice list of CommonFilter entries. Each row shows a check mark, the name, and either
 * an unread badge or a plain count. A tap moves the selected flag to the tapped entry, redraws the
 * list and tells the OnTypeSelectListener. The adapter is built over the same filters list object,
 * so setFilters changes that list in place and then only needs notifyDataSetChanged to show the
 * new rows.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.CommonFilter;

import java.util.ArrayList;
import java.util.List;

public class CommonFilterContainer extends LinearLayout implements AdapterView.OnItemClickListener {

    ListView listView;
    CommonFilterAdapter adapter;
    /**
     * This list instance is handed to the adapter in initView, so list positions here match
     * adapter positions in onItemClick.
     */
    List<CommonFilter> filters = new ArrayList<>();
    /**
     * Points to the entry whose selected flag this view last set, or null when no entry is marked
     * selected.
     */
    CommonFilter selectedFilter;
    OnTypeSelectListener typeSelectListener;

    public CommonFilterContainer(Context context) {
        this(context, null);
    }

    public CommonFilterContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonFilterContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_common_filter_layout, this);
        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        adapter = new CommonFilterAdapter(getContext(), filters);
        listView.setAdapter(adapter);
    }
    
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The list must not be null, because addAll throws NullPointerException on null. Only the
     * first entry with selected set becomes selectedFilter; with none, it stays null.
     */
    public void setFilters(List<CommonFilter> list) {
        this.filters.clear();
        this.filters.addAll(list);// 这里不是替换，因为filters可能在其他地方已经被引用了
        selectedFilter = null;
        for (CommonFilter filter : list) {
            if (filter.selected) {
                selectedFilter = filter;
                break;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    public CommonFilter getSelectedCommonFilter() {
        return selectedFilter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The old flag is cleared before the new one is set, so a tap leaves one entry checked.
        // Tapping the already selected row clears and resets the same entry, and the listener
        // still fires.
        if (selectedFilter != null) {
            selectedFilter.selected = false;
        }
        selectedFilter = filters.get(i);
        selectedFilter.selected = true;
        adapter.notifyDataSetChanged();
        if (typeSelectListener != null) {
            typeSelectListener.onTypeSelected(selectedFilter);
        }
    }

    /**
     * Binds each CommonFilter to a row of item_common_filter_layout through the ViewHolder
     * helpers.
     */
    private class CommonFilterAdapter extends BaseListAdapter {
        private ColorStateList nameColors;
        public CommonFilterAdapter(Context context, List<CommonFilter> list) {
            super(context, list, R.layout.item_common_filter_layout);
        }

        public void bindFilterView(ViewHolder holder, CommonFilter filter, int position) {
            TextView nameView = (TextView) holder.findView(R.id.nameView);
            // The name view's default colors are taken from the first row bound. Rows without a
            // custom color get them back, because a recycled row may still carry an earlier custom
            // color.
            if (nameColors == null) {
                nameColors = nameView.getTextColors();
            }
            /** 选中项前面的勾 */
            holder.findView(R.id.checkView).setVisibility(filter.selected ? VISIBLE : View.INVISIBLE);
            /** 选项名称 */
            holder.setText2(R.id.nameView, filter.name);
            nameView.setSelected(filter.selected);

            // In unread mode the badge shows only for a positive count: 0 hides it. In count mode
            // 0 is shown as "0" and only a negative count hides the view.
            boolean showAsUnreadCount = filter.isShowAsUnreadCount();
            if (showAsUnreadCount) {
                holder.setVisibility2(R.id.countView, View.GONE);
                if (filter.count > 0) {
                    holder.setVisibility2(R.id.unreadView, VISIBLE);
                    holder.setText2(R.id.unreadView, filter.count + "");
                } else {
                    holder.setVisibility2(R.id.unreadView, View.GONE);
                }
            } else {
                holder.setVisibility2(R.id.unreadView, View.GONE);
                if (filter.count >= 0) {
                    holder.setVisibility2(R.id.countView, VISIBLE);
                    View countView = holder.findView(R.id.countView);
                    countView.setSelected(filter.selected);
                    holder.setText2(R.id.countView, filter.count + "");
                } else {
                    holder.setVisibility2(R.id.countView, View.GONE);
                }
            }

            if (filter.isShowCustomColor()) {
                nameView.setTextColor(filter.getNameColor());
            } else {
                nameView.setTextColor(nameColors);
            }
        }

        @Override
        public void bindData(ViewHolder holder, Object item, int position) {
            // Every item in the list must be a CommonFilter, or this cast throws
            // ClassCastException.
            CommonFilter filter = (CommonFilter)item;
            bindFilterView(holder, filter, position);
        }
    }

    public void setTypeSelectListener(OnTypeSelectListener typeSelectListener) {
        this.typeSelectListener = typeSelectListener;
    }

    public interface OnTypeSelectListener {
        /**
         * 选中某项后回调
         *
         * @param filter
         */
        void onTypeSelected(CommonFilter filter);
    }
}
