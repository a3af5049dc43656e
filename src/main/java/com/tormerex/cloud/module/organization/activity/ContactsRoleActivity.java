/*
 * Shows the role list fetched from "Character/GetRoleList" as a checkable list, lets the user pick
 * roles into the RoleExtra passed in the intent, and returns that selection when the header's
 * confirm button is tapped. initViews reads the RoleExtra, starts the load and then sets up the
 * select-all row. Each load result refills the shared roles list, which both the select-all box
 * and the RoleFilter read. Row taps, the select-all box and the filter all change state and then
 * call notifyDataSetChanged, so check marks are redrawn from roleExtra's selected roles on every
 * bind.
 */
package com.tormerex.cloud.module.organization.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.LinearLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.Role;
import com.tormerex.cloud.bean.organization.RoleExtra;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.List;

public class ContactsRoleActivity extends RefreshListActivity {
	
	LinearLayout selectAllLayout; //全选组件
	CheckBox selectAllBox;
	private SearchView searchView;
    private RoleFilter roleFilter;
	private RoleExtra roleExtra;
	/**
	 * Copy of the last loaded roles. The filter and the select-all box both hold this same list
	 * object, so it is cleared and refilled in place rather than replaced.
	 */
	private List<Role> roles=new ArrayList();
	boolean showSelectAll = false;
	
	private void initSelectAll() {
		// The select-all row is shown only when the caller asks for it and the proxy holds at
		// least one role. It is checked again after each load.
		showSelectAll = getIntent().getBooleanExtra("showSelectAllRoles", false);
		selectAllLayout =(LinearLayout)findViewById(R.id.ll_selectAll);
		selectAllBox = (CheckBox)findViewById(R.id.cb_selectAll);
		List<Role> list = ((ListPage<Role>)getRefreshProxy()).getList();
		if(showSelectAll && list != null && list.size() > 0)
			selectAllLayout.setVisibility(View.VISIBLE);
		else
			selectAllLayout.setVisibility(View.GONE);
		selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking selects every loaded role, not just the rows left after a search;
				// unchecking clears the whole selection, including roles picked row by row.
				if(isChecked) {
					roleExtra.getSelectRoles().clear();
					for(Role rs : roles)
						roleExtra.getSelectRoles().add(rs);
				}else
					roleExtra.getSelectRoles().clear();
				notifyDataSetChanged();	
			}
		});
	}

	@SuppressWarnings("rawtypes")
	protected ListPage<Role> createRoleList() {
		return new ListPage(mContext) {
			protected RefreshListConfig createRefreshConfig() {
				return new RefreshListConfig(RefreshMode.NONE, null, Role.class, R.layout.activity_contacts_position_layout, R.id.refreshLayout, R.id.emptyView);
			}
			
			protected void bindRole(ViewHolder holder,final Role role,int position) {
				holder.setText2(R.id.nameView, role.Name);
				CheckBox checkView = (CheckBox) holder.findView(R.id.checkView);
				View contentLayout = holder.findView(R.id.contentLayout);
				// The check state comes from whether roleExtra's selected roles contain this role,
				// so it is worked out again on every bind rather than kept in the view.
				checkView.setChecked(roleExtra.getSelectRoles().contains(role));
				contentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the row toggles membership; the redraw then updates the box
						// through the contains check above.
						if(roleExtra.getSelectRoles().contains(role)) {
							roleExtra.getSelectRoles().remove(role);
						}else {
							roleExtra.getSelectRoles().add(role);
						}
						notifyDataSetChanged();
					}
				});
				// The divider below the row is hidden only for the last item, e.g. with 4 roles
				// only position 3 hides it.
				holder.setVisibility2(R.id.line, position == getList().size() - 1 ? View.GONE : View.VISIBLE);
			}
			
			@Override
			protected void bindItemData(ViewHolder holder, Object item, int position) {
				bindRole(holder, (Role) item, position);
			}
			
			@Override
			protected ViewTypeProvider<Role> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<Role>(R.layout.item_contacts_role_layout);
			}
			
			@Override
			protected RefreshConfig initRefreshConfig() {
				return createRefreshConfig();
			}
			
			@Override
			protected PageRequest2<Role> initRefreshRequest() {
				return new ListRequest<Role>(this, "Character/GetRoleList", Role.class);
			}
			
			@Override
			protected boolean onLoadResult(int requestPage, java.util.ArrayList resultList, java.util.ArrayList datas) {
				// With no roles the search box is hidden, since there is nothing to filter.
				searchView.setVisibility(datas.size() > 0 ? View.VISIBLE : View.GONE);
				
				roles.clear();
				roles.addAll(datas);
				// The view may still be null here if a result arrives before initSelectAll has
				// looked it up, since initViews starts refreshing first.
				if(selectAllLayout != null)
					selectAllLayout.setVisibility(showSelectAll && datas.size() > 0 ? View.VISIBLE : View.GONE);
				return super.onLoadResult(requestPage, resultList, datas);
			};
			
		};
	}

	@Override
	protected RefreshProxy createRefreshProxy() {
		return createRoleList();
	}

	@Override
	protected void initViews() {
		super.initViews();
		getHeadBar().applyCustomTheme(getCustomTheme());
		roleExtra = (RoleExtra) getIntent().getSerializableExtra("roleExtra");
		String title = getIntent().getStringExtra("title");
		getHeadBar().setTitleText(TextUtils.isEmpty(title) ? "角色" : title);
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("确定");
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The result carries the whole selection from roleExtra under "selectRoles",
				// whether it was made by row taps or by the select-all box.
				data.putExtra("selectRoles",roleExtra.getSelectRoles());
				setResult(RESULT_OK,data);
				destroyCurrentActivity();
			}
		});
		
		
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
		searchView.setHint("搜索角色");
		// The filter keeps a reference to the roles list, so later loads that refill it are seen
		// by later searches.
		roleFilter = new RoleFilter(roles);
		// Item clicks are cleared because each row's content layout handles taps itself.
		listView.setOnItemClickListener(null);
		listView.setDividerHeight(0);
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			
			@Override
			public void onSearch(String keyword) {
				roleFilter.filter(keyword);
			}
		});
		
		//刷新
		startRefreshing();
		initSelectAll();
	}
	
	 
    /**
     * Filters the loaded roles by name and writes the matches into the displayed list, leaving the
     * roles list itself untouched.
     */
    private class RoleFilter extends Filter{

        private List<Role> roles;

        public RoleFilter(List<Role> roles) {
            this.roles = roles;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
        	List<Role> resultRole = new ArrayList<Role>();
            FilterResults results = new FilterResults();
            //没有过滤的内容，则使用源数据
            if (TextUtils.isEmpty(constraint)) {
                synchronized (this) {
                	// An empty source leaves results.values null.
                	if (roles != null && !roles.isEmpty()) {
                		results.values = roles;
                	}
                }
            } else {
                synchronized (this) {
                	resultRole.clear();
                	if (roles != null && !roles.isEmpty()){
                		for (Role p : roles){
                			// Matching is a case-sensitive substring test on Name, e.g. "ger"
                			// matches "Manager" but "man" does not.
                			if (p.Name.contains(constraint.toString())){
                				resultRole.add(p);
                            }
                		}
                		results.values = resultRole;                    	
                	}
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        	List<Role> values=(List<Role>) results.values;
        	// Null means the source was empty, so the displayed list is left as it is.
        	if (values == null) {
				return;
			}
        	// The displayed list is replaced with the matches; an empty keyword restores every
        	// loaded role.
        	getList().clear();
        	getList().addAll(values);
        	notifyDataSetChanged();
        }
    }

}
