/*
 * Shows a month calendar and the punch-clock records for one chosen day. Start-up selects
 * yesterday by server time. It then fetches two things: that month's missing-punch dates, cached
 * in missingCardDays by "yyyy-MM", and the day's SignInInfo, whose Details fill signInItems for
 * SignInItemAdapter. The month buttons move the calendar and fetch a month's missing dates only
 * when it is not yet cached. Tapping a day cell reselects it and reloads its records.
 * selectedDate, selectedTime and signInInfo are shared by the calendar drawing, the request
 * callbacks and the item adapter.
 */
package com.tormerex.cloud.module.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.CalendarAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.attendance.SignInInfo;
import com.tormerex.cloud.bean.attendance.SignInItem;
import com.tormerex.cloud.module.approval.activity.ApprovalCreateActivity;
import com.tormerex.cloud.module.attendance.view.TagLayout;
import com.tormerex.cloud.module.attendance.view.TimeView;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.core.view.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendanceSignInInfoActivity extends BaseActivity {
	private View preMonthButton;
	private View nextMonthButton;
	private TextView monthView;
	
	private EmptyView emptyView;
	private GridView dayGridView;
	private GridView workListView;
	
	private CalendarAdapter calendarAdapter;
	
	/**
	 * Day in "yyyy-MM-dd" whose records are shown and highlighted; requests for other days are
	 * dropped on return.
	 */
	private String selectedDate;
	/**
	 * Midnight millis of selectedDate, compared against the day of each shift or punch time to add
	 * yesterday/next-day prefixes.
	 */
	private long selectedTime;
	private String currentMonth;
	
	private List<SignInItem> signInItems = new ArrayList<SignInItem>();
	private SignInInfo signInInfo;
	/**
	 * Missing-punch dates per month, keyed "yyyy-MM" with values in "yyyy-MM-dd"; a present key
	 * means the month was already fetched, even if its list is empty.
	 */
	private Map<String, List<String>> missingCardDays = new HashMap<String, List<String>>();
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_activity_signin_info_layout);
		Calendar calendar = Calendar.getInstance();
		// 86400000 ms is one day, so the initial selection is the day before the server's current
		// time.
		calendar.setTimeInMillis(TimeManager.getInstance().getServerTime() - 86400000L);
		selectedDate = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
		selectedTime = DateUtil.parseToMillis(selectedDate, "yyyy-MM-dd");
		currentMonth = DateUtil.convertDateFormat(selectedDate, "yyyy-MM-dd", "yyyy-MM");
		// Views and adapters must exist before loadSignInInfo, which immediately uses
		// workListView's adapter and emptyView.
		initViews();
		loadSignInInfo(selectedDate);
	}
	
	private void initViews() {
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setCustomView(R.layout.view_month_work_head_layout);
		getHeadBar().setLeftVisible(true);
		preMonthButton = getHeadBar().findViewById(R.id.preMonthView);
		nextMonthButton = getHeadBar().findViewById(R.id.nextMonthView);
		monthView = (TextView) getHeadBar().findViewById(R.id.monthView);
		monthView.setText(currentMonth);
		loadMissingCardDays(currentMonth);
		preMonthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the adapter for the month one step back from the one shown; the header
				// text, the adapter date and the cache check all follow that Calendar.
				Calendar calendar = calendarAdapter.getMonth(-1);
				currentMonth = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
				monthView.setText(currentMonth);
				calendarAdapter.setDate(calendar);
				// Each month's missing dates are requested at most once per activity; revisiting a
				// month reuses the cached list.
				if(!missingCardDays.containsKey(currentMonth)){
					loadMissingCardDays(currentMonth);
				}
			}
		});
		nextMonthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the previous-month handler, but one month forward.
				Calendar calendar = calendarAdapter.getMonth(1);
				currentMonth = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
				monthView.setText(currentMonth);
				calendarAdapter.setDate(calendar);
				if(!missingCardDays.containsKey(currentMonth)){
					loadMissingCardDays(currentMonth);
				}
			}
		});
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		dayGridView = (GridView) findViewById(R.id.dayGridView);
		workListView = (GridView) findViewById(R.id.workListView);
		calendarAdapter = new CalendarAdapter(this, R.layout.item_work_month_layout, 1, 1) {
			int selectedColor = getResources().getColor(R.color.defaultYellow);
			@Override
			public void drawDay(ViewHolder holder, Calendar calendar, int position, int min, int count, boolean isSelected) {
				if (position >= min && position < min + count) {
					holder.getRootView().setVisibility(View.VISIBLE);
					TextView dayView = (TextView) holder.findView(R.id.dayView);
					View statuView = holder.findView(R.id.statuView);
					dayView.setText(DateUtil.formatTime(calendar.getTimeInMillis(), "d"));
					String currentTime = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
					// Null until the month's missing dates arrive, in which case no markers are
					// drawn.
					List<String> missingCardDay = missingCardDays.get(currentMonth);
					if (!TextUtils.isEmpty(selectedDate)) {
						// The highlight is recomputed from selectedDate rather than taken from the
						// adapter, so it follows the chosen day across month changes and only
						// appears in the month containing it.
						isSelected = TextUtils.equals(selectedDate, currentTime);
					}
					holder.getRootView().setBackgroundColor(isSelected?selectedColor:Color.TRANSPARENT);
					dayView.setTextColor(isSelected ? Color.WHITE : getResources().getColor(R.color.defaultTextColor_66));

					if(missingCardDay != null && missingCardDay.contains(currentTime)){
						statuView.setVisibility(View.VISIBLE);
						// The marker takes the selected state so it can restyle itself on the
						// highlighted cell.
						statuView.setSelected(isSelected);
					} else {
						statuView.setVisibility(View.INVISIBLE);
					}
				} else {
					holder.getRootView().setVisibility(View.INVISIBLE);
				}
			}
		};
		// Half a dp, in pixels, is used as the grid-line width for a seven-column week grid.
		int line = DensityUtil.dpToPx(this, .5f);
		dayGridView.setLayout(7, line, line, getResources().getColor(R.color.defaultLine));
		dayGridView.setAdapter(calendarAdapter);
		dayGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(GridView parent, View v, int position) {
				// Uses the same day range as drawDay, so taps on padding cells do nothing.
				if (position >= calendarAdapter.getFirstDayOffset() && position < calendarAdapter.getFirstDayOffset() + calendarAdapter.getDaysInMonth() ) {
					Calendar calendar = (Calendar) calendarAdapter.getItem(position);
					selectedDate = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
					selectedTime = DateUtil.parseToMillis(selectedDate, "yyyy-MM-dd");
					loadSignInInfo(selectedDate);
					// Redraws the calendar so the highlight moves to the new day at once, before
					// the request returns.
					calendarAdapter.notifyDataSetChanged();
				}
			}
		});
		workListView.setAdapter(new SignInItemAdapter(mContext, signInItems));
		calendarAdapter.setDateMillis(DateUtil.parseToMillis(currentMonth, "yyyy-MM"));
	}
	
	/**
	 * signInInfo must be stored before notifyDataSetChanged below, because the adapter reads it to
	 * refresh hasShift.
	 */
	private void showSignInInfo(SignInInfo SignInInfo) {
		this.signInInfo = SignInInfo;
		// The list is shown only when the shift-or-overtime condition holds and Details has at
		// least one item; otherwise the empty view explains why.
		if ((SignInInfo.canWorkOverTime() || !TextUtils.equals(SignInInfo.ShiftName, "00000000-0000-0000-0000-000000000000")) && SignInInfo.Details != null && SignInInfo.Details.size() > 0) {
			this.emptyView.setVisibility(View.GONE);
			workListView.setVisibility(View.VISIBLE);
			signInItems.clear();
			signInItems.addAll(SignInInfo.Details);
			workListView.getAdapter().notifyDataSetChanged();
		} else {
			this.emptyView.setVisibility(View.VISIBLE);
			workListView.setVisibility(View.GONE);
			// A StatusCode other than 1, 2 or 3 leaves the empty view's previous content as it
			// was.
			if (SignInInfo.StatusCode == 1) {
				this.emptyView.showEmpty("今天未给您排班");
			} else if (SignInInfo.StatusCode == 2) {
				this.emptyView.showEmpty("今天请假，好好处理您的事情吧，加油！");
			} else if (SignInInfo.StatusCode == 3) {
				this.emptyView.showEmpty("今天好好休息");
			}
		}
	}

	private void loadSignInInfo(final String date) {
		// The previous day's rows are cleared right away, so stale records never sit under a new
		// selection while loading.
		signInItems.clear();
		workListView.getAdapter().notifyDataSetChanged();
		emptyView.setVisibility(View.GONE);
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("day", date);
		params.put("targetUserId", App.getInstance().getLoginInfo().Id);
		HttpUtil.request(this, "AttendancesShift/ShiftPunchClock", params, new ObjectResponseHandler(SignInInfo.class, false, false) {
			public void processResult(SignInInfo info) {
				// Overtime placeholders are added only for today. Empty Details gets a Status "0"
				// item and then, at size 1, a Status "" item, giving 2. One real item gets one
				// placeholder, giving 2. Three get one, giving 4. Four or more get none.
				if(info.canWorkOverTime() && TextUtils.equals(date, DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd"))){
					if(info.Details == null){
						info.Details = new ArrayList<>();
					}
					if(info.Details.size() < 4){
						SignInItem item = new SignInItem();
						// Placeholders are marked IsLocal. A Status of "0" parses to a non-empty
						// status list, so the item shows as history. An empty Status gives an
						// empty list, so the item shows as future.
						item.IsWorkOverTime = 1;
						item.IsLocal = true;
						item.Status = "0";
						info.Details.add(item);
					}
					if(info.Details.size() == 1){
						SignInItem item = new SignInItem();
						item.IsWorkOverTime = 1;
						item.IsLocal = true;
						item.Status = "";
						info.Details.add(item);
					}
				}
				// Only for yesterday's date. For each on/off pair starting at an even i, when item
				// i+1's Time is on another day, items i and i+1 are marked IsOverDay, which hides
				// the reissue button in the item adapter.
				if(info.Details != null && TextUtils.equals(date, DateUtil.formatTime(TimeManager.getInstance().getServerTime() - 86400000L, "yyyy-MM-dd"))){
					// The loop stops when an even-indexed item has no partner, so a trailing
					// unpaired item is never marked.
					for(int i = 0; i + 1 < info.Details.size(); i += 2){
						if(!TextUtils.equals(date,DateUtil.convertDateFormat(info.Details.get(i + 1).Time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"))){
							info.Details.get(i).IsOverDay = true;
							info.Details.get(i + 1).IsOverDay = true;
						}
					}
				}
				// 只显示当前选中日期的结果
				if (TextUtils.equals(date, selectedDate)) {
					showSignInInfo(info);
				}
			}
			@Override
			protected void handFinish() {
				super.handFinish();
				closeMyDialog();
			}
			@Override
			protected void handStart() {
				super.handStart();
				showMyDialog();
			}
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// Errors for a date no longer selected are ignored, so they cannot cover the
				// current day's results.
				if (!TextUtils.equals(date, selectedDate)) {
					return;
				}
				if (error.isRetryable()) {
					// Retryable failures offer a button that hides the empty view and reloads the
					// same date.
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadSignInInfo(date);
						}
					});
				} else {
					// Server errors show the message from the response; any other non-retryable
					// error shows a generic server-error view.
					if(error.getErrorType() == ErrorType.SERVER_ERROR){
						emptyView.showError(0, error.getMessage());
					} else {
						emptyView.showServerError();
					}
				}
				emptyView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onSuccess(Object o) {
				// Every successful response goes through processResult, which holds the padding,
				// over-day marking and stale-date checks.
				processResult((SignInInfo) o);
			}
		});
	}
	
	private void loadMissingCardDays(final String month){
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("month", month);
		HttpUtil.request(this, "AttendancesShift/GetMissingCardDayOfMonth", params, new ListResponseHandler<String>(String.class, false, false){
			@Override
			public void onSuccess(List<String> t) {
				// Timestamps are cut to "yyyy-MM-dd" so drawDay's contains check matches its own
				// date strings. A null response is stored as an empty list, so the month is not
				// fetched again.
				List<String> days = new ArrayList<String>();
				if(t != null){
					for(String str:t){
						days.add(DateUtil.convertDateFormat(str, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
					}
				}
				missingCardDays.put(month, days);
				// Redraws the calendar so markers appear for the month just loaded.
				calendarAdapter.notifyDataSetChanged();
			}
		});
	}

	private class SignInItemAdapter extends BaseListAdapter{
		/**
		 * Taken from signInInfo on every notifyDataSetChanged; it decides on/off labels, shift
		 * times and whether reissue is offered.
		 */
		boolean hasShift = false;
		public SignInItemAdapter(Context context, List<SignInItem> list) {
			super(context, list, R.layout.attendance_item_signin_layout);
		}
		public void bindItem(ViewHolder viewHolder, final SignInItem item, final int index) {
			View topLine = viewHolder.findView(R.id.topLine);
			View bottomLine = viewHolder.findView(R.id.bottomLine);
			android.widget.TextView workView = (android.widget.TextView) viewHolder.findView(R.id.workView);
			android.widget.TextView timeView = (android.widget.TextView) viewHolder.findView(R.id.timeView);
			View nowLayout = viewHolder.findView(R.id.nowLayout);
			View historyLayout = viewHolder.findView(R.id.historyLayout);
			View futureLayout = viewHolder.findView(R.id.futureLayout);
			View signinView = viewHolder.findView(R.id.signinView);
			android.widget.TextView signinTitleView = (android.widget.TextView) viewHolder.findView(R.id.signinTitleView);
			TimeView signinTimeView = (TimeView) viewHolder.findView(R.id.signinTimeView);
			android.widget.TextView locationView = (android.widget.TextView) viewHolder.findView(R.id.locationView);
			android.widget.TextView remarkView = (android.widget.TextView) viewHolder.findView(R.id.remarkView);
			android.widget.TextView reasonView = (android.widget.TextView) viewHolder.findView(R.id.reasonView);
			android.widget.TextView changeView = (android.widget.TextView) viewHolder.findView(R.id.changeView);
			ImageGridView imageView = (ImageGridView) viewHolder.findView(R.id.imageView);
			TagLayout tagLayout = (TagLayout) viewHolder.findView(R.id.tagLayout);
			android.widget.TextView locationInfoView = (android.widget.TextView) viewHolder.findView(R.id.locationInfoView);
			android.widget.TextView refreshLocationView = (android.widget.TextView) viewHolder.findView(R.id.refreshLocationView);
			// The connector lines are hidden above the first row and below the last, so the
			// timeline has open ends.
			topLine.setVisibility(index == 0?View.INVISIBLE:View.VISIBLE);
			bottomLine.setVisibility(index == getCount()-1?View.INVISIBLE:View.VISIBLE);
			// Rows come in on/off pairs: even indexes are on-duty (上), odd indexes are off-duty
			// (下).
			boolean isOn = (index % 2 == 0);
			if(item.TimeValue == 0 && !TextUtils.isEmpty(item.Time)){
				// Computed once per item, since a non-zero TimeValue is kept. On-duty adds
				// AlowLater+1 minutes; off-duty subtracts AlowLeave minutes. For example, Time
				// 09:00 with AlowLater 5 gives 09:06, and 18:00 with AlowLeave 10 gives 17:50.
				item.TimeValue = DateUtil.parseToMillis(item.Time, "yyyy-MM-dd HH:mm:ss") + (isOn ? item.AlowLater + 1 : -item.AlowLeave) * 60000;
			}
			if(item.StatusList == null){
				// Status is a comma-separated code list, parsed once and cached on the item; an
				// empty Status becomes an empty list.
				item.StatusList = TextUtils.isEmpty(item.Status) ? new ArrayList<String>() :Arrays.asList(item.Status.split(","));
			}
			workView.setText(hasShift?(isOn?"上":"下") : String.valueOf(index + 1));
			// The reissue request opens only with a shift, status code "5" and no IsOverDay flag.
			// It forwards this activity's Id and title extras, the selected date and the 1-based
			// row index as a string.
			if(hasShift && item.StatusList.contains("5") && !item.IsOverDay){
				changeView.setVisibility(View.VISIBLE);
				changeView.setText("申请补卡");
				changeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ApprovalCreateActivity.class);
						intent.putExtra("Id", getIntent().getStringExtra("Id"));
						intent.putExtra("title", getIntent().getStringExtra("title"));
						intent.putExtra("signInDate", selectedDate);
						intent.putExtra("signInIndex", String.valueOf(index + 1));
						jumpToActivity(intent);
					}
				});
			} else {
				changeView.setVisibility(View.GONE);
			}
			String shiftTime = null;
			String currentTime = null;
			if(hasShift && !TextUtils.isEmpty(item.Time)){
				shiftTime = DateUtil.convertDateFormat(item.Time, "yyyy-MM-dd HH:mm:ss", "HH:mm");
				long shiftDay = DateUtil.parseToMillis(DateUtil.convertDateFormat(item.Time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"),"yyyy-MM-dd");
				// Prefixes 昨日 (yesterday) or 次日 (next day) when the shift time falls before or
				// after the selected day. For example, a 02:00 shift on the following day reads
				// 次日02:00.
				if(shiftDay < selectedTime){
					shiftTime = "昨日" + shiftTime; 
				} else if(shiftDay > selectedTime){
					shiftTime = "次日" + shiftTime;
				}
			}
			// An empty status list or code "9" counts as not yet reached (future); any other codes
			// show the history layout.
			if(item.StatusList.size() == 0 || item.StatusList.contains("9")){ //未来
				viewHolder.getRootView().setBackgroundColor(Color.WHITE);
				nowLayout.setVisibility(View.GONE);
				historyLayout.setVisibility(View.GONE);
				futureLayout.setVisibility(View.VISIBLE);
				if(hasShift){
					timeView.setVisibility(View.VISIBLE);
					timeView.setText((isOn ? "上班时间 " : "下班时间 ") + shiftTime);
				} else {
					timeView.setVisibility(View.GONE);
				}
				workView.setEnabled(false);
				// Both branches set the countdown view's target to 0, so a reused row keeps no
				// earlier timer target.
				signinTimeView.setTargetTime(0l, null);
			} else { //当前、历史记录
				signinTimeView.setTargetTime(0l, null);
				viewHolder.getRootView().setBackgroundColor(Color.WHITE);
				nowLayout.setVisibility(View.GONE);
				historyLayout.setVisibility(View.VISIBLE);
				futureLayout.setVisibility(View.GONE);
				if(TextUtils.isEmpty(item.ClockTime)){
					// Without a punch, only the scheduled time is shown, and only with a shift;
					// otherwise shiftTime stays null and the view is hidden.
					timeView.setVisibility(hasShift?View.VISIBLE:View.GONE);
					timeView.setText((isOn ? "上班时间 " : "下班时间 ") + shiftTime);
				} else {
					currentTime = DateUtil.convertDateFormat(item.ClockTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
					long signDay = DateUtil.parseToMillis(DateUtil.convertDateFormat(item.ClockTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"),"yyyy-MM-dd");
					// Only punches exactly one day before, the same day, or one day after get the
					// short form. Punches further away keep the full "yyyy-MM-dd HH:mm".
					if(signDay == selectedTime - 86400000L){
						currentTime = "昨日" + DateUtil.convertDateFormat(item.ClockTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
					} else if(signDay == selectedTime + 86400000L){
						currentTime = "次日" + DateUtil.convertDateFormat(item.ClockTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
					} else if(signDay == selectedTime){
						currentTime = DateUtil.convertDateFormat(item.ClockTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
					}
					timeView.setVisibility(View.VISIBLE);
					timeView.setText(hasShift ? ("打卡时间 " + currentTime + "（" + (isOn ? "上班时间 " : "下班时间 ") + shiftTime + "）") : ("打卡时间 " + currentTime));
				}
				locationView.setText(item.Location);
				locationView.setVisibility(TextUtils.isEmpty(item.Location)?View.GONE:View.VISIBLE);
				remarkView.setText("备注：" + item.Remark);
				remarkView.setVisibility(TextUtils.isEmpty(item.Remark)?View.GONE:View.VISIBLE);
				reasonView.setText("原因：" + item.Reason);
				reasonView.setVisibility(TextUtils.isEmpty(item.Reason)?View.GONE:View.VISIBLE);
				workView.setEnabled(false);
				// Images show only when Pics is non-empty and getImages yields at least one image.
				if(item.Pics != null && item.Pics.size() > 0 && item.getImages().size() > 0){
					imageView.setVisibility(View.VISIBLE);
					imageView.setImages(item.getImages());
				} else {
					imageView.setVisibility(View.GONE);
				}
				if(TextUtils.isEmpty(item.Tag)){
					tagLayout.setVisibility(View.GONE);
				} else {
					tagLayout.setVisibility(View.VISIBLE);
					// Row views are reused, so earlier tags are cleared before the current item's
					// tags are added.
					tagLayout.recycleViews();
					tagLayout.setTagCorner(7);
					tagLayout.setTagPadding(8f, 0, 8f, 0);
					String[] tags = item.Tag.split(",");
					for (int i = 0; i < tags.length; i++) {
						if(TextUtils.isEmpty(tags[i])){
							continue;
						}
						// Tag color depends only on whether Status is exactly "1"; empty entries
						// from the split are skipped.
						tagLayout.addTag(TextUtils.equals("1", item.Status)? 0xFF36BC99:0xFFFFB359, tags[i],1, 11f);
					}
				}
			}
		}
		@Override
		public void bindData(ViewHolder viewHolder, Object t, int index) {
			SignInItem item = (SignInItem) t;
			bindItem(viewHolder, item, index);
		}
		@Override
		public void notifyDataSetChanged() {
			if(signInInfo != null){
				hasShift = signInInfo.hasShift();
			}
			super.notifyDataSetChanged();
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
