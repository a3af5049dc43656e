/*
 * A filter panel where the user picks either one preset date filter from a list or a custom
 * start/end range from a dialog, and the choice is reported to a DateRangeSelectListener. The two
 * modes exclude each other: choosing a preset resets the range labels and their selected state,
 * and choosing a range clears the preset. The active preset is tracked both in selectedFilter and
 * in that DateFilter's selected flag. Each path that changes the choice keeps the two in step
 * before refreshing the adapter, which draws from the flag. Presets are reported at once on tap; a
 * range is reported only through the submit button.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.DateFilter;
import com.tormerex.cloud.calendar.DateRangeDialog;

import java.util.ArrayList;
import java.util.List;

public class DateRangeFilterView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Receives the result: onFilterSelected for a preset, from a list tap or from submit, and
     * onRangeSelected with the two label texts when submit finds a complete range.
     */
    public interface DateRangeSelectListener {

        /**
         * 时间段选中
         *
         * @param dateRangeFilter
         */
        void onFilterSelected(DateFilter dateRangeFilter);

        /**
         * 时间段选中
         *
         * @param start
         * @param end
         */
        void onRangeSelected(String start, String end);

    }

    TextView startView;
    TextView endView;
    View submitView;
    ListView          listView;
    FilterAdapter adapter;
    /**
     * The adapter reads this list. setFilters refills it in place instead of replacing it, so the
     * adapter keeps seeing the same list.
     */
    List<DateFilter> filters = new ArrayList<>();

    DateFilter   selectedFilter;
    /**
     * Built on the first tap of either label and reused after that.
     */
    DateRangeDialog rangePicker;//时间范围选择器

    public DateRangeFilterView(Context context) {
        this(context, null);
    }

    public DateRangeFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateRangeFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this view as root attaches the layout's children to this LinearLayout, so
        // the lookups below find them under root.
        View root = LayoutInflater.from(context).inflate(R.layout.view_date_filter_layout, this);
        startView = root.findViewById(R.id.startView);
        endView = root.findViewById(R.id.endView);
        submitView = root.findViewById(R.id.submitView);
        startView.setOnClickListener(this);
        endView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        listView = root.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        adapter = new FilterAdapter(getContext(), filters);
        listView.setAdapter(adapter);
    }

    /**
     * Shows a range chosen from outside as if it had been picked in the dialog. Both labels are
     * marked selected, which submit requires, and any preset is cleared. The listener is not
     * called.
     */
    public void setRangeText(String start, String end) {
        startView.setText(start);
        endView.setText(end);
        startView.setSelected(true);
        endView.setSelected(true);
        if (this.selectedFilter != null) {
            this.selectedFilter.selected = false;
            this.selectedFilter = null;
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Copies the given filters and adopts the first one flagged selected as the current preset.
     * Later flagged items keep their flag but are not tracked. The range labels are left
     * unchanged.
     */
    public void setFilters(List<DateFilter> filters) {
        this.filters.clear();
        this.filters.addAll(filters);
        this.selectedFilter = null;
        for (DateFilter f : this.filters) {
            if (f.selected) {
                this.selectedFilter = f;
                break;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public DateFilter getSelectedDateRangeFilter() {
        return selectedFilter;
    }

    @Override
    public void onClick(View v) {
        if (v == startView || v == endView) {
            if (rangePicker == null) {
                // The cast requires this view's context to be a BaseActivity; any other Context
                // throws ClassCastException on the first label tap. The callback below does the
                // same work as setRangeText.
                rangePicker = new DateRangeDialog((BaseActivity) getContext(), new DateRangeDialog.DateRangeListener() {
                    @Override
                    public void onRangeSelected(String start, String end) {
                        DateRangeFilterView.this.startView.setText(start);
                        DateRangeFilterView.this.endView.setText(end);
                        startView.setSelected(true);
                        endView.setSelected(true);
                        if (DateRangeFilterView.this.selectedFilter != null) {
                            DateRangeFilterView.this.selectedFilter.selected = false;
                            DateRangeFilterView.this.selectedFilter = null;
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            rangePicker.show();
        } else if (v == submitView) {
            // Submit prefers the preset filter. A range is reported only when both ends were
            // picked, and nothing is reported without a listener.
            if (selectListener != null) {
                if (selectedFilter != null) {
                    selectListener.onFilterSelected(selectedFilter);
                } else if (startView.isSelected() && endView.isSelected()
                        && !TextUtils.isEmpty(startView.getText()) && !TextUtils.isEmpty(endView.getText())) {
                    selectListener.onRangeSelected(startView.getText().toString(), endView.getText().toString());
                }
            }
        }
    }

    /**
     * Moves the preset to the tapped row, clearing the old row's flag first. It resets both labels
     * to their placeholder texts and unselected state so submit cannot see a stale range, then
     * reports the preset at once.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectedFilter != null) {
            selectedFilter.selected = false;
        }
        selectedFilter = filters.get(position);
        selectedFilter.selected = true;
        startView.setText("开始时间");
        endView.setText("结束时间");
        startView.setSelected(false);
        endView.setSelected(false);
        adapter.notifyDataSetChanged();
        if (selectListener != null) {
            selectListener.onFilterSelected(selectedFilter);
        }
    }

    DateRangeSelectListener selectListener;

    public void setDateRangeSelectListener(DateRangeSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Binds each DateFilter row: the check mark shows and the name is marked selected only when
     * the item's selected flag is set. INVISIBLE keeps the check mark's space in the row.
     */
    private class FilterAdapter extends BaseListAdapter {

        public FilterAdapter(Context context, List<DateFilter> datas) {
            super(context, datas, R.layout.item_common_filter_layout);
        }

        public void bindFilterItem(ViewHolder holder, final DateFilter item, final int position) {
            holder.findView(R.id.checkView).setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
            holder.setText2(R.id.nameView, item.name);
            holder.findView(R.id.nameView).setSelected(item.selected);
        }

        @Override
        public void bindData(ViewHolder holder, Object item, int position) {
            bindFilterItem(holder, (DateFilter) item, position);
        }

    }

    /**
     * Selects the preset whose type matches, without notifying the listener or touching the range
     * labels. Each match replaces the previous one, so with duplicate types the last match wins;
     * with no match the current preset stays.
     */
    public void setSelect(int type) {
        for (DateFilter filter : filters) {
            if (filter.type == type) {
                if (selectedFilter != null) {
                    selectedFilter.selected = false;
                }
                selectedFilter = filter;
                selectedFilter.selected = true;
            }
        }
        adapter.notifyDataSetChanged();
    }
}
