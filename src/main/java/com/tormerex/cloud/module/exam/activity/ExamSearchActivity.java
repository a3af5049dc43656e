/*
 * Shows a searchable, paged list of exams. createListRefresher builds the adapter that holds the
 * list, its layout config and its paging request, and RefreshListActivity gets it through
 * createRefreshProxy. Each request carries the current keyword, a relation type of -1 and the
 * QueryType taken from the intent. A committed search trims the keyword and refreshes, while the
 * "ExamMainActivity" broadcast or a tap on the empty view reloads with the keyword already held.
 * The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.exam.ExamManListBean;
import com.tormerex.cloud.module.exam.view.ExamListAdapter2;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;
import com.tormerex.core.view.SearchView.OnSearchListener;
import com.tormerex.core.view.SearchView.SearchMode;

import java.util.Map;

public class ExamSearchActivity extends RefreshListActivity{
	private SearchView searchView;
	private String keyword;
	private String queryType;
	
	/**
	 * Reloads the list whenever another screen sends the broadcast registered in onCreate.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			startRefreshing();
			
		}};
	
	protected ListPage<ExamManListBean> createListRefresher() {
		// The adapter also serves as the refresh proxy, supplying both the layout config and the
		// request; the fromActivity extra is passed to it as is.
		ExamListAdapter2 adapter = new ExamListAdapter2(this, getIntent().getStringExtra("fromActivity")) {
			
			@Override
			public RefreshConfig initRefreshConfig() {
				return createRefreshConfig();
			}
			
			public RefreshListConfig createRefreshConfig() {
				// Uses RefreshMode.BOTH with this screen's layout, refresh layout and empty view
				// ids.
				return new RefreshListConfig(RefreshMode.BOTH, null, ExamManListBean.class, R.layout.exam_activity_exam_search, R.id.refreshLayout, R.id.emptyView);
			}
			
			@Override
			protected PageRequest2<ExamManListBean> initRefreshRequest() {
				return new ListRequest<ExamManListBean>(this, "mExam/GetExaminationList", ExamManListBean.class){
					@Override
					protected void initRequestParams(Map params) {
						super.initRequestParams(params);
						params.put("keyWord", keyword);
						// relationType is sent as the string "-1".
						params.put("relationType", -1 + "");
						params.put("QueryType", queryType);
					}
				};
			}
		};
		return adapter;
	}
	
	@Override
	protected RefreshProxy createRefreshProxy() {
		return createListRefresher();
	}

	@Override
	protected void initViews() {
		super.initViews();
		getHeadBar().setTitleText("搜索");
		getHeadBar().setRightVisible(false);
		// QueryType is read here, before any search can run.
		queryType = getIntent().getStringExtra("QueryType");;
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setSearchMode(SearchMode.TEXT_COMMIT);
		searchView.setClearCommit(false);
		searchView.setOnSearchListener(new OnSearchListener() {

			@Override
			public void onSearch(final String keyword) {
				InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            // Hides the keyboard before the list reloads.
	            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
				// Stored in the activity field that the request reads. The parameter has the same
				// name, so the field must be qualified.
				ExamSearchActivity.this.keyword = keyword.trim();
				if(!TextUtils.isEmpty(ExamSearchActivity.this.keyword)){ //EditText的内容可能只有whitespace
					startRefreshing();
				}else{
					ToastUtil.showToast("请输入关键字进行搜索");
				}
			}
		});
		
	}
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}
	
	/**
	 * Returning false skips the default controller; onCreate installs its own empty-view handler
	 * instead.
	 */
	@Override
	protected boolean userDefaultEmptyViewController() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(refreshReceiver, new IntentFilter("ExamMainActivity"));
		// A tap on the empty view refreshes with the current keyword.
		setEmptyViewController(new EmptyView.EmptyViewStateHandler(true, true, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startRefreshing();
			}}));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}
	
}
