/*
 * Lets the user pick key-point report items from a list fetched from the server, starting from the
 * selection passed in "selectItems", and returns the chosen list as the activity result. loadItems
 * fills allItems in place, and both the main list adapter and SearchFilter read that list. Typing
 * keywords filters it into searchResults, which a second list shows through its own adapter. Row
 * taps in either list, and the select-all box, edit the one shared selectedItems list and refresh
 * the count on the confirm button. onCreate must seed the selection before the head bar is built,
 * and must set up the views before the request starts, because the callbacks use them.
 */
package com.tormerex.cloud.module.report.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.report.ReportSimpleItem;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.WindowUtil;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 重点关注项目选择页面
 */
public class DailyReportKeyPointItemChooseActivity extends BaseActivity implements View.OnClickListener{
	
	private EmptyView emptyView;
	private SearchView searchView;
	private ListView listView;
	private ListView searchListView;
	private LinearLayout allLayout;
	private ImageView allCheckBox;
	private boolean isExperience;// 是否是体验中心传过来的数据
	private boolean fromNoDataActivity;// 是否从无数据页面进入
	private View experienceHeadView;
	private TextView experienceExitView;
	
	private ItemAdapter itemAdapter;
	private ItemAdapter searchAdapter;
	
	private SearchFilter searchFilter;
	
