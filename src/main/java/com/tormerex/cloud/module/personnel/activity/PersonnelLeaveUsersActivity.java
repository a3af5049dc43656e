/*
 * Lists departed employees with the same organization and position filters as the pending list,
 * and shows the total count above the list. onCreate fills the fixed type list, wires the filter
 * views and starts the first load. Each page request sends that type list, status "true" and any
 * filter that is set. The pickers return through onActivityResult, which updates the filters and
 * label and reloads. The ListPage also receives the total count from paging and writes it into
 * countView.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.Position;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.bean.personnel.Todo;
import com.tormerex.cloud.module.organization.OrganizationIntents;
import com.tormerex.cloud.module.organization.activity.ContactsPositionActicity;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.PagedRequest;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.StringHelper;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 已离职人员
 */
public class PersonnelLeaveUsersActivity extends RefreshListActivity implements OnClickListener {

	@Override
	protected boolean darkStatusBar() {
		return false;
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeadBar().setTitleText("已离职员工");
		getHeadBar().applyCustomTheme(getCustomTheme());
		// Added before startRefreshing so the first request already carries it. Nothing shown
		// changes the list afterwards, so every request sends the one-element list "6".
		types.add("6");
		countView = (TextView) findViewById(R.id.countView);
		filterTextView = (TextView) findViewById(R.id.filterTextView);
		orgFilterView = findViewById(R.id.orgFilterView); 
		positionFilterView = findViewById(R.id.positionFilterView);
		orgFilterView.setOnClickListener(this);
		positionFilterView.setOnClickListener(this);
		startRefreshing();
	}

	private TextView countView;
	private View orgFilterView, positionFilterView;
	private TextView filterTextView;
	private OrgNode filterOrg;
	private Position filterPosition;

	/**
	 * Hidden when no filter is set. The length check against the 5-character prefix "筛选条件："
	 * inserts a space only between a non-empty org name and the position name.
	 */
	private void updateFilterText() {
		if (filterOrg == null && filterPosition == null) {
			filterTextView.setVisibility(View.GONE);
		} else {
			filterTextView.setVisibility(View.VISIBLE);
			StringBuilder text = new StringBuilder("筛选条件：");
			if (filterOrg != null) {
				text.append(filterOrg.Name);
			}
			if (filterPosition != null) {
				if (text.length() > 5) {
					text.append(" ");
				}
				text.append(filterPosition.Name);
			}
			filterTextView.setText(text.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Only the two picker codes update the filters, and a new org clears the position
			// filter. Any other code returns without reloading.
			if (requestCode == 101) {
				filterOrg = (OrgNode) data.getSerializableExtra("selectOrg");
				filterPosition = null;
			} else if (requestCode == 102) {
				filterPosition = (Position) data.getSerializableExtra("selectPosition");
			} else {
				return;
			}
			updateFilterText();
			startRefreshing();
		}
	}

	@Override
	public void onClick(View view) {
		if (view == orgFilterView) {
			Intent intent = OrganizationIntents.createTypedOrganizationIntent(mContext, "选择组织门店部门", null, OrgExtra.newSingleChooseExtra(), 3);
			jumpToActivityForResult(intent, getCustomTheme(), 101);
		} else if (view == positionFilterView) {
			Intent intent = new Intent(mContext, ContactsPositionActicity.class);
			// Forwards the current org filter, possibly null, to the position picker; its result
			// comes back under code 102.
			intent.putExtra("selectOrg", filterOrg);
			jumpToActivityForResult(intent, 102);
		}
	}

	/**
	 * Filled once in onCreate, then read by initRequestParams on every request.
	 */
	private List<String> types = new ArrayList<String>();

	protected ListPage<Todo> createRefreshHelper() {
		return new ListPage<Todo>(this) {

			@Override
			protected RefreshConfig initRefreshConfig() {
				return createListConfig();
			}

			@Override
			protected PageRequest2<Todo> initRefreshRequest() {// 列表刷新请求
				return new PagedRequest<Todo>(this, "Personnel/getPersonnelChangeList", Todo.class) {

					@Override
					protected void initRequestParams(Map<String, String> params) {
						super.initRequestParams(params);
						params.put("type", JsonUtils.toJson(types));
						// Sent as the string "true", where the pending list sends "false".
						params.put("status", "true");
						if (filterOrg != null) {
							params.put("nodeId", filterOrg.Id);
						}
						if (filterPosition != null) {
							params.put("positionId", filterPosition.Id);
						}
					}

				};
			}

			@Override
			protected void bindItemData(ViewHolder holder, Todo t, int position) {// 列表数据绑定
				bindTodo(holder, t, position);
			}

			@Override
			protected ViewTypeProvider<Todo> initItemLayoutProvider() {// 列表布局文件指定
				return new ViewTypeProvider.FixedViewTypeProvider<Todo>(R.layout.personnel_item_leave_user_layout);
			}

			@Override
			public void onTotalCountUpdate(int totalCount) {
				countView.setText("已离职员工" + totalCount + "人");
				super.onTotalCountUpdate(totalCount);
			}
		};
	}

	@Override
	protected RefreshProxy createRefreshProxy() {
		return createRefreshHelper();
	}

	protected RefreshListConfig createListConfig() {
		RefreshListConfig config = new RefreshListConfig(RefreshMode.BOTH, null, Todo.class, R.layout.personnel_activity_leave_users_layout, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
		return config;
	}

	/**
	 * Binds display views only, with no click actions. The converted date is set as-is, without a
	 * label.
	 */
	protected void bindTodo(ViewHolder holder, final Todo todo, int position) {
		UserHeadView headView = holder.findView(R.id.headView);
		TextView nameView = holder.findView(R.id.nameView);
		TextView orgView = holder.findView(R.id.orgView);
		TextView positionView = holder.findView(R.id.positionView);
		TextView dateView = holder.findView(R.id.dateView);

		headView.setUserInfo(todo.UserId, todo.PhotoAddress, todo.Name);
		nameView.setText(todo.Name);
		String org = StringHelper.joinPath(todo.TenantName, todo.OrgName);
		orgView.setText(TextUtils.isEmpty(org) ? "未分配部门" : org);
		positionView.setText(TextUtils.isEmpty(todo.Position) ? "未分配岗位" : todo.Position);
		String date = DateUtil.convertDateFormat(todo.TakeEffectDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
		dateView.setText(date);
	}
}
