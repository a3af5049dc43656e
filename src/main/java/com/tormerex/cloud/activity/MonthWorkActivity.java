/*
 * Shows a month calendar of work records and the task list for one selected day, starting from the
 * yyyy-MM-dd "date" intent extra and its month. loadMonthData fetches per-day summaries once per
 * month and caches them in monthDataMap, and the calendar's drawDay reads that cache to mark days
 * that have records. Tapping a marked day, or a month response that contains selectedDay, calls
 * loadDayData, which refills the shared dayWorkList behind the task list. The header arrows move
 * the calendar one month back or forward and load that month.
 */
package com.tormerex.cloud.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.CalendarAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DayWork;
import com.tormerex.cloud.bean.WorkItem;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.GradientHelper;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.core.view.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的月度工作
 *
 */
public class MonthWorkActivity extends BaseActivity {

    private CalendarAdapter calendarAdapter;
    private GridView dayGridView;
    private GridView workListView;
    /**
     * The outer key is the month as yyyy-MM and the inner key is each record's TaskDay; once a
     * month is stored here, even with an empty map, it is not requested again.
     */
    private Map<String, Map<String, DayWork>> monthDataMap = new HashMap<>();
    /**
     * The work list adapter holds this same list, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<WorkItem> dayWorkList = new ArrayList<>();
    private TextView monthView;
    private View preMonthView;
    private View nextMonthView;
    private EmptyView emptyView;
	/**
	 * A selected day in yyyy-MM-dd form belongs to the month that is its yyyy-MM prefix.
	 */
	private String selectedDay;
	private String selectedMonth;

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_work_layout);
		selectedDay = getIntent().getStringExtra("date");
		selectedMonth = DateUtil.convertDateFormat(selectedDay, "yyyy-MM-dd", "yyyy-MM");
        // initView must run before loadMonthData, because the response handler redraws
        // calendarAdapter, which initView creates.
        initView();
		loadMonthData(selectedMonth);
    }

    private void initView() {
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setCustomView(R.layout.view_month_work_head_layout);
        getHeadBar().setCustomLayoutShown(true);
        preMonthView = getHeadBar().findViewById(R.id.preMonthView);
        nextMonthView = getHeadBar().findViewById(R.id.nextMonthView);
        monthView = (com.tormerex.core.view.TextView) getHeadBar().findViewById(R.id.monthView);
        monthView.setText(selectedMonth);
        preMonthView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getMonth(-1) gives the month before the adapter's current one. selectedMonth and
				// the header change before loading, so drawDay reads the new month's cache entry.
				// selectedDay is kept, so it is highlighted only while its month is shown.
				Calendar calendar = calendarAdapter.getMonth(-1);
				selectedMonth = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
				monthView.setText(selectedMonth);
				calendarAdapter.setDate(calendar);
				loadMonthData(selectedMonth);
			}
		});
        nextMonthView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = calendarAdapter.getMonth(1);
				selectedMonth = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
				monthView.setText(selectedMonth);
				calendarAdapter.setDate(calendar);
				loadMonthData(selectedMonth);
			}
		});
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        dayGridView = (GridView) findViewById(R.id.dayGridView);
        workListView = (GridView) findViewById(R.id.workListView);
        
        calendarAdapter = new CalendarAdapter(this, R.layout.item_work_month_layout, 1, 1) {
        	
        	int highlightColor = getResources().getColor(R.color.defaultYellow);
        	
			@Override
			public void drawDay(ViewHolder holder, Calendar date, int index, int firstSelectedDateIndex, int daySize, boolean fullDate) {
				// Cells before firstSelectedDateIndex or past the month's last day are padding and
				// are hidden. For example, with firstSelectedDateIndex 3 and daySize 30, indices 3
				// to 32 are drawn.
				if(index >= firstSelectedDateIndex && index < firstSelectedDateIndex + daySize) {
					holder.getRootView().setVisibility(View.VISIBLE);
					TextView dayView = (TextView) holder.findView(R.id.dayView);
					View statuView = holder.findView(R.id.statuView);
					dayView.setText(DateUtil.formatTime(date.getTimeInMillis(), "d"));
					String dateValue = DateUtil.formatTime(date.getTimeInMillis(), "yyyy-MM-dd");
					Map<String, DayWork> dayMap = monthDataMap.get(selectedMonth);
					// With no selected day, the adapter's fullDate flag decides the highlight;
					// otherwise only the cell whose date string equals selectedDay is highlighted.
					boolean isSelectedDay = fullDate;
					if(!TextUtils.isEmpty(selectedDay)) {
						isSelectedDay = TextUtils.equals(selectedDay, dateValue);
					}
					holder.getRootView().setBackgroundColor(isSelectedDay ? highlightColor : 0);
					dayView.setTextColor(isSelectedDay ? Color.WHITE : getResources().getColor(R.color.defaultTextColor_66));
					// The status dot shows only when the cached month has an entry for this date;
					// before the month's response arrives, dayMap is null and no dots show.
					if(dayMap != null && dayMap.containsKey(dateValue)){
						statuView.setVisibility(View.VISIBLE);
						statuView.setSelected(isSelectedDay);
					}else {
						statuView.setVisibility(View.INVISIBLE);
					}
				}else {
					holder.getRootView().setVisibility(View.INVISIBLE);
				}
			}
		};
		
		int lineWidth = DensityUtil.dpToPx(this, 0.5f);
		// Seven columns, one per weekday, separated by half-dp lines.
		dayGridView.setLayout(7, lineWidth, lineWidth, getResources().getColor(R.color.defaultLine));
        dayGridView.setAdapter(calendarAdapter);
        dayGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
			
			@Override
			public void onItemClick(GridView parent, View view, int position) {
				// Taps on padding cells are ignored, using the same offset and month-length range
				// as drawDay.
				if(position>=calendarAdapter.getFirstDayOffset() && position < calendarAdapter.getFirstDayOffset() + calendarAdapter.getDaysInMonth()) {
					Calendar calendar = (Calendar) calendarAdapter.getItem(position);
					selectedDay = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
					Map<String, DayWork> dayMap = monthDataMap.get(selectedMonth);
					// A day with no cached record skips the request and only empties the list; the
					// calendar is redrawn either way so the highlight moves.
					if(dayMap != null && dayMap.containsKey(selectedDay)) {
						loadDayData(selectedDay);
					}else {
						dayWorkList.clear();
						workListView.getAdapter().notifyDataSetChanged();
					}
					calendarAdapter.notifyDataSetChanged();
				}
			}
		});
        
        workListView.setAdapter(new BaseListAdapter(MonthWorkActivity.this, dayWorkList, R.layout.item_work_day_layout) {
        	
        	public void bindWorkItem(ViewHolder holder, WorkItem item, int position) {
        		TextView infoView = (TextView) holder.findView(R.id.infoView);
        		TextView timeView = (TextView) holder.findView(R.id.timeView);
        		View circleView = holder.findView(R.id.circleView);
        		View topLine = holder.findView(R.id.topLine);
        		View bottomLine = holder.findView(R.id.bottomLine);
        		// The connector lines are hidden above the first item and below the last, so a
        		// single item shows neither.
        		topLine.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        		bottomLine.setVisibility(position < getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
        		infoView.setText(item.TaskContent);
        		if(TextUtils.isEmpty(item.TaskTime)) {
        			timeView.setVisibility(View.GONE);
        		}else {
        			timeView.setText(item.TaskTime);
        			timeView.setVisibility(View.VISIBLE);
        		}
        		// The ring drawable is built only when the view has no background yet, so a
        		// recycled item view keeps the one it already has.
        		if(circleView.getBackground() == null) {
        			circleView.setBackgroundDrawable(GradientHelper.createStrokeDrawable(0xfffbca90, DensityUtil.dpToPx(mContext, 3), getResources().getColor(R.color.defaultYellow)));
        		}
        	}
        	
			@Override
			public void bindData(ViewHolder holder, Object data, int position) {
				bindWorkItem(holder, (WorkItem)data, position);
			}
		});
        // Positions the calendar on selectedMonth before any data arrives.
        calendarAdapter.setDateMillis(DateUtil.parseToMillis(selectedMonth, "yyyy-MM"));
    }
    
    private void loadMonthData(final String month) {
    	// Only months not yet cached are requested; a failed request stores nothing, so that month
    	// is asked for again the next time it is loaded.
    	if(!monthDataMap.containsKey(month)) {
    		RequestParams params = new RequestParams(App.sessionParams);
    		params.put("taskMonth", month);
    		params.putBoolean("hasDefault", false);
    		HttpUtil.request(this, "MonthlyKanban/GetMonthlyKanbanListByMonth", params, new ListResponseHandler<DayWork>(DayWork.class) {
				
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
				}
				
				@Override
				public void onSuccess(List<DayWork> data) {
					Map<String, DayWork> sourceMap = new HashMap<>();
					// The map is put into the cache before it is filled; if two records share a
					// TaskDay, the later one wins.
					monthDataMap.put(month, sourceMap);
					for(DayWork dayWork : data) {
						sourceMap.put(dayWork.TaskDay, dayWork);
					}
					calendarAdapter.notifyDataSetChanged();
					// A prefix test ties the selected day to the loaded month, since a yyyy-MM-dd
					// day starts with its yyyy-MM month. The day request then runs whether or not
					// that day has a record.
					if(selectedDay.startsWith(month)) {
						loadDayData(selectedDay);
					}
				}
			});
    	}
    }
    
    private void loadDayData(final String day) {
    	// Emptying the list and hiding the empty view before the request keeps an earlier day's
    	// tasks or error from showing while the new day loads.
    	dayWorkList.clear();
		workListView.getAdapter().notifyDataSetChanged();
		emptyView.setVisibility(View.GONE);
    	RequestParams params = new RequestParams(App.sessionParams);
    	params.put("taskDate", day);
    	HttpUtil.request(MonthWorkActivity.this, "MonthlyKanban/GetMonthlyKanbanListByDay", params, new ListResponseHandler<WorkItem>(WorkItem.class) {
			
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
				// For a retryable error, the empty view offers a retry that hides it and requests
				// the same day again. Other errors show either the returned message or a generic
				// server error.
				if(error.isRetryable()) {
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadDayData(day);
						}
					});
				}else {
					if(error.getErrorType() == ErrorType.SERVER_ERROR) {
						emptyView.showError(0, error.getMessage());
					}else {
						emptyView.showServerError();
					}
				}
				// Each branch above only sets the empty view's content, so it is made visible here
				// once for all of them.
				emptyView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onSuccess(List<WorkItem> data) {
				// Clearing again on success makes each response replace the list rather than
				// append to it, even when two day requests overlap.
				dayWorkList.clear();
				dayWorkList.addAll(data);
				workListView.getAdapter().notifyDataSetChanged();
			}
		});
    }
}
