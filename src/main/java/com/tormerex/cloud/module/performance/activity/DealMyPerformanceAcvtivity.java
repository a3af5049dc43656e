/*
 * Shows the performance appeals the user must handle for one month at a time, fetched from
 * "MyPerformance/GetPerformanceAppealNeedHandle". onCreate fixes the current month and the month
 * one year back, then loads the current month. Arrow clicks move monthOffset by one, then either
 * reuse that month's list from appealsByMonth or clear the rows and load it again. loadAppeals
 * caches each non-null result and passes it to showAppeals, which builds the adapter once and
 * afterwards only swaps its data. Tapping a row opens DealMyPerformanceComplaintActivity with the
 * appeal's Id as "workId".
 */
package com.tormerex.cloud.module.performance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.performance.MyAppeal;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按月处理绩效申诉
 */
public class DealMyPerformanceAcvtivity extends BaseActivity implements View.OnClickListener{

	private BaseListAdapter adapter;
	private ListView listView;
	private EmptyView emptyView;
	/**
	 * The same "yyyy-MM" string is shown in dateText, sent as "selectedMonth" and used as the key
	 * of appealsByMonth, so all three must use this one format.
	 */
	private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");//处理日期
	private LinearLayout leftArrow;
	private LinearLayout rightArrow;
	private LinearLayout allLayout;
	private String selectedMonth;
	private TextView dateText;
	private TextView totalText;
	private String thisMonth;
	private String yearAgoMonth;
	/**
	 * Months relative to the current month: 0 is this month and negative values go back. Each
	 * arrow tap changes it by exactly one.
	 */
	private int monthOffset = 0;
	/**
	 * Lists already fetched, keyed by month string. Entries are kept for the life of the activity,
	 * so revisiting a month makes no request.
	 */
	private Map<String, List<MyAppeal>> appealsByMonth;
	
