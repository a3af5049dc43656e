/*
 * Shows a paged list of device-binding applications with pull-to-refresh and load-more, and opens
 * the detail page for a tapped row. buildRefreshHelper reads the userId and isCheckor extras and
 * returns the ListPage that picks the endpoint, draws each row and hides the search bar when
 * nothing has loaded. initViews, the click handlers and the row renderer all read those two
 * fields. Tapping a row stores it in selectedApply and opens the detail page with request code
 * 100. When that page returns, onActivityResult writes the returned status into the same object
 * and redraws the list without reloading it.
 */
package com.tormerex.cloud.module.attendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.attendance.BindApply;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.view.SearchView;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 签到绑定记录列表
 * 可外部传入userId进行人员查找
 */
public class AttendanceBindApplyListActivity extends RefreshListActivity {

	/**
	 * An empty or absent value selects the row layout with avatar, name, relative time and
	 * agree/refuse seals, and the GetAttendanceCodeList endpoint. A non-empty value selects the
	 * date-only layout and the ByUser endpoint with targetUserId, and it is written into each
	 * tapped item's UserId.
	 */
	private String userId;
	/**
	 * Comes from the isCheckor extra and defaults to false. It chooses which red-dot set marks
	 * rows as new, and it is the only switch that turns the search bar into a link to the search
	 * page.
	 */
	private boolean isCheckor;
	/**
	 * Its visibility is changed only in reviewer mode, where it follows whether any rows have
	 * loaded.
	 */
	private SearchView searchView;

	@Override
	protected boolean darkStatusBar() {
		return false;
	}

