/*
 * A month picker overlay: a header shows a year, and a ViewSwitcher flips between two grids that
 * share one list of twelve month calendars. The left and right arrows shift the shared year
 * calendar by one year, rewrite every month calendar to that year and refresh the grid that slides
 * in. Tapping a month cell records it as the selected "yyyy-MM" string, but only if an optional
 * enable controller allows the month and the pick listener approves it. A check controller, if
 * set, decides which cells show a check mark. Clicks outside the content area hide the whole view.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthPickLayout extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Labels are picked by grid position, so position 0 is January whatever year the cell's
	 * calendar holds.
	 */
	private static String[] monthNames = new String[] { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };

	private View rootLayout, contentLayout, leftView, rightView;
	private TextView monthTextView;
	private GridView firstGrid, secondGrid;
	private ViewSwitcher viewSwitcher;
	/**
	 * Year being shown; truncated to the first of the month at midnight in initView and moved one
	 * year per arrow tap.
	 */
	private Calendar yearCalendar;
	/**
	 * Twelve calendars, one per month, shared by both grid adapters, so rewriting them in place
	 * changes what either grid binds.
	 */
	private List<Calendar> monthCalendars = new ArrayList<>();
	private MonthCheckController monthCheckController;
	private MonthEnableController monthEnableController;
	private MonthPickListener monthPickListener;
	/**
	 * Created on the first bind that has a check controller, then reused for every cell.
	 */
	TintedDrawable selectedCheckIcon, normalCheckIcon;
	/**
	 * Compared with each cell's formatted month to mark it selected; while null, no cell is
	 * selected.
	 */
	private String selectedMonth;
	private Calendar selectedCalendar;
	private YearShowListener yearShowListener;

	private Animation leftInAnimation;
	private Animation leftOutAnimation;
	private Animation rightInAnimation;
	private Animation rightOutAnimation;
	private float density;

	public MonthPickLayout(Context context) {
		super(context);
		initView();
	}

	public MonthPickLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MonthPickLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * Copies yearCalendar's year into every entry and resets each entry's month to its index, so
	 * after the year moves to Y+1, entry 3 holds April of Y+1.
	 */
	private void updateMonthCalendars() {
		for (int i = 0; i < monthCalendars.size(); i++) {
			monthCalendars.get(i).set(Calendar.YEAR, yearCalendar.get(Calendar.YEAR));
			monthCalendars.get(i).set(Calendar.MONTH, i);
		}
	}

	public void initView() {
		density = getResources().getDisplayMetrics().density;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.view_month_choose_layout, this);
		rootLayout = view.findViewById(R.id.rootLayout);
		contentLayout = view.findViewById(R.id.contentLayout);
		// The whole view closes the picker in onClick; contentLayout gets the same listener so its
		// clicks are consumed without closing.
		view.setOnClickListener(this);
		contentLayout.setOnClickListener(this);
		viewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
		leftView = view.findViewById(R.id.leftView);
		rightView = view.findViewById(R.id.rightView);
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		monthTextView = (TextView) view.findViewById(R.id.monthView);
		firstGrid = (GridView) view.findViewById(R.id.gridView1);
		secondGrid = (GridView) view.findViewById(R.id.gridView2);

		yearCalendar = Calendar.getInstance();
		// Day 1 and midnight keep the month clones from rolling over (the 31st set to February)
		// and leave only year and month to the "yyyy-MM" comparison.
		yearCalendar.set(Calendar.DAY_OF_MONTH, 1);
		yearCalendar.set(Calendar.HOUR_OF_DAY, 0);
		yearCalendar.set(Calendar.MINUTE, 0);
		yearCalendar.set(Calendar.SECOND, 0);
		yearCalendar.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < 12; i++) {
			Calendar calendar = (Calendar) yearCalendar.clone();
			calendar.set(Calendar.MONTH, i);
			monthCalendars.add(calendar);
		}
		// Two adapters over one list: the switcher alternates the grids, so the incoming one can
		// be refreshed before it shows.
		firstGrid.setAdapter(new MonthAdapter(getContext(), monthCalendars));
		firstGrid.setOnItemClickListener(this);
		secondGrid.setAdapter(new MonthAdapter(getContext(), monthCalendars));
		secondGrid.setOnItemClickListener(this);
	}

	/**
	 * Arguments are in dp, scaled by density and truncated to pixels; 16 at density 2.75 gives 44
	 * px.
	 */
	public void setRootPadding(int left, int top, int right, int bottom) {
		rootLayout.setPadding((int) (left * density), (int) (top * density), (int) (right * density), (int) (bottom * density));
	}

	/**
	 * Rebinds only the visible grid; the other is refreshed by onClick when it slides in.
	 */
	public void refreshCurrentPage() {
		GridView gridView = (GridView) viewSwitcher.getCurrentView();
		if (gridView != null) {
			((MonthAdapter) gridView.getAdapter()).notifyDataSetChanged();
			LogManager.debug("----------notifyDatasetChanged");
		}
	}

	/**
	 * Returns the live calendar, so changes made by the caller move the picker's year.
	 */
	public Calendar getCurCalendar() {
		return yearCalendar;
	}

	@Override
	public void onClick(View v) {
		if (v == leftView || v == rightView) {
			// With two children, the next view is the other grid in either direction, so this is
			// the grid being brought in.
			GridView gridView = (GridView) viewSwitcher.getNextView();
			if (v == leftView) {
				// Each direction's pair of animations is loaded on its first use and kept.
				if (leftInAnimation == null) {
					leftInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.base_slide_left_in);
					rightOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.base_slide_right_out);
				}
				viewSwitcher.setInAnimation(leftInAnimation);
				viewSwitcher.setOutAnimation(rightOutAnimation);
				yearCalendar.add(Calendar.YEAR, -1);
				viewSwitcher.showPrevious();
				if (yearShowListener != null) {
					// The listener runs before updateMonthCalendars, so during the callback the
					// month entries still hold the previous year.
					yearShowListener.onYearChanged(yearCalendar);
				}
			} else if (v == rightView) {
				if (rightInAnimation == null) {
					rightInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.base_slide_right_in);
					leftOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.base_slide_left_out);
				}
				viewSwitcher.setInAnimation(rightInAnimation);
				viewSwitcher.setOutAnimation(leftOutAnimation);
				yearCalendar.add(Calendar.YEAR, 1);
				viewSwitcher.showNext();
				if (yearShowListener != null) {
					yearShowListener.onYearChanged(yearCalendar);
				}
			}
			monthTextView.setText(DateUtil.formatTime(yearCalendar.getTimeInMillis(), "yyyy年"));
			updateMonthCalendars();
			((MonthAdapter) gridView.getAdapter()).notifyDataSetChanged();
		} else if (v != contentLayout) {
			// Any other click, including on the root view itself, hides the picker; clicks on
			// contentLayout do nothing.
			setVisibility(View.GONE);
		}
	}

	public class MonthAdapter extends BaseListAdapter {
		int selectedBackgroundId;
		int themeColor;

		public MonthAdapter(Context context, List<Calendar> monthCalendars) {
			super(context, monthCalendars, R.layout.item_month_choose_layout);
			TypedValue value = new TypedValue();
			// One TypedValue is reused, so each resourceId is read right after its own resolve.
			context.getTheme().resolveAttribute(R.attr.themeCorner5Background, value, true);
			selectedBackgroundId = value.resourceId;
			context.getTheme().resolveAttribute(R.attr.themeColor, value, true);
			themeColor = context.getResources().getColor(value.resourceId);
		}

		/**
		 * A cell is selected when its calendar formats to the same "yyyy-MM" as selectedMonth:
		 * white text on the theme background. Otherwise the text is #999999 if the enable
		 * controller rejects the month, and #333333 if it allows it or there is no controller.
		 */
		public void bindMonthView(ViewHolder holder, Calendar calendar, int position) {
			TextView textView = (TextView) holder.findView(R.id.textView);
			textView.setText(monthNames[position]);
			boolean isSelected = TextUtils.equals(DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM"), selectedMonth);
			if (isSelected) {
				textView.setTextColor(Color.WHITE);
			} else {
				boolean monthEnable = monthEnableController == null ? true : monthEnableController.isEnabled(calendar);
				textView.setTextColor(Color.parseColor(monthEnable ? "#333333" : "#999999"));
			}
			if (isSelected) {
				holder.getRootView().setBackgroundResource(selectedBackgroundId);
			} else {
				holder.getRootView().setBackgroundColor(Color.TRANSPARENT);
			}
			AppCompatImageView checkView = (AppCompatImageView) holder.findView(R.id.checkView);
			if (monthCheckController == null) {
				checkView.setVisibility(View.GONE);
			} else {
				// INVISIBLE keeps the icon's space so cells stay aligned; GONE above applies only
				// without a controller.
				checkView.setVisibility(monthCheckController.isChecked(calendar) ? View.VISIBLE : View.INVISIBLE);
				if (selectedCheckIcon == null) {
					selectedCheckIcon = new TintedDrawable(MonthPickLayout.this.getContext(), R.drawable.ic_filter_check);
					selectedCheckIcon.setTintColor(Color.WHITE);
				}
				if (normalCheckIcon == null) {
					normalCheckIcon = new TintedDrawable(MonthPickLayout.this.getContext(), R.drawable.ic_filter_check);
					normalCheckIcon.setTintColor(themeColor);
				}
				// White check on the selected background, theme-coloured check elsewhere.
				checkView.setImageDrawable(isSelected ? selectedCheckIcon : normalCheckIcon);
			}
		}

		@Override
		public void bindData(ViewHolder holder, Object item, int position) {
			bindMonthView(holder, (Calendar) item, position);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Disabled months ignore taps; with no enable controller every month counts as enabled.
		if (monthEnableController == null ? true : monthEnableController.isEnabled(monthCalendars.get(position))) {
			// Without a pick listener, taps never change the selection.
			if (monthPickListener != null && monthPickListener.canSelectMonth(monthCalendars.get(position))) {
				selectedMonth = DateUtil.formatTime(monthCalendars.get(position).getTimeInMillis(), "yyyy-MM");
				monthTextView.setText(DateUtil.formatTime(monthCalendars.get(position).getTimeInMillis(), "yyyy年"));
				GridView gridView = (GridView) viewSwitcher.getCurrentView();
				((MonthAdapter) gridView.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	public void setContentBackground(Drawable background) {
		contentLayout.setBackgroundDrawable(background);
	}

	/**
	 * Controllers are read only when cells bind, so a change shows after the next refresh, for
	 * example refreshCurrentPage.
	 */
	public void setMonthCheckController(MonthCheckController monthCheckController) {
		this.monthCheckController = monthCheckController;
	}

	public void setMonthEnableController(MonthEnableController monthEnableController) {
		this.monthEnableController = monthEnableController;
	}

	public void setMonthPickListener(MonthPickListener monthPickListener) {
		this.monthPickListener = monthPickListener;
	}

	/**
	 * 设置选择的月份
	 * 
	 * @param monthString
	 *            格式：yyyy-MM
	 */
	public void setSelectMonthString(String monthString) {
		// The grids mark the cell whose month equals this string.
		selectedMonth = monthString;
		long time = DateUtil.parseToMillis(monthString, "yyyy-MM");
		if (selectedCalendar == null) {
			selectedCalendar = Calendar.getInstance();
		}
		selectedCalendar.setTimeInMillis(time);
		yearCalendar.set(Calendar.YEAR, selectedCalendar.get(Calendar.YEAR));
		yearCalendar.set(Calendar.MONTH, selectedCalendar.get(Calendar.MONTH));
		monthTextView.setText(DateUtil.formatTime(yearCalendar.getTimeInMillis(), "yyyy年"));
		// Replaces the calendar with the parsed instant, so it now carries whatever day and time
		// the parse produced.
		yearCalendar.setTimeInMillis(time);
		updateMonthCalendars();
		// Guarded because getCurrentView returns null when the switcher has no child.
		GridView gridView = (GridView) viewSwitcher.getCurrentView();
		if (gridView != null) {
			((MonthAdapter) gridView.getAdapter()).notifyDataSetChanged();
		}
		if (yearShowListener != null) {
			yearShowListener.onYearChanged(yearCalendar);
		}
	}

	public void setYearShowListener(YearShowListener yearShowListener) {
		this.yearShowListener = yearShowListener;
	}

	/**
	 * Asked on each tap of an enabled month; false leaves the selection unchanged.
	 */
	public static interface MonthPickListener {
		public boolean canSelectMonth(Calendar monthCalendar);
	}

	/**
	 * Consulted both when binding (grey text) and on tap (tap ignored).
	 */
	public static interface MonthEnableController {
		public boolean isEnabled(Calendar monthCalendar);
	}

	/**
	 * Receives the live yearCalendar after arrow navigation and after setSelectMonthString.
	 */
	public static interface YearShowListener {
		public void onYearChanged(Calendar calendar);
	}

	/**
	 * True shows the check mark on that month's cell; false hides it but keeps its space.
	 */
	public static interface MonthCheckController {
		public boolean isChecked(Calendar monthCalendar);
	}

}
