/*
 * Binds a two-level list of UserStatistics, where each header shows a name and remarks and each
 * child shows one remark from the header's DataList. A header with a null or empty DataList has
 * zero children, and its remark is drawn grey and never selected.
 */
package com.tormerex.cloud.module.attendance.adapter;

import android.content.Context;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.GroupedListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.attendance.UserStatistics;
import com.tormerex.cloud.bean.attendance.UserStatistics.Item;

import java.util.List;

public class UserStatisticsAdapter extends GroupedListAdapter {
	
	public UserStatisticsAdapter(Context context, List<UserStatistics> list) {
		super(context, list, R.layout.attendance_item_user_statistics_group_layout, R.layout.attendance_item_user_statistics_child_layout);
	}
	
	@Override
	public void bindGroup(ViewHolder holder, Object data, int groupPosition, boolean isExtened) {
		bindGroup(holder, (UserStatistics) data, groupPosition, isExtened);
	}
	
	@Override
	public void bindChild(ViewHolder holder, Object data, int groupPosition, int childPosition) {
		bindChild(holder, (Item) data, groupPosition, childPosition);
	}
	
	public void bindChild(ViewHolder holder, Item item, int groupPosition, int childPosition) {
		TextView titleView = (TextView) holder.findView(R.id.titleView);
		titleView.setText(item.Remarks);
	}
	
	public void bindGroup(ViewHolder holder, UserStatistics data, int groupPosition, boolean isExtened) {
		TextView titleView = (TextView) holder.findView(R.id.titleView);
		TextView remarkView = (TextView) holder.findView(R.id.remarkView);
		titleView.setText(data.Name);
		remarkView.setText(data.Remarks);
		// hasLower is false for a null or empty DataList. The remark is selected only when
		// expanded with children, and drawn 0xff333333 with children or 0xff999999 without.
		boolean hasLower = data.DataList != null && data.DataList.size() > 0;
		remarkView.setSelected(isExtened && hasLower);
		remarkView.setTextColor(hasLower ? 0xff333333 : 0xff999999);
	}
	
	public Item getDataItem(int groupPosition, int childPosition) {
		UserStatistics group = (UserStatistics) getGroup(groupPosition);
		// No null check here; getChildrenCount reports zero for a null DataList, so callers
		// staying below that count never reach it.
		return group.DataList.get(childPosition);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getDataItem(groupPosition, childPosition);
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		UserStatistics group = (UserStatistics) getGroup(groupPosition);
		// A null DataList counts as zero children rather than failing.
		return group.DataList == null ? 0 : group.DataList.size();
	}
	
}