	/**
	 * Filled by loadItems and never reassigned, because SearchFilter and itemAdapter keep this
	 * same list reference.
	 */
	private List<ReportSimpleItem> allItems = new ArrayList<ReportSimpleItem>();
	private List<ReportSimpleItem> searchResults = new ArrayList<ReportSimpleItem>();
	/**
	 * contains, remove and containsAll compare by ReportSimpleItem's equals, so items passed in
	 * through the intent count as selected only if they are equal to the loaded ones.
	 */
	private List<ReportSimpleItem> selectedItems = new ArrayList<ReportSimpleItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_daily_report_activity_key_point_item_choose_layout);
		// The extra is cast unchecked, and a missing extra gives an empty starting selection.
		List<ReportSimpleItem> selectList = (List<ReportSimpleItem>) getIntent().getSerializableExtra("selectItems");
		if(selectList == null){
			selectList = new ArrayList<>();
		}
		LogManager.debug("selectList------"+JsonUtils.toJson(selectList));
		isExperience = getIntent().getBooleanExtra("isExperience", false);
		fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);

		// Done before initHeadBar so the confirm button's first count includes the passed-in
		// items.
		selectedItems.addAll(selectList);
		initHeadBar();
		initSearch();
		
		// Runs after initSearch because its callbacks touch emptyView, searchView and itemAdapter,
		// which are assigned there.
		loadItems();
	}
	
	private void loadItems() {
		RequestParams params = new RequestParams(App.getInstance().sessionParams);
		params.put("mode", "2");
		params.put("IsSplit", "1");
		if (isExperience) {
			// The demo flag is sent only in experience mode, while mode and IsSplit are sent on
			// every request.
			params.putInt("IsDemo", 1);
		}

		HttpUtil.request(mContext, "mDailyReport/GetSingleTenantTrendComparisonReportItems", params, new ListResponseHandler<ReportSimpleItem>(ReportSimpleItem.class) {
			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// A retryable error offers a retry that hides the empty view and calls loadItems
				// again. A server error shows its own message, and any other error shows the
				// generic server error. Every error path hides the search box.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadItems();
						}
					});
				} else {
					if (error.getErrorType() == ErrorType.SERVER_ERROR) {
						emptyView.showError(0,error.getMessage());
					} else {
						emptyView.showServerError();
					}
				}
				searchView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(List<ReportSimpleItem> result) {
				// The list is cleared and refilled rather than replaced, which keeps the shared
				// reference intact. A null result leaves it empty and shows the empty state.
				allItems.clear();
				if (result != null) {
					allItems.addAll(result);
				}
				itemAdapter.notifyDataSetChanged();
				if (allItems.isEmpty()) {
					emptyView.showEmptyResult();
					searchView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
					searchView.setVisibility(View.VISIBLE);
				}
			}
			
		});
	}
	
	private void initSearch() {
		searchFilter = new SearchFilter(allItems);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
		searchView.setHint("搜索项目名称");
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			
			@Override
			public void onSearch(String keywords) {
				// Empty keywords hide the search list and the empty view, and refresh the main list.
				// The filter is never run with empty input from here, and the last results stay in
				// searchResults.
				if(!TextUtils.isEmpty(keywords)){
					// Filter.filter runs performFiltering on a worker thread and then
					// publishResults on the UI thread.
					searchFilter.filter(keywords);
				}else{
					searchListView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					itemAdapter.notifyDataSetChanged();
				}
			}
		});
		
		searchView.configureInput();
		allLayout = (LinearLayout) findViewById(R.id.ll_all);
		allCheckBox = (ImageView) findViewById(R.id.iv_allbox);
		allLayout.setOnClickListener(this);
		allCheckBox.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		searchListView = (ListView) findViewById(R.id.searchListView);
		// The main list adapter shares allItems directly, so refilling that list only needs
		// notifyDataSetChanged.
		itemAdapter = new ItemAdapter(mContext,allItems,0);
		listView.setAdapter(itemAdapter);
	}
	private void initHeadBar(){
		// 体验中心顶部view
		experienceHeadView = addTopView(R.layout.report_experience_head);
		experienceExitView = (TextView) experienceHeadView.findViewById(R.id.experience_exit);
		if (isExperience){
			experienceHeadView.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
				WindowUtil.setStatusBarLightMode(getWindow(), true);
			}
		}else {
			experienceHeadView.setVisibility(View.GONE);
		}

		experienceExitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destroyCurrentActivity();
				if (fromNoDataActivity) {
					jumpToActivity(DailyReportNoDataActivity.class);
				} else {
					jumpToActivity(App.getInstance().getLoginInfo().IsMultiTenant() ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class);
				}
			}
		});
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setTitleText("重点关注项目");
		
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("确定("+selectedItems.size()+")");
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected, the screen stays open and only a toast is shown.
				if (selectedItems.size() == 0) {
					ToastUtil.show("最少选择1个指标项！");
				} else {
					Intent intent = new Intent();
					// A new ArrayList holding the selected items goes into the result as a
					// Serializable extra.
					intent.putExtra("selectItems", new ArrayList<ReportSimpleItem>(selectedItems));
					setResult(RESULT_OK,intent);
					destroyCurrentActivity();
				}
			}
		});
	}
	
	private class SearchFilter extends Filter {
		private List<ReportSimpleItem> items;
		public SearchFilter(List<ReportSimpleItem> items) {
			this.items = items;
		}

		@Override
		protected FilterResults performFiltering(CharSequence input) {
			FilterResults result = new FilterResults();
			List<ReportSimpleItem> originalValues = new ArrayList<ReportSimpleItem>();
			if (TextUtils.isEmpty(input)) {
				synchronized (this) {
					if (items != null) {
						result.values = items;
					}
				}
			} else {
				synchronized (this) {
					originalValues.clear();
					if (items != null) {
						for (ReportSimpleItem item : items) {
							if (item.Name.contains(input.toString())) {
								originalValues.add(item);
							}
						}
						result.values = originalValues;
					}
				}
			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			List<ReportSimpleItem> values = (List<ReportSimpleItem>) results.values;
			// The list is cleared and refilled in place because searchAdapter, created on the
			// first search, is bound to this same list.
			searchResults.clear();
			searchResults.addAll(values);
			if (searchAdapter == null) {
				searchAdapter = new ItemAdapter(mContext,searchResults,0);
				searchListView.setAdapter(searchAdapter);
			} else {
				searchAdapter.notifyDataSetChanged();
			}
			// The search list is shown on every published result and is hidden only when the
			// keywords are cleared.
			searchListView.setVisibility(View.VISIBLE);
			if (searchResults.isEmpty()) {
				emptyView.showSearchEmpty();
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	private class ItemAdapter extends BaseListAdapter{

		public ItemAdapter(Context context, List<ReportSimpleItem> list,
				int layoutid) {
			super(context, list, R.layout.report_item_key_point_item_choose_layout);
		}

		@Override
		public void bindData(ViewHolder holder, Object t, int position) {
			bindItem(holder,(ReportSimpleItem)t,position);
		}
		
		/**
		 * The box and the whole row run the same toggle, so either tap flips the item's membership
		 * in selectedItems.
		 */
		public void bindItem(ViewHolder holder, final ReportSimpleItem item, int position){
			holder.setText2(R.id.tv_name, item.Name);
			final ImageView checkBox = (ImageView) holder.findView(R.id.iv_box);
			LogManager.debug("selectSet.contains(item)-----"+selectedItems.contains(item));
			checkBox.setSelected(selectedItems.contains(item));
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedItems.contains(item)) {
						selectedItems.remove(item);
					} else {
						selectedItems.add(item);
					}
					// Only the adapter that owns the row is refreshed. After a toggle in the
					// search list, the main list catches up when the keywords are cleared and it
					// is notified.
					ItemAdapter.this.notifyDataSetChanged();
					getHeadBar().setRightText("确定("+selectedItems.size()+")");
					// The all box is checked when every loaded item is selected.
					allCheckBox.setSelected(selectedItems.containsAll(allItems));
				}
			});
			
			holder.findView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedItems.contains(item)) {
						selectedItems.remove(item);
					} else {
						selectedItems.add(item);
					}
					ItemAdapter.this.notifyDataSetChanged();
					getHeadBar().setRightText("确定("+selectedItems.size()+")");
					allCheckBox.setSelected(selectedItems.containsAll(allItems));
				}
			});
			
		}
	}

	/**
	 * The action is decided by the box's current state, not by counting. An unchecked box adds
	 * every loaded item not yet selected. A checked box clears the whole selection, including
	 * passed-in items that are not in allItems. For example, with 3 items loaded and 1 selected, a
	 * tap adds 2, sets the count to 3 and checks the box. Only the main list is refreshed here.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_all || v.getId() == R.id.iv_allbox) {
			if (!allCheckBox.isSelected()) {
				for (ReportSimpleItem item : allItems) {
					if (!selectedItems.contains(item)) {
						selectedItems.add(item);
					}
				}
			} else {
				selectedItems.clear();
			}
			itemAdapter.notifyDataSetChanged();
			getHeadBar().setRightText("确定("+selectedItems.size()+")");
			allCheckBox.setSelected(!allCheckBox.isSelected());
		}
	}

}
