/*
 * Shows a daily-report comparison screen with a list of report items and, for the selected item, a
 * ReportFragment with that item's data for the current month. loadData fetches the items, sorts
 * them and selects the first one. Every selection goes through showReport, which creates one
 * fragment per item Code on first use and afterwards only hides and shows the cached ones. The
 * month field is shared by all fragments as "yyyy-MM". Month picks, store picks and item-list
 * edits from child screens refresh only the selected fragment, and showReport refreshes a cached
 * fragment when it is shown again.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.ReportSimpleItem;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.widget.MonthPickerPopup;
import com.tormerex.cloud.report.R;
import com.tormerex.cloud.report.fragment.ReportFragment;
import com.tormerex.cloud.report.util.AmountFormatter;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.WindowUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**门店对比分析 / 趋势比较*/
public class DailyReportCompareActivity extends BaseActivity implements OnClickListener, OnItemClickListener, MonthPickerPopup.OnMonthSelectListener{
	/**
	 * Backing data for CompareAdapter, which receives this list in its constructor; each change to
	 * it is followed by adapter.notifyDataSetChanged so the rows redraw.
	 */
	private ArrayList<ReportSimpleItem> items = new ArrayList<>();//销售项目
	/**
	 * Keyed by ReportSimpleItem.Code; once created, a fragment stays added and is only hidden or
	 * shown, so returning to an item reuses the same fragment.
	 */
	private Map<String, ReportFragment> reportFragments = new HashMap<>();//销售项缓存
	private boolean isExperience;//是否体验账号
	private boolean fromNoDataActivity;//是否来自于开通日结提醒
	private TextView experienceExit;//体验退出
	private ListView listView;
	private CompareAdapter adapter;
	private MonthPickerPopup titlePopup;//月份筛选器
	private String month;//当前筛选月份
	private View experienceHead, moreView;
	/**
	 * Decides which fragment is visible and which row is highlighted; null until the first
	 * showReport call.
	 */
	private ReportSimpleItem selectedItem;//当前被选中的item

