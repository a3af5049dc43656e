/*
 * Shows a month-over-previous-month comparison of daily report items as a nested list: one row per
 * report item, a grid of groups inside each row, and a grid of tenants inside each expanded group.
 * onCreate reads the month and mode flags from the intent, wires the head bar to a month picker
 * and to two chooser screens, then calls loadCompareData. loadCompareData sends the current
 * filters (group type, demo flag, item codes, tenant ids, month) and refills the shared
 * compareData list that CompareListAdapter renders. A month pick, a tap on the first row's switch
 * view, or a result from either chooser changes one filter and reloads. expandedGroups outlives
 * individual binds, so a group's open state is restored whenever its row is bound again.
 */
package com.tormerex.cloud.report.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.ReportCompareData;
import com.tormerex.cloud.bean.ReportCompareData.Group;
import com.tormerex.cloud.bean.ReportCompareData.TenantInfo;
import com.tormerex.cloud.bean.ReportSimpleItem;
import com.tormerex.cloud.http.HttpResponseHandler.ErrorType;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.popup.MonthPickerPopup;
import com.tormerex.cloud.popup.MonthPickerPopup.OnMonthSelectListener;
import com.tormerex.cloud.sortkey.DateUtils;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.JsonUtil;
import com.tormerex.cloud.sortkey.WindowUtil;
import com.tormerex.cloud.report.R;
import com.tormerex.cloud.view.GridView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 门店日报--与上月对比分析
 */
public class DailyReportCompareWithLastMonthActivity extends BaseActivity implements OnMonthSelectListener {
	/** 当前对比的分组类型（groupType），取值 1 或 2 */
	private int compareType = 1;
	/** 对比数据 */
	private List<ReportCompareData> compareData = new ArrayList<ReportCompareData>();
	/**
	 * Tenant ids returned by the store chooser (request 100); while empty, no tenantIds parameter
	 * is sent.
	 */
	private ArrayList<String> selectedTenantIds = new ArrayList<String>();
	/**
	 * Set on each load: true only when the request carries neither item codes nor tenant ids.
	 */
	private boolean isAllBrands;
	/** 数据状态：1 加载中，2 加载成功，3 请求错误 */
	private int dataState;
	
	/**
	 * Demo mode flag from the intent; it adds IsDemo=1 to every request, shows the demo head view
	 * and is forwarded to both choosers.
	 */
	private boolean isExperience;
	private View experienceHeadView;
	private TextView experienceExitView;
	
	/**
	 * Items returned by the item chooser (request 101), sent back to it as the current selection.
	 */
	private ArrayList<ReportSimpleItem> selectedItems = new ArrayList<>();
	/**
	 * Codes of selectedItems in their sorted order, rebuilt on each item chooser result and sent
	 * as a JSON codeList.
	 */
	private ArrayList<String> selectedCodes = new ArrayList<String>();
	/** 展开的组 */
	private List<ReportCompareData.Group> expandedGroups = new ArrayList<>();
	/** 选择月份 */
	private MonthPickerPopup monthPicker;
	/** 选择的月份 */
	private String targetMonth;
	private ListView listView;
	private CompareListAdapter compareAdapter;
	