	@Override
	protected void initViews() {
		super.initViews();

		((ListPage<BindApply>) getRefreshProxy()).getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row object itself is kept, so onActivityResult can change its CodeStatus in
				// place and the adapter shows the change after a redraw.
				selectedApply = ((ListPage<BindApply>) getRefreshProxy()).getAdapter().getItem(position);
				// With a target user, the row's UserId is overwritten before the row is sent, so
				// the detail page receives that user's id.
				if (!TextUtils.isEmpty(userId)) {
					selectedApply.UserId = userId;
				}
				Intent intent = new Intent(mContext, AttendanceBindApplyInfoActivity.class);
				intent.putExtra("apply", selectedApply);
				// hideHistory is passed on unchanged from this page's own intent and defaults to
				// false.
				intent.putExtra("hideHistory",getIntent().getBooleanExtra("hideHistory", false));
				jumpToActivityForResult(intent, 100);
			}
		});
		((ListPage<BindApply>) getRefreshProxy()).startRefreshing();

		searchView = (SearchView) findViewById(R.id.searchView);
		// In reviewer mode the search view is set to DISABLE mode and given a click listener. It
		// then opens AttendanceBindApplySearchActivity rather than filtering this list.
		if(isCheckor){
			searchView.setSearchMode(SearchView.SearchMode.DISABLE);
			searchView.setHint("搜索");
			searchView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AttendanceBindApplySearchActivity.class);
					intent.putExtra("userId", userId);
					intent.putExtra("isCheckor", isCheckor);
					intent.putExtra("hideHistory",getIntent().getBooleanExtra("hideHistory", false));
					// This uses the same request code 100 as the detail page, so a status relayed
					// back by the search page is handled by the same branch of onActivityResult.
					jumpToActivityForResult(intent, 100);
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a result from the search page can arrive before any item here was selected
		if (requestCode == 100 && resultCode == RESULT_OK && selectedApply != null) {
			// A missing extra defaults to 1, which the renderer draws as agree or passed. For
			// example, a result of 2 gives CodeStatus 2; that is neither 0 nor 1, so the refuse or
			// not-passed seal is shown.
			selectedApply.CodeStatus = data.getIntExtra("result", 1);
		}
		((ListPage<BindApply>) getRefreshProxy()).notifyDataSetChanged();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The header takes the GREEN theme returned by initCustomTheme, and its title comes from
		// the caller's title extra.
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setTitleText(getIntent().getStringExtra("title"));
	}

	@Override
	protected RefreshProxy createRefreshProxy() {
		return buildRefreshHelper();
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}

	protected ListPage<BindApply> buildRefreshHelper() {
		// These fields are filled here, when the refresh proxy is built, not in onCreate.
		userId = getIntent().getStringExtra("userId");
		isCheckor =  getIntent().getBooleanExtra("isCheckor", false);
		return new ListPage<BindApply>(this) {
 
			@Override
			protected void bindItemData(ViewHolder holder, BindApply item, int position) {
				renderApplyItem(holder, item, position);
			}

			protected void renderApplyItem(ViewHolder holder, BindApply info, int position) {
				View newView = holder.findView(R.id.newView);
				UserHeadView headView = holder.findView(R.id.headView);
				TextView titleView = holder.findView(R.id.titleView);
				TextView timeView = holder.findView(R.id.timeView);
				TextView infoView = holder.findView(R.id.infoView);
				ImageView stateView = holder.findView(R.id.stateView);
				// The layout choice depends only on userId, so every row on one page uses the same
				// layout.
				boolean usedByOwner = TextUtils.isEmpty(userId);
				// The red dot is visible when this RecordId is in the cached dot set:
				// ATTENDANCE_RECEIVE_APPLY for reviewers and ATTENDANCE_RECEIVE_APPLY_RESULT
				// otherwise. INVISIBLE keeps the dot's space in the layout.
				newView.setVisibility(RedDotCache.getDots(isCheckor ? DotType.ATTENDANCE_RECEIVE_APPLY : DotType.ATTENDANCE_RECEIVE_APPLY_RESULT).contains(info.RecordId) ? View.VISIBLE : View.INVISIBLE);
				if (usedByOwner) {
					headView.setVisibility(View.VISIBLE);
					timeView.setVisibility(View.VISIBLE);
					
					headView.bindUser(info.UserId, info.ImgUrl, info.UserName);
					titleView.setText(info.UserName);
					// CreateTime is parsed with the pattern yyyy-MM-dd HH:mm:ss into milliseconds
					// before TimeUtil formats it for display.
					timeView.setText(TimeUtil.getTimeShowString(DateUtil.parseToMillis(info.CreateTime, "yyyy-MM-dd HH:mm:ss"),
							true));
					// A CodeStatus of 0 hides the seal but keeps its space. A value of 1 shows the
					// agree seal, and any other value shows the refuse seal.
					if (info.CodeStatus != 0) {
						stateView.setVisibility(View.VISIBLE);
						int resId = info.CodeStatus == 1 ? R.drawable.ic_seal_agree : R.drawable.ic_seal_refuse;
						stateView.setImageResource(resId);
					} else {
						stateView.setVisibility(View.INVISIBLE);
					}
				} else {
					headView.setVisibility(View.GONE);
					timeView.setVisibility(View.GONE);
					// Only the yyyy-MM-dd part of CreateTime is kept, and 的申请 is appended to form
					// the title.
					titleView.setText(DateUtil.convertDateFormat(info.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + "的申请");
					if (info.CodeStatus != 0) {
						stateView.setVisibility(View.VISIBLE);
						int resId = info.CodeStatus == 1 ? R.drawable.ic_seal_has_passed : R.drawable.ic_seal_has_not_passed;
						stateView.setImageResource(resId);
					} else {
						stateView.setVisibility(View.INVISIBLE);
					}
				}
				infoView.setText("申请" + info.CurrentDeviceName + "更换为" + info.TargetDeviceName);
			}
			
			@Override
			protected ViewTypeProvider<BindApply> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<BindApply>(
						R.layout.attendance_item_bind_apply_layout);
			}

			@Override
			protected PageRequest2<BindApply> initRefreshRequest() {
				// The endpoint is fixed when the request is created, from the userId value at that
				// moment.
				return new ListRequest<BindApply>(this, TextUtils.isEmpty(userId) ? "AttendancesShift/GetAttendanceCodeList" : "AttendancesShift/GetAttendanceCodeListByUser", BindApply.class) {
					@Override
					protected void initRequestParams(Map<String, String> params) {
						super.initRequestParams(params);
						// targetUserId is added only for a non-empty userId, so the own-list
						// request carries just the base parameters.
						if (!TextUtils.isEmpty(userId)) {
							params.put("targetUserId", userId);
						}
					}
				};
			}

			@Override
			public RefreshConfig initRefreshConfig() {
				return buildRefreshConfig();
			}

			public RefreshListConfig buildRefreshConfig() {
				// This supplies RefreshMode.BOTH, the item class, and the ids for the page layout,
				// refresh container, view stub and empty-state layout.
				return new RefreshListConfig(RefreshMode.BOTH, null, BindApply.class, R.layout.attendance_activity_bind_apply_list_layout, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
			}
			
			@Override
			protected boolean onLoadResult(int currentPageNo, ArrayList<BindApply> data_all, ArrayList<BindApply> data_single) {
				if(isCheckor){
					// The bar is shown when the accumulated rows plus the new page hold anything.
					// For example, 0 plus 0 hides it and 0 plus 3 shows it. The base handling
					// still runs afterwards.
					searchView.setVisibility(data_all.size() + data_single.size() > 0 ? View.VISIBLE : View.GONE);
				}
				return super.onLoadResult(currentPageNo, data_all, data_single);
			}
		};
	}

	/**
	 * The click listener and onActivityResult share this field. Only the most recently tapped row
	 * is remembered.
	 */
	private BindApply selectedApply;
}