	public DailyReportCompareActivity() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**加载数据*/
	private void loadData() {
		AppContext.getInstance();
		// The request starts from the shared commonParams; IsDemo is added only for the experience
		// account, and mode is always "1".
		Map<String, String> valuesMap = AppContext.commonParams;
		RequestParams params = new RequestParams(valuesMap);
		if(isExperience) {//体验账号
			params.put("IsDemo", 1);
		}
		params.put("mode", "1");
		HttpHelper.request(mContext, "mDailyReport/GetSingleTenantTrendComparisonReportItems", params, new ListResponseHandler<ReportSimpleItem>(ReportSimpleItem.class) {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			protected void handStart(){
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void addItems(List<ReportSimpleItem> items) {
				// Received items are appended to whatever the list already holds; the whole list
				// is then re-sorted and its first entry shown.
				DailyReportCompareActivity.this.items.addAll(items);
				updateSelection();
			}
			
			/**更新选中项*/
			private void updateSelection() {
				// Sorting uses ReportSimpleItem's natural order, so the default selection is the
				// first item in that order, not the first one the server returned.
				Collections.sort(items);
				if(items.size() > 0) showReport(items.get(0));//更新默认选中项
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/** 显示分析日报 */
	private void showReport(ReportSimpleItem item) {
		// Looks up the fragment for item.Code; if it is missing, one is created and added with the
		// current month and account flags as arguments, and create records this so the new
		// fragment is not refreshed a second time.
		ReportFragment showFragment;
		boolean create = false;//是否是新创建
		if (reportFragments.containsKey(item.Code)) {
			showFragment = reportFragments.get(item.Code);
		} else{
			showFragment = new ReportFragment();
			Bundle arg = new Bundle();
			arg.putString("code", item.Code);
			arg.putString("month", month);
			arg.putBoolean("isExperience", isExperience);
			arg.putBoolean("fromNoDataActivity", fromNoDataActivity);
			showFragment.setArguments(arg);
			addFragment(R.id.fragmentLayout, showFragment);
			reportFragments.put(item.Code, showFragment);
			create = true;
		}
		LogUtil.log("showReportByCode code = " + item.Code);
		ReportFragment selectedFragment = null;
		if(selectedItem != null) {
			selectedFragment = reportFragments.get(selectedItem.Code);
		}
		// Selecting the item already on screen does nothing, so repeated taps on the same row do
		// not reload it.
		if(showFragment != selectedFragment) {
			if(selectedFragment != null) {
				hideFragment(reportFragments.get(selectedItem.Code));
			}
			showFragment(showFragment);
			selectedItem = item;
			// A cached fragment may still hold an older month: show A, switch to B, pick a new
			// month, then return to A, and this call reloads A for that month; a new fragment
			// already got month in its arguments.
			if(!create) showFragment.updateData(month, null);//更新数据
		}
	}

	@Override
	public void onMonthChanged(Calendar calendar) {//月份选择器回调
		// The picked date is stored as yyyy-MM for requests and shown as yyyy年MM月 in the header;
		// only the visible fragment reloads now, and the others catch up in showReport.
		month = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM");
		getHeadBar().setSecondTitleText(DateUtils.format(calendar.getTimeInMillis(), "yyyy年MM月"));
		if(selectedItem != null && reportFragments.containsKey(selectedItem.Code)) {
			reportFragments.get(selectedItem.Code).updateData(month, null);
		}
	}

	@Override
	protected boolean darkStatusBar() {
		return false;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Request 100 comes from the store chooser opened by the header's right button; the
    	// returned selectIds go to the selected fragment together with the current month.
    	if(requestCode == 100 && resultCode == RESULT_OK) {//更新门店
    		if(reportFragments.containsKey(selectedItem.Code)) {
    			reportFragments.get(selectedItem.Code).updateData(month, (ArrayList<String>)data.getSerializableExtra("selectIds"));
    		}
    	}else if(requestCode == 101 && resultCode == RESULT_OK) {//更新关注项目
    		// Request 101 comes from the item chooser opened by moreView; the returned selectItems
    		// fully replace the list, which is sorted again as in loadData.
    		items.clear();
    		items.addAll((ArrayList<ReportSimpleItem>)data.getSerializableExtra("selectItems"));
    		Collections.sort(items);
			// List.contains relies on ReportSimpleItem.equals; if the shown item was removed, the
			// first item in the new order is shown, otherwise the current fragment stays.
			if(!items.contains(selectedItem)) {//默认选中项被删除
				showReport(items.get(0));
			}
    		adapter.notifyDataSetChanged();
    	}
    }

	@Override
	public void onClick(View v) {
		if(v == moreView) {//关注项目
			// The chooser receives the whole current item list, and its result returns through
			// onActivityResult with request code 101.
			Intent intent = new Intent(mContext, DailyReportKeyPointItemChooseActivity.class);
			intent.putExtra("selectItems", items);
			intent.putExtra("isExperience", isExperience);
			intent.putExtra("fromNoDataActivity", fromNoDataActivity);
			jumpToActivityForResult(intent, CustomTheme.RED, 101);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity_compare_layout);
		boolean isMultiTenant = AppContext.getInstance().getCurrentUser().IsMultiTenant;
		getHeadBar().setStyle(0, -1, -1, -1, false);
		experienceHead = addTopView(R.layout.report_experience_head);
		experienceExit = (TextView) experienceHead.findViewById(R.id.experience_exit);
		// Multi-tenant users get the store-comparison title and a right button for choosing
		// stores; single-store users get the trend title and no store button.
		getHeadBar().setTitleText(isMultiTenant ? "门店对比分析" : "趋势比较");//标题
		if(isMultiTenant) {
			getHeadBar().setRightText("重点关注门店");//右面按钮
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightListener(new OnClickListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
				}

				@Override
				public void onClick(View v) {
					// Nothing opens until an item is selected; the chooser starts from the
					// selected fragment's current ids, is given maxCount 20, and answers with
					// request code 100.
					if(adapter != null && selectedItem != null) {
						Intent intent = new Intent(mContext, DailyReportStoreChooseLandscapeActivity.class);
						intent.putStringArrayListExtra("selectIds", reportFragments.get(selectedItem.Code).getSelectIds());
						intent.putExtra("requestIds", true);
						intent.putExtra("maxCount", 20);
						List<String> reportCode = new ArrayList<>();
						reportCode.add(selectedItem.Code);
						intent.putExtra("reportCode", JsonUtil.toJson(reportCode));
						intent.putExtra("codeType", 2);
						intent.putExtra("isExperience", isExperience);
						intent.putExtra("fromNoDataActivity", fromNoDataActivity);
						jumpToActivityForResult(intent, CustomTheme.RED, 100);//打开门店选择界面
					}
				}
			});
		}
		getHeadBar().setSecondTitleVisible(true);
		getHeadBar().setSecondTitleIcon(R.drawable.report_icon_calendar_chart);
		getHeadBar().setTitleListener(new OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				// The popup is created on the first tap and reused afterwards; it opens on the
				// current month and reports the choice through onMonthChanged.
				if(titlePopup == null) {
					titlePopup = new MonthPickerPopup(mContext, DailyReportCompareActivity.this);
				}
				titlePopup.show(getHeadBar().getTitleView(), month);
			}
		});
		month = getIntent().getStringExtra("month");//默认月份
		isExperience = getIntent().getBooleanExtra("isExperience", false);//是否体验账号
		fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);//是否来自于开通日结提醒
		// An absent or empty month extra falls back to the session's current time, so month is set
		// before any fragment or request reads it.
		if(TextUtils.isEmpty(month)) {
			month = DateUtils.format(AppSession.getInstance().getCurrentTime(), "yyyy-MM");
		}
		getHeadBar().setSecondTitleText(DateUtils.convertFormat(month, "yyyy-MM", "yyyy年MM月"));//月份
		if(isExperience) {//体验账号
			experienceHead.setVisibility(View.VISIBLE);
			// setStatusBarColor needs API 21, so older devices keep the default status bar.
			if(Build.VERSION.SDK_INT >= 21) {//5.0以上
				getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
				WindowUtil.setStatusBarMode(getWindow(), true);
			}
		}else {//非体验账号
			experienceHead.setVisibility(View.GONE);
		}
		experienceExit.setOnClickListener(new OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				// Exit closes this screen and opens the no-data reminder if the user came from
				// there; otherwise it opens the main report screen that matches the tenant type.
				destroyCurrentActivity();
				if(fromNoDataActivity) {
					jumpToActivity(DailyReportNoDataActivity.class);
				}else {
					boolean isMultiTenant = AppContext.getInstance().getCurrentUser().IsMultiTenant;
					jumpToActivity(isMultiTenant ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class);
				}
			}
		});
		moreView = findViewById(R.id.moreView);
		moreView.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		// The adapter must exist before loadData, because the response handler calls
		// adapter.notifyDataSetChanged.
		adapter = new CompareAdapter(mContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//列表项点击
		showReport((ReportSimpleItem)adapter.getItem(position));
		// The refresh redraws the rows so the highlight moves to the new selectedItem.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows each ReportSimpleItem as a name row with a colour marker, highlighting the row whose
	 * Code matches selectedItem.
	 */
	class CompareAdapter extends CommonAdapter{

		public CompareAdapter(Context mContext) {
			super(mContext, items, R.layout.report_item_compare_layout);
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
		
		public void renderItem(ViewHolder holder, ReportSimpleItem item, int position) {
			boolean isSelected = false;
			// Selection compares Code strings rather than object identity, so an equal item from a
			// replaced list is still highlighted.
			if(selectedItem != null && TextUtils.equals(item.Code, selectedItem.Code)) {
				isSelected = true;
			}
			View selectView = holder.getView(R.id.selectView);
			// The colour comes from AmountFormatter by Code; it fills the marker and tints the
			// selected name, while names that are not selected stay white.
			int color = getResources().getColor(AmountFormatter.getColorRes(item.Code));
			selectView.setBackgroundColor(color);
			// INVISIBLE rather than GONE keeps the marker's space, so rows do not shift when the
			// selection changes.
			selectView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
			TextView nameView = (TextView) holder.getView(R.id.nameView);
			nameView.setText(item.Name);
			nameView.setTextColor(isSelected ? color : Color.WHITE);
			nameView.setSelected(isSelected);
		}

		@Override
		public void bindData(ViewHolder holder, Object obj, int position) {
			renderItem(holder, (ReportSimpleItem)obj, position);
		}
	}
}