	/**
	 * When true, leaving demo mode opens the no-data screen instead of a main report screen.
	 */
	private boolean fromNoDataActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity_compare_last_month_layout);
		
		listView = (ListView) findViewById(R.id.listView);
		
		// The adapter is built over compareData, which onSuccess clears and refills before
		// notifying.
		compareAdapter = new CompareListAdapter(mContext);
		listView.setAdapter(compareAdapter);
		
		// The month travels as yyyy-MM; a missing or empty extra falls back to the session's
		// current time in that format.
		targetMonth = getIntent().getStringExtra("month");
		isExperience = getIntent().getBooleanExtra("isExperience",false);
		fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);
		if(TextUtils.isEmpty(targetMonth))
			targetMonth = DateUtils.format(AppSession.getInstance().getCurrentTime(), "yyyy-MM");
		
		getHeadBar().setStyle(0, -1, -1, -1, false);
		
		// The head view is always added and only its visibility depends on isExperience, so the
		// exit listener below can be attached unconditionally.
		experienceHeadView = addTopView(R.layout.report_experience_head);
		experienceExitView = (TextView) experienceHeadView.findViewById(R.id.experience_exit);
		if(isExperience){
			experienceHeadView.setVisibility(View.VISIBLE);
			// Window.setStatusBarColor exists only from API 21.
			if (Build.VERSION.SDK_INT >= 21) {
				getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
				WindowUtil.setStatusBarLightMode(getWindow(), true);
			}
		}else{
			experienceHeadView.setVisibility(View.GONE);
		}
		experienceExitView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This screen is closed before the target screen is opened.
				destroyCurrentActivity();
				if(fromNoDataActivity){
					jumpToActivity(DailyReportNoDataActivity.class);
				}else{
					// Multi-tenant users return to the multiple-store main screen, others to the
					// single-store one.
					boolean multiTenant = AppContext.getInstance().getUserInfo().IsMultiTenant;
					jumpToActivity(multiTenant ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class);
				}
			}
		});
		
		getHeadBar().setTitleText("与上月对比分析");
		// The subtitle shows the month converted from yyyy-MM to yyyy年MM月.
		getHeadBar().setSecondTitleText(DateUtils.convert(targetMonth, "yyyy-MM", "yyyy年MM月"));
		getHeadBar().setTitleListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is created on the first tap, then reused; each show is anchored to
					// the title and starts at the current month.
					if(monthPicker == null)
						monthPicker = new MonthPickerPopup(mContext, DailyReportCompareWithLastMonthActivity.this);
					monthPicker.show(getHeadBar().getTitleView(), targetMonth);
				}
			});
		
		getHeadBar().setRightVisible(true);
		getHeadBar().setRight2Visible(true);
		getHeadBar().setSecondTitleVisible(true);
		getHeadBar().setSecondTitleIcon(R.drawable.report_icon_calendar_chart);
		getHeadBar().setRightText("重点关注门店");
		getHeadBar().setRight2Text("重点关注项目");
		getHeadBar().setRight2Listener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 101 matches the item branch of onActivityResult.
				Intent intent = new Intent(mContext, DailyReportKeyPointItemChooseActivity.class);
				intent.putExtra("selectItems", selectedItems);
				intent.putExtra("isExperience", isExperience);
				intent.putExtra("fromNoDataActivity", fromNoDataActivity);
				jumpToActivityForResult(intent, CustomTheme.RED, 101);
			}
		});
		getHeadBar().setRightListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DailyReportStoreChooseLandscapeActivity.class);
				// A preselection is sent only when tenants were already chosen; the chooser is
				// asked to return ids and to allow at most 20.
				if(selectedTenantIds.size() > 0)
					intent.putStringArrayListExtra("selectIds", selectedTenantIds);
				intent.putExtra("requestIds", true);
				intent.putExtra("maxCount", 20);
				// Current item codes go as a JSON array, or an empty string when none are chosen.
				if(selectedCodes.size() > 0)
					intent.putExtra("reportCode", JsonUtil.toJson(selectedCodes));
				else
					intent.putExtra("reportCode", "");
				intent.putExtra("codeType", 3);
				intent.putExtra("isExperience", isExperience);
				intent.putExtra("fromNoDataActivity", fromNoDataActivity);
				// Request code 100 matches the tenant branch of onActivityResult.
				jumpToActivityForResult(intent, CustomTheme.RED, 100);
			}
		});
		
		loadCompareData();
	}
	
	/** 加载对比数据 */
	private void loadCompareData() {
		// State stays 1 (loading) until a non-null success sets 2 or an error sets 3.
		dataState = 1;
		Map<String, String> map = AppContext.getInstance().baseParams;
		RequestParams params = new RequestParams(map);
		
		// groupType is whichever of 1 or 2 the switch view last selected.
		params.put("groupType", compareType);
		if(isExperience){
			params.put("IsDemo", 1);
		}
		// Each filter is sent only when non-empty; an empty list means the filter is left off.
		if(selectedCodes.size() > 0)
			params.put("codeList", JsonUtil.toJson(selectedCodes));
		
		if(selectedTenantIds.size() > 0)
			params.put("tenantIds", JsonUtil.toJson(selectedTenantIds));
		isAllBrands = (selectedCodes.size() == 0) && (selectedTenantIds.size() == 0);
		params.put("targetMonth", targetMonth);
		// handStart and handFinish show and close the progress dialog around the request.
		HttpHelper.request(mContext, "mDailyReport/GetMultTenantPreMonthAnalysis", params,
				new ListResponseHandler<ReportCompareData>(ReportCompareData.class) {

					@Override
					protected void handStart() {
						showMyDialog();
					}
					@Override
					protected void handFinish() {
						closeMyDialog();
					}
					@Override
					public void onSuccess(List<ReportCompareData> t) {
						// A null list leaves both the previous rows and dataState 1 unchanged.
						if(t != null) {
							compareData.clear();
							compareData.addAll(t);
							dataState = 2;
							compareAdapter.notifyDataSetChanged();
						}
					}
					
					@Override
					public void onError(ErrorType errorType, String msg) {
						super.onError(errorType, msg);
						// On error the previous rows stay on screen; only the state flag records
						// the failure.
						dataState = 3;
					}
				});
	}
	
	@Override
	public void onMonthSelect(Calendar calendar) {
		// The picked month is formatted twice, as yyyy-MM for the request and yyyy年MM月 for the
		// subtitle, before reloading.
		targetMonth = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM");
		getHeadBar().setSecondTitleText(DateUtils.format(calendar.getTimeInMillis(), "yyyy年MM月"));
		loadCompareData();
	}
	
	@Override
	protected boolean darkStatusBar() {
		return false;
	}
	
	/**
	 * Outer adapter: one row per ReportCompareData; it is also the click listener for the switch
	 * view.
	 */
	private class CompareListAdapter extends CommonAdapter implements OnClickListener {

		public CompareListAdapter(Context context) {
			super(context, compareData, R.layout.report_item_compare_last_month_layout);
		}

		@Override
		public void bindData(ViewHolder holder, Object object, int position) {
			ReportCompareData data = (ReportCompareData) object;
			TextView switchView = (TextView) holder.getView(R.id.switchView);
			GridView itemGridView = (GridView) holder.getView(R.id.itemGridView);
			
			holder.setText(R.id.itemNameView, data.ReportItemName);
			TextView itemDescView = (TextView) holder.getView(R.id.itemDescView);
			if(TextUtils.isEmpty(data.Desc)){
				itemDescView.setVisibility(View.GONE);
			}else{
				itemDescView.setVisibility(View.VISIBLE);
				itemDescView.setText(data.Desc);
			}
			
			// Only the first row shows the switch; the others use INVISIBLE, not GONE, so their
			// layout keeps the same space.
			switchView.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
			switchView.setOnClickListener(this);
			
			// 分组比较数据的adapter
			GroupDataAdapter groupAdapter = (GroupDataAdapter) itemGridView.getAdapter();
			if(groupAdapter == null)
				itemGridView.setAdapter(1, 0, 0, new GroupDataAdapter(mContext, data.Groups, data.Unit));
			else
				groupAdapter.updateData(data.Groups, data.Unit);
		}
		
		@Override
		public void onClick(View v) {
			// Each tap flips groupType between 1 and 2, relabels the tapped view with the mode the
			// next tap would select, and reloads.
			TextView textView = (TextView) v;
			if(compareType == 1) {
				compareType = 2;
				textView.setText("切换为按区域比较");
			} else {
				compareType = 1;
				textView.setText("切换为按品牌比较");
			}
			// 切换后重新加载对比数据
			loadCompareData();
		}
	}
	
	/**
	 * Second level: one cell per group, with every value suffixed by the item's unit.
	 */
	private class GroupDataAdapter extends CommonAdapter {
		private String unit;
		
		public GroupDataAdapter(Context context, List<Group> list, String unit) {
			super(context, list, R.layout.report_item_compare_last_month_group_layout);
			this.unit = unit;
		}
		
		@Override
		public void bindData(ViewHolder holder, Object object, int position) {
			final Group group = (Group) object;
			final TextView diffValueView = (TextView) holder.getView(R.id.groupDifferenceValue);
			
			holder.setText(R.id.groupName, group.GroupName);
			holder.setText(R.id.groupLastMonthValue, group.PreMonthValue + unit);
			holder.setText(R.id.groupCurMonthValue, group.CurMonthValue + unit);
			
			// The difference is current minus previous; for example current 150 and previous 120
			// give 30.0, shown with the unit and an up icon, while 100 against 120 gives -20.0 and
			// a down icon.
			float diff = group.CurMonthValue - group.PreMonthValue;
			diffValueView.setText(diff + unit);
			
			ImageView differenceIcon = (ImageView) holder.getView(R.id.groupDifferenceIcon);
			// Both tests are false for zero and for NaN, so either case hides the icon.
			if(diff > 0 || diff < 0) {
				differenceIcon.setVisibility(View.VISIBLE);
				int resId = diff > 0 ? R.drawable.report_icon_up : R.drawable.report_icon_down;
				differenceIcon.setImageResource(resId);
			} else {
				differenceIcon.setVisibility(View.GONE);
			}
			
			View groupHeadLayout = holder.getView(R.id.groupHeadLayout);
			final View groupNameView = holder.getView(R.id.groupName);
			final GridView storeGridView = (GridView) holder.getView(R.id.storeGridView);
			
			// 组头部点击展开收起逻辑
			groupHeadLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 收起组
					if(storeGridView.getVisibility() == View.VISIBLE) {
						storeGridView.setVisibility(View.GONE);
						groupNameView.setSelected(false);
						expandedGroups.remove(group);
					} else {
						// 展开组
						storeGridView.setVisibility(View.VISIBLE);
						groupNameView.setSelected(true);
						expandedGroups.add(group);
					}
				}
			});
			
			// Restores the recorded state, because a recycled cell may still show another group's
			// visibility.
			boolean shouldExpand = expandedGroups.contains(group);
			groupNameView.setSelected(shouldExpand);
			storeGridView.setVisibility(shouldExpand ? View.VISIBLE : View.GONE);
			// Same reuse rule as the group grid: refill an existing tenant adapter, create one
			// only when absent.
			TenantDataAdapter tenantAdapter = (TenantDataAdapter) storeGridView.getAdapter();
			if(tenantAdapter == null)
				storeGridView.setAdapter(1, 0, 0, new TenantDataAdapter(mContext, group.TenantDatas, unit));
			else
				tenantAdapter.updateData(group.TenantDatas, unit);
		}
		
		/**
		 * The unit is set before refreshData so the rebind uses the new unit.
		 */
		public void updateData(List<Group> list, String unit) {
			this.unit = unit;
			refreshData(list);
		}
	}
	
	/**
	 * Third level: one cell per tenant inside an expanded group.
	 */
	private class TenantDataAdapter extends CommonAdapter {
		private String unit;
		
		public TenantDataAdapter(Context context, List<TenantInfo> list, String unit) {
			super(context, list, R.layout.report_item_compare_last_month_child_layout);
			this.unit = unit;
		}

		@Override
		public void bindData(ViewHolder holder, Object object, int position) {
			TenantInfo tenantInfo = (TenantInfo) object;
			TextView tenantDiffValueView = (TextView) holder.getView(R.id.storeDifferenceValue);
			
			holder.setText(R.id.storeName, tenantInfo.TenantName);
			holder.setText(R.id.storeLastMonthValue, tenantInfo.PreMonthValue + unit);
			holder.setText(R.id.storeCurMonthValue, tenantInfo.CurMonthValue + unit);
			
			float tenantDiff = tenantInfo.CurMonthValue - tenantInfo.PreMonthValue;
			tenantDiffValueView.setText(tenantDiff + unit);
			ImageView tenantDifferenceIcon = (ImageView) holder.getView(R.id.storeDifferenceIcon);
			// Unlike the group level, a zero or NaN difference shows a right arrow instead of
			// hiding the icon.
			if(tenantDiff > 0 || tenantDiff < 0) {
				int resId = tenantDiff > 0 ? R.drawable.report_icon_up : R.drawable.report_icon_down;
				tenantDifferenceIcon.setImageResource(resId);
			} else {
				tenantDifferenceIcon.setImageResource(R.drawable.report_icon_right);
			}
		}
		
		public void updateData(List<TenantInfo> list, String unit) {
			this.unit = unit;
			refreshData(list);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results apply; a cancelled chooser leaves the filters and the data
		// untouched.
		if(requestCode == 100 && resultCode == RESULT_OK) {
			// The returned tenant ids replace the previous selection, then the data reloads.
			selectedTenantIds = (ArrayList<String>) data.getSerializableExtra("selectIds");
			loadCompareData();
		}else if(requestCode == 101 && resultCode == RESULT_OK){
			selectedItems = (ArrayList<ReportSimpleItem>) data.getSerializableExtra("selectItems");	
			// Sorted by ReportSimpleItem's natural order, so the codes list follows that order.
			Collections.sort(selectedItems);
			// Codes are cleared first so they mirror exactly the newly returned items.
			selectedCodes .clear();
			for (ReportSimpleItem item : selectedItems) {
				selectedCodes.add(item.Code);
			}
			loadCompareData();
		}
	}
	
}
