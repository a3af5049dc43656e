/*
 * Shows, per month, a store's worst-scoring work items from
 * "MyPerformance/GetBadPerformancesByMonth" and lets the user push them as a notice. onViewCreated
 * only sets up the views, the tenant and the current month; a request is made by loadInitial
 * (first call only), by setTenantId with a different tenant, by retry or by arrow clicks. Each
 * response is cached in supplements by month and sets the push button from its Type. The push
 * button turns the cached items of the selected month into numbered text and opens the notice
 * screen with it. loadInitial and setTenantId use the views and the map, so they need
 * onViewCreated to have run.
 */
package com.tormerex.cloud.module.performance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.performance.Supplement;
import com.tormerex.cloud.bean.performance.Supplement.OrgPoorWorksEntity;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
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
 * 按月显示门店失分最多的工作项，可推送为通知
 */
public class SupplementFragment extends BaseFragment implements View.OnClickListener{

	private ListView listView;
	private BaseListAdapter adapter;
	private Button pushButton;
	private TextView dateText;
	private LinearLayout leftArrow;
	private LinearLayout rightArrow;
	private EmptyView emptyView;
	/**
	 * The "yyyy-MM" string is shown, sent as "selectedMonth" and used as the key of supplements,
	 * so the three must agree.
	 */
	private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");//处理日期
	private String selectedMonth;
	private String today;
	/**
	 * Months relative to the current month; arrow taps keep it between -2 and 0.
	 */
	private int monthOffset = 0;
	/**
	 * Set once the first request is issued by loadInitial, whether or not it succeeds.
	 */
	private boolean loaded;
	/**
	 * Responses keyed by month for the current tenantId; cleared when setTenantId switches tenant,
	 * so one store's data never appears under another.
	 */
	private Map<String, Supplement> supplements;
	/**
	 * Reused buffer: prepare empties it, runInBackground fills it and onComplete reads it.
	 */
	private StringBuilder pushContent = new StringBuilder();

	/**
	 * Replaced by the logged-in user's TenantId in onViewCreated and later by setTenantId; sent on
	 * every request as "targetTenantId".
	 */
	private String tenantId="";
	private TextView tvMonthHint;
	
