/*
 * Shows a centred popup with a twelve-month grid for one year, lets the user page between years
 * with the arrows, and passes a tapped month to a MonthSelectListener. Both GridViews inside the
 * ViewSwitcher wrap the same list of twelve Calendars. yearCalendar holds the year on screen, and
 * syncMonthsToYear rewrites all twelve Calendars to that year before the visible grid is rebound.
 * show takes a "yyyy-MM" string, marks that month as selected and dims the activity, and onDismiss
 * undoes the dimming. Months that start after the current time are greyed out and ignore taps.
 */
package com.tormerex.cloud.background;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthChoosePopup implements OnClickListener, OnItemClickListener, OnDismissListener {

	private BaseActivity activity;
	private PopupWindow popupWindow;
	private View contentView;
	private ViewSwitcher viewSwitcher;
	private View leftArrow;
	private View rightArrow;
	private TextView monthTitle;
	/**
	 * The year on screen; the title and syncMonthsToYear read it.
	 */
	private Calendar yearCalendar;
	private GridView gridFirst;
	private GridView gridSecond;
	/**
	 * Both adapters wrap this one list, so changing these Calendars changes what either grid shows
	 * once it is rebound.
	 */
	private List<Calendar> months = new ArrayList<Calendar>();
	private Calendar selectedCalendar;
	/**
	 * bindMonth compares this string with each cell's Calendar formatted as "yyyy-MM".
	 */
	private String selectedMonth;
	/**
	 * Labels indexed by grid position 0 to 11.
	 */
	private static String[] monthNames = { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };
	
	private Animation leftInAnim, leftOutAnim;
	private Animation rightInAnim, rightOutAnim;
	
	public MonthChoosePopup(BaseActivity activity, MonthSelectListener listener) {
		this.activity = activity;
		this.listener = listener;
		
		View rootView = LayoutInflater.from(activity).inflate(R.layout.view_month_choose_layout, null);
		popupWindow = new PopupWindow(rootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		// A non-null background, together with outside touch, lets a touch outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(this);
		
		contentView = rootView.findViewById(R.id.contentLayout);
		contentView.setBackgroundDrawable(new BubbleDrawable2(activity));
		// Taps on the root, around the bubble, reach onClick's last branch and dismiss the popup;
		// contentView is registered too so that taps inside the bubble are taken and ignored.
		rootView.setOnClickListener(this);
		contentView.setOnClickListener(this);
		
		viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
		leftArrow = rootView.findViewById(R.id.leftView);
		rightArrow = rootView.findViewById(R.id.rightView);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		monthTitle = (TextView) rootView.findViewById(R.id.monthView);
		gridFirst = (GridView) rootView.findViewById(R.id.gridView1);
		gridSecond = (GridView) rootView.findViewById(R.id.gridView2);
		yearCalendar = Calendar.getInstance();
		// Setting the day to the 1st at midnight makes each month's Calendar the exact start of
		// that month, which onItemClick compares with the current time.
		yearCalendar.set(Calendar.DAY_OF_MONTH, 1);
		yearCalendar.set(Calendar.HOUR_OF_DAY, 0);
		yearCalendar.set(Calendar.MINUTE, 0);
		yearCalendar.set(Calendar.SECOND, 0);
		yearCalendar.set(Calendar.MILLISECOND, 0);
		// One Calendar per month, where the list index equals its MONTH value.
		for(int i = 0; i < 12; i++) {
			Calendar calendar = (Calendar) yearCalendar.clone();
			calendar.set(Calendar.MONTH, i);
			months.add(calendar);
		}
		gridFirst.setAdapter(new MonthAdapter(activity, months));
		gridFirst.setOnItemClickListener(this);
		
		gridSecond.setAdapter(new MonthAdapter(activity, months));
		gridSecond.setOnItemClickListener(this);
	}
	
	private void syncMonthsToYear() {
		for(int i = 0; i < months.size(); i++) {
			// The day stays at 1 from construction, so setting MONTH after YEAR never rolls over
			// into the next month.
			months.get(i).set(Calendar.YEAR, yearCalendar.get(Calendar.YEAR));
			months.get(i).set(Calendar.MONTH, i);
		}
	}
	
	public void show(View anchor, String month) {
		long monthTime = DateUtil.parseToMillis(month, "yyyy-MM");
		if(selectedCalendar == null)
			selectedCalendar = Calendar.getInstance();
		selectedCalendar.setTimeInMillis(monthTime);
		yearCalendar.set(Calendar.YEAR, selectedCalendar.get(Calendar.YEAR));
		yearCalendar.set(Calendar.MONTH, selectedCalendar.get(Calendar.MONTH));
		selectedMonth = month;
		monthTitle.setText(DateUtil.formatTime(yearCalendar.getTimeInMillis(), "yyyy年MM月"));
		yearCalendar.setTimeInMillis(monthTime);
		popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		
		// Only the grid now on screen is rebound here; the other grid is rebound in onClick when
		// the switcher moves to it.
		syncMonthsToYear();
		((MonthAdapter) ((GridView)viewSwitcher.getCurrentView()).getAdapter()).notifyDataSetChanged();
		
		// dim the activity behind the popup
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// The activity window is set to 0.7 alpha and dimmed while the popup is open.
		lp.alpha = 0.7f;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		if(v == leftArrow || v == rightArrow) {
			// The next view is taken before switching because it becomes the current one
			// afterwards; with two children, showPrevious and showNext both land on it.
			GridView gridView = (GridView) viewSwitcher.getNextView();
			if(v == leftArrow) {
				// Each in/out animation pair is loaded the first time its arrow is used and kept
				// for later taps.
				if(leftInAnim == null) {
					leftInAnim = AnimationUtils.loadAnimation(activity, R.anim.base_slide_left_in);
					rightOutAnim = AnimationUtils.loadAnimation(activity, R.anim.base_slide_right_out);
				}
				viewSwitcher.setInAnimation(leftInAnim);
				viewSwitcher.setOutAnimation(rightOutAnim);
				// Only the year changes, so the title keeps the month part of yearCalendar from
				// show.
				yearCalendar.add(Calendar.YEAR, -1);
				viewSwitcher.showPrevious();
			} else if(v == rightArrow) {
				if(rightInAnim == null) {
					rightInAnim = AnimationUtils.loadAnimation(activity, R.anim.base_slide_right_in);
					leftOutAnim = AnimationUtils.loadAnimation(activity, R.anim.base_slide_left_out);
				}
				viewSwitcher.setInAnimation(rightInAnim);
				viewSwitcher.setOutAnimation(leftOutAnim);
				yearCalendar.add(Calendar.YEAR, 1);
				viewSwitcher.showNext();
			}
			
			monthTitle.setText(DateUtil.formatTime(yearCalendar.getTimeInMillis(), "yyyy年MM月"));
			syncMonthsToYear();
			((MonthAdapter) gridView.getAdapter()).notifyDataSetChanged();
		} else if(v != contentView) {
			popupWindow.dismiss();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A month counts as past if its first instant is at or before now, so the current month
		// can be picked and later months are ignored. The listener gets the shared Calendar
		// itself, which later calls to syncMonthsToYear change.
		if(months.get(position).getTimeInMillis() <= System.currentTimeMillis()) {
			listener.onMonthSelected(months.get(position));
			popupWindow.dismiss();
		}
	}

	public class MonthAdapter extends BaseListAdapter {

		/**
		 * The resource id comes from a theme attribute and is used as the background of the
		 * selected cell.
		 */
		int selectedBackgroundRes;
		public MonthAdapter(Context context, List<Calendar> list) {
			super(context, list, R.layout.item_month_choose_layout);
			TypedValue typedValue = new TypedValue();
			context.getTheme().resolveAttribute(R.attr.themeCorner5Background, typedValue, true);
			selectedBackgroundRes = typedValue.resourceId;
		}

		@Override
		public void bindData(ViewHolder holder, Object data, int position) {
			bindMonth(holder, (Calendar) data, position);
		}
		
		public void bindMonth(ViewHolder holder, Calendar calendar, int position) {
			TextView textView = (TextView) holder.findView(R.id.textView);
			textView.setText(monthNames[position]);
			// Matching on "yyyy-MM" means the selected cell is lit only when the grid shows the
			// selected month's year.
			boolean isSelected = TextUtils.equals(DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM"), selectedMonth);
			// The selected month gets white text, months after now get #999999 and the rest get
			// #333333.
			textView.setTextColor(isSelected ? Color.WHITE : Color.parseColor(calendar.getTimeInMillis() > System.currentTimeMillis() ? "#999999" : "#333333"));
			if(isSelected) {
				textView.setBackgroundResource(selectedBackgroundRes);
			} else {
				textView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
	}
	
	@Override
	public void onDismiss() {
		// Runs on every way the popup closes and reverses the alpha and dim flag that show set.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 1.0f;
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(lp);
	}
	
	/**
	 * Set in the constructor and called from onItemClick.
	 */
	private MonthSelectListener listener;
	public interface MonthSelectListener {
		public void onMonthSelected(Calendar calendar);
	}
}
