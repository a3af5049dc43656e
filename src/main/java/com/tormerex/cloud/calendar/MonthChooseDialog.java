/*
 * Lets the user pick one month or several months from a twelve-cell grid, moving between years
 * with two grids in a ViewSwitcher. The months list holds twelve Calendars that are moved to
 * currentCalendar's year on each page change. Both grid adapters share that list, so the same
 * instances serve whichever grid is visible. Picks are kept as yyyy-MM strings in selected, so
 * they survive paging. In single-select mode a tap confirms and dismisses at once. In multi-select
 * mode taps toggle a month, and the positive button hands the list to the listener, which can keep
 * the dialog open by returning false.
 */
package com.tormerex.cloud.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthChooseDialog extends AlertDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Indexed by grid position, which matches Calendar.MONTH because months is built in order from
     * 0 to 11.
     */
    private static String[] MONTH_NAMES = new String[] {
            "一月", "二月", "三月", "四月",
            "五月", "六月", "七月", "八月",
            "九月", "十月", "十一月", "十二月"
    };

    private List<Calendar> months = new ArrayList<Calendar>();
    /**
     * Holds yyyy-MM strings; setSelectedMonths copies the input as is, so it can hold duplicates.
     */
    private List<String> selected = new ArrayList<String>();
    private boolean multiSelect;
    private GridView gridView1;
    private GridView gridView2;
    private ViewSwitcher switcher;
    private View leftView;
    private View rightView;
    private TextView monthView;
    private Animation prevInAnim;
    private Animation prevOutAnim;
    private Animation nextInAnim;
    private Animation nextOutAnim;
    /**
     * Holds the shown year on the first day of a month at midnight; its year drives the header and
     * updateItemCalendars.
     */
    private Calendar currentCalendar;
    private MonthChooseListener listener;

    /**
     * isMonthSelectable decides both whether a tap counts and the text colour. The return value of
     * onSelectionConfirmed decides dismissal only in multi-select mode.
     */
    public static interface MonthChooseListener {
        boolean isMonthSelectable(Calendar calendar);
        boolean onSelectionConfirmed(List<String> selectedYearMonths);
    }

    public MonthChooseDialog(@NonNull Context context, boolean multiSelect) {
        super(context);
        this.multiSelect = multiSelect;
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_month_choose_layout, null);
        setView(rootView);
        if (multiSelect) {
            // The buttons are added with no handler. onCreate attaches this dialog as their click
            // listener, which replaces AlertDialog's automatic dismiss so the listener can veto
            // it.
            setButton(BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener)null);
            setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener)null);
        }

        switcher = rootView.findViewById(R.id.viewSwitcher);
        leftView = rootView.findViewById(R.id.leftView);
        rightView = rootView.findViewById(R.id.rightView);
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        monthView = rootView.findViewById(R.id.monthView);
        gridView1 = rootView.findViewById(R.id.gridView1);
        gridView2 = rootView.findViewById(R.id.gridView2);

        currentCalendar = Calendar.getInstance();
        // Day 1 is needed before the MONTH loop: starting from the 31st, setting February would
        // roll over into March.
        clearTimeOfDay();
        for (int i = 0; i < 12; i++) {
            Calendar calendar = (Calendar) currentCalendar.clone();
            calendar.set(Calendar.MONTH, i);
            months.add(calendar);
        }
        gridView1.setAdapter(new MonthAdapter(getContext(), months));
        gridView1.setOnItemClickListener(this);
        gridView2.setAdapter(new MonthAdapter(getContext(), months));
        gridView2.setOnItemClickListener(this);
        monthView.setText(DateUtil.formatTime(currentCalendar.getTimeInMillis(), "yyyy"));
    }

    private void clearTimeOfDay() {
        currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Jumps to the year of the first selected month and refreshes the grid that is showing. An
     * empty selection leaves the year and the grids unchanged.
     */
    private void syncFromSelection() {
        if (selected.size() > 0) {
            long timestamp = DateUtil.parseToMillis(selected.get(0), "yyyy-MM");
            currentCalendar.setTimeInMillis(timestamp);
            clearTimeOfDay();
            monthView.setText(DateUtil.formatTime(currentCalendar.getTimeInMillis(), "yyyy"));
            updateItemCalendars();
            refreshCurrentGrid();
        }
    }

    /**
     * Year is set before month on instances already fixed to day 1, so every cell lands in the
     * shown year without day overflow.
     */
    private void updateItemCalendars() {
        for (int i = 0; i < months.size(); i++) {
            months.get(i).set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
            months.get(i).set(Calendar.MONTH, i);
        }
    }

    public void setListener(MonthChooseListener listener) {
        this.listener = listener;
    }

    /**
     * Passing null clears the selection.
     */
    public void setSelectedMonth(String yearMonth) {
        selected.clear();
        if (yearMonth != null) {
            selected.add(yearMonth);
        }
        syncFromSelection();
    }

    public void setSelectedMonths(List<String> selectedYearMonths) {
        selected.clear();
        if (selectedYearMonths != null) {
            selected.addAll(selectedYearMonths);
        }
        syncFromSelection();
    }

    public void refreshCurrentGrid() {
        // The current view can be null before the switcher has children, so it is checked first.
        GridView gridView = (GridView) switcher.getCurrentView();
        if (gridView != null) {
            ((MonthAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == leftView || v == rightView) {
            // The next view is fetched before the switch, because it is the grid about to slide
            // in. With two children, showPrevious and showNext both swap the same pair.
            GridView gridView = (GridView) switcher.getNextView();
            if (v == leftView) {
                if (prevInAnim == null) {
                    prevInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.base_slide_left_in);
                    prevOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.base_slide_right_out);
                }
                switcher.setInAnimation(prevInAnim);
                switcher.setOutAnimation(prevOutAnim);
                // The year changes before updateItemCalendars, so the incoming grid is refreshed
                // with the new year's months.
                currentCalendar.add(Calendar.YEAR, -1);
                switcher.showPrevious();
            } else if (v == rightView){
                if (nextInAnim == null) {
                    nextInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.base_slide_right_in);
                    nextOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.base_slide_left_out);
                }
                switcher.setInAnimation(nextInAnim);
                switcher.setOutAnimation(nextOutAnim);
                currentCalendar.add(Calendar.YEAR, 1);
                switcher.showNext();
            }
            monthView.setText(DateUtil.formatTime(currentCalendar.getTimeInMillis(), "yyyy"));
            updateItemCalendars();
            ((MonthAdapter) gridView.getAdapter()).notifyDataSetChanged();
        } else if (v == getButton(BUTTON_POSITIVE)) {
            // 确认
            if (listener == null || !listener.onSelectionConfirmed(selected)) {
                return;
            }
            dismiss();
        } else if (v == getButton(BUTTON_NEGATIVE)) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (multiSelect) {
            // Button views exist only after super.onCreate, so the listeners are attached here
            // rather than in the constructor.
            getButton(BUTTON_POSITIVE).setOnClickListener(this);
            getButton(BUTTON_NEGATIVE).setOnClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener, every month is selectable.
        if (listener == null || listener.isMonthSelectable(months.get(position))) {
            String yearMonth = DateUtil.formatTime(months.get(position).getTimeInMillis(), "yyyy-MM");
            if (multiSelect) {
                if (selected.contains(yearMonth)) {
                    selected.remove(yearMonth);
                } else {
                    selected.add(yearMonth);
                }
            } else {
                selected.clear();
                selected.add(yearMonth);
                if (listener != null) {
                    // In single-select mode the listener's return value is ignored and the dialog
                    // is always dismissed.
                    listener.onSelectionConfirmed(selected);
                }
                dismiss();
            }
            // Redraws the visible grid so the toggled month's background and colour change.
            GridView gridView = (GridView) switcher.getCurrentView();
            ((MonthAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Reads the outer dialog's selected list and listener at bind time, so notifyDataSetChanged is
     * enough to show any change.
     */
    public class MonthAdapter extends BaseListAdapter {

        int selectedBgRes;
        int themeColor;

        public MonthAdapter(Context context, List<Calendar> datas) {
            super(context, datas, R.layout.item_month_choose_for_dialog_layout);
            TypedValue value = new TypedValue();
            // One TypedValue is reused for both theme attributes; selectedBgRes is read before the
            // second resolveAttribute call overwrites it.
            context.getTheme().resolveAttribute(R.attr.themeCorner5Background, value, true);
            selectedBgRes = value.resourceId;
            context.getTheme().resolveAttribute(R.attr.themeColor, value, true);
            themeColor = context.getResources().getColor(value.resourceId);
        }

        public void bindMonthItem(ViewHolder holder, Calendar calendar, int position) {
            TextView textView = (TextView) holder.findView(R.id.textView);
            textView.setText(MONTH_NAMES[position]);
            String yearMonth = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
            boolean select = selected.contains(yearMonth);
            // Selected months use white text on the theme background; others are dark, or grey
            // when the listener rejects them.
            int color = select ? Color.WHITE : Color.parseColor((listener == null || listener.isMonthSelectable(calendar)) ? "#333333" : "#999999");
            textView.setTextColor(color);
            if (select) {
                textView.setBackgroundResource(selectedBgRes);
            } else {
                textView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public void bindData(ViewHolder holder, Object data, int position) {
            // Assumes every item is a Calendar, as the constructor's list provides.
            bindMonthItem(holder, (Calendar)data, position);
        }

    }

}