	/**
	 * 按偏移月数取月份
	 * **/
	private String formatMonth(int i){
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, i);
		return monthFormat.format(calendar.getTime());
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.performance_fragment_supplement_layout, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tenantId = App.getInstance().getLoginInfo().TenantId;
		emptyView = (EmptyView) view.findViewById(R.id.emptyView);
		emptyView.showEmpty("您的餐厅没有进行绩效考核！");
		// The message is set now but the view stays hidden until handFinish attaches it as the
		// list's empty view.
		emptyView.setVisibility(View.GONE);
		listView = (ListView) view.findViewById(R.id.pull_refresh_list);
		tvMonthHint = (TextView) view.findViewById(R.id.tv_month_hint);
		pushButton = (Button) view.findViewById(R.id.bt_push);
		pushButton.setOnClickListener(this);
		dateText = (TextView)view.findViewById(R.id.tv_date);
		leftArrow = (LinearLayout)view.findViewById(R.id.ll_left);
		rightArrow = (LinearLayout)view.findViewById(R.id.ll_right);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		today = monthFormat.format(new Date());
		selectedMonth = ""+today;
		dateText.setText(""+selectedMonth);
		tvMonthHint.setText(selectedMonth+"失分最多,急需改进的工作项");
		supplements = new HashMap<>();
	}
	
	private View.OnClickListener retryListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reloads the month selected when retry is tapped.
			loadSupplements(selectedMonth);
		}
	};
	
	private void loadSupplements(final String month){
		final RequestParams requestParams = new RequestParams(App.sessionParams);
		requestParams.put("selectedMonth", month);
		requestParams.put("targetTenantId", tenantId);
		LogManager.debug("requestParams.put(\"selectedMonth\""+month);
		HttpUtil.request(getActivity(), "MyPerformance/GetBadPerformancesByMonth", requestParams, new ObjectResponseHandler(Supplement.class,false) {
			@Override
			public void onSuccess(Object t) {
				showSupplement((Supplement)t);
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
			
			@Override 
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				if(error.isRetryable())
					emptyView.showNetError(true,retryListener);
				else
					emptyView.showServerError();
			}
				
			public void showSupplement(Supplement supplement) {
				// Type 0 means already pushed: the button is disabled and reads "已推". Any other
				// value enables it with "推送".
				int pushedType = supplement.Type;
				pushButton.setEnabled(pushedType != 0);
				pushButton.setText(pushedType == 0 ? "已推" : "推送");
				pushButton.setClickable(pushedType != 0);
				// Cached under the requested month, captured in the closure, even if the user has
				// moved to another month since.
				supplements.put(month, supplement);
				List<OrgPoorWorksEntity> orgPoorWorks = supplement.OrgPoorWorks;
				// The button and hint appear only when there are items; INVISIBLE keeps their
				// space in the layout.
				int visibility = (orgPoorWorks != null && !orgPoorWorks.isEmpty())?View.VISIBLE:View.INVISIBLE;
				pushButton.setVisibility(visibility);
				tvMonthHint.setVisibility(visibility);
				// A null list is shown as an empty list, so no previous rows remain.
				showSupplements(orgPoorWorks!=null ? orgPoorWorks : new ArrayList<OrgPoorWorksEntity>());
				if(adapter == null || adapter.isEmpty())
					emptyView.showEmpty("您餐厅还没有绩效分数");
			}
		});
	}
	
	private void showSupplements(List<OrgPoorWorksEntity> orgPoorWorks) {
		// The adapter is built from the first list only; later lists replace its data through
		// refreshData.
		if(adapter == null){
			adapter = new BaseListAdapter(getActivity(), orgPoorWorks, R.layout.performance_item_supplement_layout) {
				@Override
				public void bindData(ViewHolder holder, Object item, int position) {
					convert(holder, (OrgPoorWorksEntity)item, position);
				}
				public void convert(ViewHolder holder, final OrgPoorWorksEntity item, int position) {
					holder.setText2(R.id.tv_work, item.WorkContent);
					// An empty Score shows nothing; otherwise a value such as "85" shows as "85
					// 分".
					holder.setText2(R.id.tv_score, TextUtils.isEmpty(item.Score)?"":item.Score+" 分");
					// Type 1 is labelled "日" and Type 2 "月"; other values set no text.
					if(item.Type==1 )
						holder.setText2(R.id.tv_type, "日");
					else if(item.Type==2 )
						holder.setText2(R.id.tv_type, "月");
				}
			};
			listView.setAdapter(adapter);
		}else {
			adapter.refreshData(orgPoorWorks);
		}
	}
	
	/**
	 * Only the first call loads anything; a failed first load is not retried by later calls, only
	 * by the empty view's retry button.
	 */
	public void loadInitial(){
		if(!loaded){
			loadSupplements(selectedMonth);
			loaded = true;
		}
	}

	/**
	 * A null id is ignored and the same id changes nothing. A new id empties the cache and loads
	 * the selected month at once, without touching loaded, so a later loadInitial still makes its
	 * own request.
	 */
	public void setTenantId(String tenantId2) {
		if(tenantId2==null) return;
		LogManager.debug("targettenantId----before---"+tenantId);
		if(!TextUtils.equals(tenantId, tenantId2)){
			supplements.clear();
			tenantId = tenantId2;
			LogManager.debug("targettenantId----after---"+tenantId);
			loadSupplements(selectedMonth);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.bt_push) {
			// The text is built off the main thread from the cached Supplement of the month
			// selected at tap time.
			baseActivity.asyOperation(new BaseActivity.OperationCallback() {
				
				@Override
				public void runInBackground() {
					// supplements may not hold selectedMonth yet. The button can stay visible while
					// that month is loading or after its load has failed.
					Supplement supplement = supplements.get(selectedMonth);
					List<OrgPoorWorksEntity> orgPoorWorks = supplement == null ? null : supplement.OrgPoorWorks;
					if(orgPoorWorks!=null && !orgPoorWorks.isEmpty()){
						// Items are numbered from 1 and use SortScore, not Score. Two items give "
						// 1,<work> <SortScore>分;" and "  2,..." on separate lines.
						for (int i = 1; i <= orgPoorWorks.size(); i++) {
							pushContent.append("  "+i+","+orgPoorWorks.get(i-1).WorkContent+" "+orgPoorWorks.get(i-1).SortScore+"分;\n");
						}
					}
				}
				
				@Override
				public void prepare() {
					pushContent.setLength(0);
				}
				@Override
				public void onComplete() {
					Intent intent =AppIntents.createActionIntent("NoticeCreateActivity");
					// trim drops the leading spaces of the first item and the last newline; the
					// month heading is added in front.
					intent.putExtra("content", selectedMonth+"失分最多,急需改进的工作项"+"\n"+pushContent.toString().trim());
					intent.putExtra("type", 2);
			    	intent.putExtra("importantStoreId", tenantId);
			    	intent.putExtra("selectedMonth", selectedMonth);
			    	jumpToActivity(intent);
				}
			});
		} else {
			if(v.getId()==R.id.ll_left){
				selectedMonth = formatMonth(--monthOffset);
				rightArrow.setVisibility(View.VISIBLE);
			}else if (v.getId()==R.id.ll_right) {
				selectedMonth = formatMonth(++monthOffset);
			}
			dateText.setText(""+selectedMonth);
			tvMonthHint.setText(selectedMonth+"失分最多,急需改进的工作项");
			//limit range
			if(TextUtils.equals(formatMonth(-2), selectedMonth)){
				leftArrow.setVisibility(View.INVISIBLE);
			}else {
				leftArrow.setVisibility(View.VISIBLE);
			}
			// The right arrow hides on the current month, so the offset never goes above 0.
			if(TextUtils.equals(selectedMonth, today))
				rightArrow.setVisibility(View.INVISIBLE);
			else 
				rightArrow.setVisibility(View.VISIBLE);
			//get list showSupplement
			Supplement supplement = supplements.get(selectedMonth);
			if(supplement!=null){
				int pushedType = supplement.Type;
				// Type 0 counts as already pushed, so the button is disabled and shows "已推". A
				// fresh load applies the same state, but shows "推送" when the month is not
				// pushed.
				boolean pushed = (pushedType == 0)?true:false;
				if (pushed) {
					pushButton.setEnabled(false);
					pushButton.setText("已推");
					pushButton.setClickable(false);
				}else {
					pushButton.setEnabled(true);
					pushButton.setText("未推");
					pushButton.setClickable(true);
				} 
				List<OrgPoorWorksEntity> orgPoorWorks = supplement.OrgPoorWorks;
				if (orgPoorWorks==null || orgPoorWorks.isEmpty()) {
					pushButton.setVisibility(View.INVISIBLE);
					tvMonthHint.setVisibility(View.INVISIBLE);
				}else {
					pushButton.setVisibility(View.VISIBLE);
					tvMonthHint.setVisibility(View.VISIBLE);
				}
				// A cached month without items is requested again; one with items is shown from
				// the cache without a request.
				if(orgPoorWorks ==null || orgPoorWorks.isEmpty()){
					loadSupplements(selectedMonth);
				}else {
					showSupplements(orgPoorWorks);
				}
			}else {
				// An uncached month is requested; the previous month's rows stay in the list until
				// the response replaces them.
				loadSupplements(selectedMonth);
			}
			LogManager.debug("i======="+monthOffset);
			LogManager.debug("selectMonth======="+selectedMonth);
		}
	}

}
