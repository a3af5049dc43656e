/*
 * Android screen that compares each report item's value for a chosen month with the month before,
 * grouped by one of two server-side grouping modes, with expandable per-store rows under each
 * group. onCreate reads the month, store and demo flags from the Intent, wires the head bar, and
 * calls loadCompareData, which posts the current filters and refills compareList for
 * CompareAdapter. Each report row builds a GroupAdapter, and each group row holds a TenantAdapter
 * for its stores. The month popup, the store and item choosers, and the grouping switch each
 * change shared filter fields and then reload. expandedGroups keeps open groups open when rows are
 * rebound.
 */
package com.tormerex.cloud.module.report.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background.MonthChoosePopup;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.report.ReportCompareData;
import com.tormerex.cloud.bean.report.ReportCompareData.Group;
import com.tormerex.cloud.bean.report.ReportCompareData.TenantInfo;
import com.tormerex.cloud.bean.report.ReportSimpleItem;
import com.tormerex.cloud.module.report.format.ReportValueUtils;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.WindowUtil;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Implements MonthSelectListener so the MonthChoosePopup created from the title click can call
 * onMonthSelected.
 */
public class DailyReportCompareWithLastMonthActivity extends BaseActivity implements MonthChoosePopup.MonthSelectListener {
	private EmptyView emptyView;
	private View infoLayout;
	private ListView listView;


	private MonthChoosePopup monthPicker;

	/** 图表筛选的月份 */
	private String month;
	/**
	 * Set to an empty list in onCreate when no stores are passed in; an empty list means no
	 * tenantIds filter is sent.
	 */
	private ArrayList<String> storeIds;
	/**
	 * Sent as groupType; the switch in the first report row flips it between 1 and 2.
	 */
	private int groupType = 1;
	/**
	 * Groups whose store grid is open; bindGroupItem checks membership with contains, so expansion
	 * survives view recycling.
	 */
	private List<ReportCompareData.Group> expandedGroups = new ArrayList<ReportCompareData.Group>();
	private ArrayList<ReportSimpleItem> selectedItems = new ArrayList<ReportSimpleItem>();
	/**
	 * Rebuilt from selectedItems' Code values in sorted order after the item chooser returns; an
	 * empty list means no codeList filter is sent.
	 */
	private ArrayList<String> reportCodes = new ArrayList<String>();
	private boolean experience;
    private boolean fromNoData;
	/**
	 * Backing list handed to CompareAdapter's constructor, so it is refilled in place rather than
	 * replaced.
	 */
	private List<ReportCompareData> compareList = new ArrayList<ReportCompareData>();
	private CompareAdapter compareAdapter;

	private View experienceHead;
	private TextView experienceExit;

	@Override
	protected boolean darkStatusBar() {
		return false;
	}

