/*
 * Shows the personnel desk as a list of groups fetched with the "Personnel/GetPersonnelDesk"
 * request, each row holding the group name and a four-column grid of that group's menu items.
 * createPresenter supplies the ListPage built in buildGroupList, and initView calls refreshData to
 * start loading. Each row keeps a nested MenuAdapter that shows an icon and name per item and, on
 * tap, opens an activity chosen from the item's Code or Id.
 */
package com.tormerex.cloud.module.personnel.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.personnel.Group;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.module.approval.activity.ApprovalCreateActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceSignInInfoActivity;
import com.tormerex.cloud.module.personnel.activity.MyLeftHolidayActivity;
import com.tormerex.cloud.module.personnel.activity.SalarySlipInfoActivity;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PersonnelDeskFragment extends BaseListFragment{
	
	/**
	 * The returned ListPage carries the request, row layout, refresh config and row binding that
	 * buildGroupList sets up for this screen.
	 */
	@Override
	protected RefreshProxy createPresenter() {
		return buildGroupList();
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		// The fetch starts here, so the desk loads each time the view is created rather than
		// waiting for a user action.
		refreshData();
	}

	protected ListPage<Group> buildGroupList() {
		return new ListPage<Group>(baseActivity) {
			@Override
			protected PageRequest2<Group> initRefreshRequest() {
				// Group.class gives the row type for this request's results.
				return new ListRequest<Group>(this, "Personnel/GetPersonnelDesk", Group.class);
			}
			
			@Override
			protected ViewTypeProvider<Group> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<Group>(R.layout.personnel_item_affairs_group_layout);
			}
			
			@Override
			protected RefreshConfig initRefreshConfig() {
				return createRefreshConfig();
			}
			
			protected RefreshListConfig createRefreshConfig() {
				return new RefreshListConfig(RefreshMode.NONE, null, Group.class, R.layout.view_include_empty_layout);
			}
			
			@Override
			protected void bindItemData(ViewHolder holder, Group item, int position) {
				((TextView)holder.findView(R.id.nameView)).setText(item.Name);
				RecyclerView recyclerView = holder.findView(R.id.recyclerView);
				// A recycled row already has its MenuAdapter and grid layout manager, so they are
				// created only on the first bind; later binds hand the adapter this group's items.
				MenuAdapter adapter = (MenuAdapter)recyclerView.getAdapter();
				if(adapter == null){
					adapter = new MenuAdapter(PersonnelDeskFragment.this.getContext(), item.Items);
					// Four spans put four menu items in each grid row, e.g. a group of 6 items
					// fills one row of 4 and a second row of 2.
					recyclerView.setLayoutManager(new GridLayoutManager(PersonnelDeskFragment.this.getContext(), 4));
					recyclerView.setAdapter(adapter);
				}else{
					adapter.refreshData(item.Items);
				}
			}
		};
	}
	
	/**
	 * Inner, non-static class so its click handler can reach the fragment's baseActivity to start
	 * the chosen activity.
	 */
	private class MenuAdapter extends ItemAdapter<Group.Item>{

		public MenuAdapter(Context context, List<Group.Item> items) {
			super(context, items, R.layout.personnel_item_menu_layout);
			setOnItemClickListener(new OnItemClickListener<Group.Item>() {
				@Override
				public void onItemClick(View itemView, int position, Group.Item item) {
					Intent intent;
					// Checks run in order and stop at the first match: two fixed Code values, then
					// a fixed Id value, and any other item falls through to
					// ApprovalCreateActivity. TextUtils.equals treats two nulls as equal and one
					// null as unequal, so an item with a null Code skips both Code branches.
					if(TextUtils.equals(item.Code,"00000000-0000-0000-0000-000000002004")){
						intent = new Intent(baseActivity, AttendanceSignInInfoActivity.class);
						intent.putExtra("Id", item.Id);
						intent.putExtra("title", item.Name);
						baseActivity.jumpToActivity(intent);
					}
					else if(TextUtils.equals(item.Code,"00000000-0000-0000-0000-000000003002")){
						intent = new Intent(baseActivity, SalarySlipInfoActivity.class);
						baseActivity.jumpToActivity(intent);
					}
					else if(TextUtils.equals(item.Id,"00000000-0000-0000-0000-000000000000")){
						intent = new Intent(baseActivity, MyLeftHolidayActivity.class);
						baseActivity.jumpToActivity(intent);
					}
					else{
						intent = new Intent(baseActivity, ApprovalCreateActivity.class);
						intent.putExtra("Id", item.Id);
						intent.putExtra("title", item.Name);
						// Only this Code adds the extra, and its value is the string "true" rather
						// than a boolean, so the receiver must read it as a string.
						if(TextUtils.equals(item.Code,"00000000-0000-0000-0000-000000001003"))
							intent.putExtra("hasAllCompany", "true");
						baseActivity.jumpToActivity(intent);
					}
				}
			});
		}

		@Override
		public void updateView(final int position, ItemAdapter.ViewHolder<Group.Item> h,final Group.Item item) {
			ImageView iconView = h.findView(R.id.iconView);
			TextView nameView = h.findView(R.id.nameView);
			ImageLoader.getInstance().displayImage(item.Icon, iconView);
			nameView.setText(item.Name);
		}
		
	}
	
}