	/**获取距离当前月一年前的月份*/
	private String getYearAgoMonth() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, -1);
		return monthFormat.format(cal.getTime());
	}

	/**按偏移月数取月份*/
	private String formatMonth(int i){
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, i);
		return monthFormat.format(calendar.getTime());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.performance_activity_my_performance_layout);
		getHeadBar().setTitleText("处理申诉");
		appealsByMonth = new HashMap<>();
		dateText = (TextView)findViewById(R.id.tv_date);
		totalText = (TextView)findViewById(R.id.tv_total);
		totalText.setVisibility(View.GONE);
		leftArrow = (LinearLayout)findViewById(R.id.ll_left);
		allLayout = (LinearLayout)findViewById(R.id.ll_all);
		rightArrow = (LinearLayout)findViewById(R.id.ll_right);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.pull_refresh_list);
		thisMonth = monthFormat.format(new Date());
		selectedMonth = ""+thisMonth;
		yearAgoMonth = getYearAgoMonth();
		dateText.setText(""+selectedMonth);
		// Loads the current month as soon as the views it needs are found.
		loadAppeals(selectedMonth);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyAppeal myAppeal=(MyAppeal) parent.getItemAtPosition(position);
				if (myAppeal != null) {
					Intent intent = new Intent(DealMyPerformanceAcvtivity.this,DealMyPerformanceComplaintActivity.class);
					intent.putExtra("workId", myAppeal.Id);
					jumpToActivityForResult(intent, 0xbd);
				}
			}
		});
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		// listView.setEmptyView is only attached in handFinish, so the ListView starts showing or
		// hiding this view by itself after the first request ends.
		emptyView.showEmpty("当前没有申诉需要处理");
	}
	
	/**
	 * Reloads whatever month is selected when retry is tapped, which may differ from the month
	 * whose request failed.
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			loadAppeals(selectedMonth);
		}
	};
	
	/**
	 * month is final so that the callback caches the list under the month that was requested.
	 */
	private void loadAppeals(final String month) {
		RequestParams requestParams = new RequestParams(App.sessionParams);
		requestParams.put("selectedMonth", month);
		HttpUtil.request(this, "MyPerformance/GetPerformanceAppealNeedHandle", requestParams, new ListResponseHandler<MyAppeal>(MyAppeal.class,false) {
			@Override
			public void onSuccess(List<MyAppeal> list) {
				// A null list leaves both the cache and the rows unchanged.
				if(list != null){
					allLayout.setVisibility(View.VISIBLE);
					showAppeals(list);
					appealsByMonth.put(month, list);
				}
				if(adapter == null || adapter.isEmpty())
					emptyView.showEmpty("当前没有申诉需要处理");
			}
					
			@Override 
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// Retryable errors get a retry button bound to retryListener; all other errors
				// show the server error state.
				if(error.isRetryable())
					emptyView.showNetError(true,retryListener);
				else
					emptyView.showServerError();
			}
				
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				listView.setEmptyView(emptyView);
				closeMyDialog();
			}
		});
	}
	
	private void showAppeals(List<MyAppeal> list) {
		// The adapter is built from the first list that arrives; every later list only replaces
		// its data through refreshData.
		if(adapter == null){
			adapter = new BaseListAdapter(DealMyPerformanceAcvtivity.this, list, R.layout.performance_item_deal_my_appeal_layout) {
				@Override
				public void bindData(ViewHolder holder, Object item, int position) {
					convert(holder, (MyAppeal)item, position);
				}
				public void convert(ViewHolder holder, MyAppeal item, int position) {
					TextView tv_new_message = (TextView)holder.findView(R.id.tv_new_message);  
					// The red marker shows only while RedDotCache holds an APPEAL_2B_DEAL dot for
					// this appeal's Id.
					tv_new_message.setVisibility(RedDotCache.containsDot(DotType.APPEAL_2B_DEAL, item.Id) ? View.VISIBLE : View.GONE);
					holder.setText2(R.id.tv_time, ""+item.CreateTime);
					holder.setText2(R.id.tv_name, "申诉人:"+item.CheckorName);
					holder.setUserInfoClick(DealMyPerformanceAcvtivity.this, R.id.tv_name, item.AimedUserId);
					holder.setText2(R.id.tv_content, "工作内容:"+item.WorkContent);
					// Statu 1, 2 and 3 get a label; any other value sets no text on tv_statu.
					if(1 == item.Statu){
						holder.setText2(R.id.tv_statu, "处理中");
					}else if(2 == item.Statu){
						holder.setText2(R.id.tv_statu, "已完成");
					}else if(3 == item.Statu){
						holder.setText2(R.id.tv_statu, "已过期");
					}
				}
			};
			listView.setAdapter(adapter);
		}else {
			adapter.refreshData(list);
		}
	}

	@Override
	public void onClick(View v) {
		// A left tap lowers the offset and a right tap raises it; other ids leave selectedMonth as
		// it is but still run the steps below.
		if(v.getId()==R.id.ll_left){
			selectedMonth = formatMonth(--monthOffset);
			rightArrow.setVisibility(View.VISIBLE);
		}else if (v.getId()==R.id.ll_right) {
			selectedMonth = formatMonth(++monthOffset);
		}
		dateText.setText(""+selectedMonth);
		LogManager.debug("i======="+monthOffset);
		LogManager.debug("selectMonth======="+selectedMonth);
		// The arrows hide at the range ends: left at offset -12 (month one year back), right at
		// offset 0. From this month, twelve left taps reach yearAgoMonth and hide the left arrow.
		if(TextUtils.equals(yearAgoMonth, selectedMonth))
			leftArrow.setVisibility(View.INVISIBLE);
		else 
			leftArrow.setVisibility(View.VISIBLE);
		if(TextUtils.equals(selectedMonth, thisMonth))
			rightArrow.setVisibility(View.INVISIBLE);
		else 
			rightArrow.setVisibility(View.VISIBLE);
		//get list
		List<MyAppeal> list = appealsByMonth.get(selectedMonth);
		// A cached month is shown at once. Otherwise the rows are emptied first, so the previous
		// month's appeals do not remain on screen while the request runs.
		if(list != null){
			showAppeals(list);
			LogManager.debug("map获取");
		}else {
			if(adapter != null)
				adapter.refreshData(new ArrayList<MyAppeal>());
			loadAppeals(selectedMonth);
			LogManager.debug("联网获取");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebinding the rows re-reads RedDotCache, so markers changed in another screen are
		// updated on return.
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
}