	/**
	 * Builds the request from the session parameters plus the current filters; optional filters
	 * are left out entirely when empty rather than sent as empty JSON arrays.
	 */
	private void loadCompareData() {
		RequestParams params = new RequestParams(App.getInstance().sessionParams);
		params.putInt("groupType", groupType);
		if (experience) {
			params.putInt("IsDemo", 1);
		}
		if (reportCodes.size() > 0) {
			params.put("codeList", JsonUtils.toJson(reportCodes));
		}
		if (storeIds.size() > 0) {
			params.put("tenantIds", JsonUtils.toJson(storeIds));
		}
		params.put("targetMonth", month);
		// The handler parses the response into ReportCompareData objects; handStart and handFinish
		// show and close the loading dialog around the call.
		HttpUtil.request(mContext, "mDailyReport/GetMultTenantPreMonthAnalysis", params, new ListResponseHandler<ReportCompareData>(ReportCompareData.class, false, false) {
			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// Retryable errors get a retry button that hides the empty view and repeats the
				// request with whatever filters are current at click time; other errors show a
				// server error with no retry.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadCompareData();
						}
					});
				} else {
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(List<ReportCompareData> list) {
				// Cleared and refilled in place because the adapter holds this same list
				// reference.
				compareList.clear();
				compareList.addAll(list);
				compareAdapter.notifyDataSetChanged();
				// An empty result hides the whole info layout and shows the empty view, so no
				// stale rows stay visible.
				if (compareList.isEmpty()) {
					emptyView.showEmptyResult();
					emptyView.setVisibility(View.VISIBLE);
					infoLayout.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.GONE);
					infoLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}


	/**
	 * Ratio items use fillType to decide the display: with fillType 1, "25" shows as "25%"; with
	 * fillType 2, "0.25" is parsed and multiplied to show "25.0%". If parsing fails, the text
	 * falls back to value plus unit. Non-ratio items and other fill types always show value plus
	 * unit.
	 */
	public void setValueText(int isRatio,int fillType,TextView textView,String value,String unit){
	    if(1==isRatio) {
            if(1==fillType){
                textView.setText(value+"%");
            }
            else if(2==fillType){
                try {
                    textView.setText(Float.valueOf(value)*100+"%");
                }catch (Exception e){
                    textView.setText(value+unit);
                }
            }
            else {
                textView.setText(value+unit);
            }
        } else {
            textView.setText(value+unit);
        }
    }

	@Override
	public void onMonthSelected(Calendar time) {
		// The month is stored as yyyy-MM for the request, while the subtitle shows the Chinese
		// year-month form; the data is then reloaded for the new month.
		month = DateUtil.formatTime(time.getTimeInMillis(), "yyyy-MM");
		getHeadBar().setSecondTitleText(DateUtil.formatTime(time.getTimeInMillis(), "yyyy年MM月"));
		loadCompareData();
	}

	/**
	 * One row per report item; it also acts as the click listener for the grouping switch.
	 */
	private class CompareAdapter extends BaseListAdapter implements OnClickListener {

		public CompareAdapter(Context context) {
			super(context, compareList, R.layout.report_item_compare_last_month_layout);
		}

		@Override
		public void bindData(ViewHolder holder, Object obj, int position) {
			bindCompareItem(holder, (ReportCompareData) obj, position);
		}

		public void bindCompareItem(ViewHolder holder, ReportCompareData item, int position) {
			TextView switchView = holder.findView(R.id.switchView);
			GridView itemGridView = holder.findView(R.id.itemGridView);

			holder.setText2(R.id.itemNameView, item.ReportItemName);
			TextView itemDescView = holder.findView(R.id.itemDescView);
			if (TextUtils.isEmpty(item.Desc)) {
			    itemDescView.setVisibility(View.GONE);
			} else {
                itemDescView.setVisibility(View.VISIBLE);
                itemDescView.setText(item.Desc);
            }

			// Only the first row shows the switch; INVISIBLE rather than GONE keeps the same
			// layout space in the other rows.
			switchView.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
			switchView.setOnClickListener(this);
			// A fresh GroupAdapter is made on every bind; it takes the whole item so its IsRatio
			// and FillType apply to all of that item's groups.
			itemGridView.setAdapter(new GroupAdapter(mContext, item.Groups, item.Unit,item));
		}

		@Override
		public void onClick(View v) {
			String text;
			if (groupType == 1) {
				groupType = 2;
				text = "切换为按区域比较";
			} else {
				groupType = 1;
				text = "切换为按品牌比较";
			}
			((TextView) v).setText(text);
			loadCompareData();
		}

	}

	/**
	 * Group rows under one report item; ratio and fill settings are copied once from the parent
	 * item.
	 */
	private class GroupAdapter extends BaseListAdapter {
		private String unit;
		private int isRatio,fillType;

		public GroupAdapter(Context context, List<Group> list, String unit,ReportCompareData reportCompareData) {
			super(context, list, R.layout.report_item_compare_last_month_group_layout);
			this.unit = unit;
			isRatio=reportCompareData.IsRatio;
			fillType=reportCompareData.FillType;
		}

		@Override
		public void bindData(ViewHolder holder, Object obj, int position) {
			bindGroupItem(holder, (Group) obj, position);
		}

		public void bindGroupItem(ViewHolder holder, final Group item, int position) {
			holder.setText2(R.id.groupName, item.GroupName);
			// The difference is taken on the raw floats before formatting; for example, current
			// 120 and previous 100 give 20, shown with the same ratio rules as the other two
			// values.
			float diff = item.CurMonthValue - item.PreMonthValue;
			TextView diffValueView = holder.findView(R.id.groupDifferenceValue);
			TextView lastMonthValueView = holder.findView(R.id.groupLastMonthValue);
			TextView curMonthValueView = holder.findView(R.id.groupCurMonthValue);
            setValueText(isRatio,fillType,lastMonthValueView, ReportValueUtils.formatDecimal(item.PreMonthValue), unit);
            setValueText(isRatio,fillType,curMonthValueView, ReportValueUtils.formatDecimal(item.CurMonthValue), unit);
            setValueText(isRatio,fillType,diffValueView, ReportValueUtils.formatDecimal(diff), unit);
			ImageView diffIconView = holder.findView(R.id.groupDifferenceIcon);
			// Written as two comparisons so that both zero and NaN fall to the else branch, which
			// hides the icon.
			if (diff > 0 || diff < 0) {
				diffIconView.setVisibility(View.VISIBLE);
				int diffIconId = diff > 0 ? R.drawable.report_icon_up : R.drawable.report_icon_down;
				diffIconView.setImageResource(diffIconId);
			} else {
				diffIconView.setVisibility(View.GONE);
			}
			View groupHeadLayout = holder.findView(R.id.groupHeadLayout);
			final View groupNameView = holder.findView(R.id.groupName);
			final GridView storeGridView = holder.findView(R.id.storeGridView);
			// Tapping the header toggles the store grid, the name's selected state and this
			// group's entry in expandedGroups together, so the next bind restores the same state.
			groupHeadLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (storeGridView.getVisibility() == View.VISIBLE) {
						storeGridView.setVisibility(View.GONE);
						groupNameView.setSelected(false);
						expandedGroups.remove(item);
					} else {
						storeGridView.setVisibility(View.VISIBLE);
						groupNameView.setSelected(true);
						expandedGroups.add(item);
					}
				}
			});
			// Rebinding a recycled view must reapply the expansion state, or it would inherit the
			// previous group's state.
			boolean isExpand = expandedGroups.contains(item);
			groupNameView.setSelected(isExpand);
			storeGridView.setVisibility(isExpand ? View.VISIBLE : View.GONE);
			// A recycled grid already holds a TenantAdapter, which is given the new stores and
			// unit instead of being replaced; the cast assumes nothing else is ever set on this
			// grid.
			TenantAdapter tenantAdapter = (TenantAdapter) storeGridView.getAdapter();
			if (tenantAdapter == null) {
				storeGridView.setAdapter(new TenantAdapter(mContext, item.TenantDatas, unit));
			} else {
				tenantAdapter.updateTenants(item.TenantDatas, unit);
			}
		}

		public void updateGroups(List<Group> list, String unit) {
			this.unit = unit;
			refreshData(list);
		}

	}

	/**
	 * Store rows inside an expanded group; values are raw floats joined with the unit, without the
	 * ratio or decimal formatting used for groups.
	 */
	private class TenantAdapter extends BaseListAdapter {
		private String unit;

		public TenantAdapter(Context context, List<TenantInfo> list, String unit) {
			super(context, list, R.layout.report_item_compare_last_month_child_layout);
			this.unit = unit;
		}

		@Override
		public void bindData(ViewHolder holder, Object obj, int position) {
			bindTenantItem(holder, (TenantInfo) obj, position);
		}

		public void bindTenantItem(ViewHolder holder, TenantInfo item, int position) {
			TextView diffValueView = holder.findView(R.id.storeDifferenceValue);
			holder.setText2(R.id.storeName, item.TenantName);
			holder.setText2(R.id.storeLastMonthValue, item.PreMonthValue + unit);
			holder.setText2(R.id.storeCurMonthValue, item.CurMonthValue + unit);

			// For example, previous 100.0 and current 120.5 show a difference of "20.5" plus the
			// unit and an up icon.
			float diff = item.CurMonthValue - item.PreMonthValue;
			diffValueView.setText(diff + unit);
			ImageView diffIconView = holder.findView(R.id.storeDifferenceIcon);
			// The right-pointing icon stays when the difference is zero or NaN.
			int diffIconId = R.drawable.report_icon_right;
			if (diff > 0 || diff < 0) {
				diffIconId = diff > 0 ? R.drawable.report_icon_up : R.drawable.report_icon_down;
			}
			diffIconView.setImageResource(diffIconId);
		}

		/**
		 * Swaps the list and unit on a reused adapter; the unit must be set before refreshData so
		 * rebound rows use it.
		 */
		public void updateTenants(List<TenantInfo> list, String unit) {
			this.unit = unit;
			refreshData(list);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the store chooser and replaces the store filter. Request 101 is the item
		// chooser, whose result is sorted and turned into codes. Any other code, or a non-OK
		// result, returns without reloading.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			storeIds = (ArrayList<String>) data.getSerializableExtra("selectIds");
		} else if (requestCode == 101 && resultCode == RESULT_OK) {
			selectedItems = (ArrayList<ReportSimpleItem>) data.getSerializableExtra("selectItems");
			// Sorting relies on ReportSimpleItem being Comparable and fixes the order of codeList
			// sent to the server.
			Collections.sort(selectedItems);
			reportCodes.clear();
			for (ReportSimpleItem item : selectedItems) {
				reportCodes.add(item.Code);
			}
		} else {
			return;
		}
		loadCompareData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity_compare_last_month_layout);
		infoLayout = findViewById(R.id.infoLayout);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		listView = (ListView) findViewById(R.id.listView);
		compareAdapter = new CompareAdapter(mContext);
		listView.setAdapter(compareAdapter);

		// With no month in the Intent, the month falls back to the time from TimeManager, in the
		// same yyyy-MM format the request uses.
		month = getIntent().getStringExtra("month");
		storeIds = (ArrayList<String>) getIntent().getSerializableExtra("stores");
		if (storeIds == null) {
			storeIds = new ArrayList<String>();
		}
		experience = getIntent().getBooleanExtra("isExperience", false);
		fromNoData = getIntent().getBooleanExtra("fromNoDataActivity",false);
		if (TextUtils.isEmpty(month)) {
			month = DateUtil.formatTime(TimeManager.getInstance().getBestTime(), "yyyy-MM");
		}

		getHeadBar().applyColors(0, -1, -1, -1, false);
		// The demo header is always added but shown only in experience mode; the status bar tint
		// is applied only from Lollipop on, where setStatusBarColor exists.
		experienceHead = addTopView(R.layout.report_experience_head);
		experienceExit = experienceHead.findViewById(R.id.experience_exit);
		if(experience){
			experienceHead.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				window.setStatusBarColor(Color.parseColor("#FFDFE0"));
				WindowUtil.setStatusBarMode(window, true);
			}
		}else{
			experienceHead.setVisibility(View.GONE);
		}

		// Exiting demo mode closes this screen and opens the no-data screen if that is where the
		// user came from; otherwise it opens the main screen chosen by the multi-tenant flag.
		experienceExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				destroyCurrentActivity();
                if(fromNoData) jumpToActivity(DailyReportNoDataActivity.class);
                else {
                    jumpToActivity(App.getInstance().getLoginInfo().IsMultiTenant() ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class);
                }
			}
		});

		getHeadBar().setTitleText("与上月对比分析");
		getHeadBar().setSecondTitleText(DateUtil.convertDateFormat(month, "yyyy-MM", "yyyy年MM月"));
		// The popup is created once on first use and reused, and it is shown with the current
		// month preselected.
		getHeadBar().setTitleListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (monthPicker == null) {
					monthPicker = new MonthChoosePopup(mContext, DailyReportCompareWithLastMonthActivity.this);
				}
				monthPicker.show(getHeadBar().getTitleView(), month);
			}
		});
		getHeadBar().setRightVisible(true);
		getHeadBar().setRight2Visible(true);
		getHeadBar().setSecondTitleVisible(true);
		getHeadBar().setSecondTitleIcon(R.drawable.report_icon_calendar_chart);
		getHeadBar().setRightText("重点关注门店");
		getHeadBar().setRight2Text("重点关注项目");
		// Opens the item chooser with the current selection and the demo flags; its result comes
		// back as request 101.
		getHeadBar().setRight2Listener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DailyReportKeyPointItemChooseActivity.class);
				intent.putExtra("selectItems", selectedItems);
				intent.putExtra("isExperience", experience);
                intent.putExtra("fromNoDataActivity",fromNoData);
				jumpToActivityForResult(intent, CustomTheme.RED, 101);
			}
		});
		// Opens the store chooser, passing the current ids only when there are any, a limit of 20,
		// and the item codes as JSON or an empty string; its result comes back as request 100.
		getHeadBar().setRightListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DailyReportStoreChooseLandscapeActivity.class);
				if (storeIds.size() > 0) {
					intent.putStringArrayListExtra("selectIds", storeIds);
				}
				intent.putExtra("requestIds", true);
				intent.putExtra("maxCount",20);
				intent.putExtra("reportCode", reportCodes.size() > 0 ? JsonUtils.toJson(reportCodes) : "");
				intent.putExtra("codeType", 3);
				intent.putExtra("isExperience", experience);
				intent.putExtra("fromNoDataActivity",fromNoData);
				jumpToActivityForResult(intent, CustomTheme.RED, 100);
			}
		});
		// The first load runs only after the adapter exists and all filters have defaults, since
		// onSuccess notifies the adapter and reads storeIds.
		loadCompareData();
	}

}
