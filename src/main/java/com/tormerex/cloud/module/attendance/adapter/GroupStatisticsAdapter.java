/*
 * Binds attendance statistics grouped by GroupStatistics, each child being a member from the
 * group's FilterList with name, organisation and position, and a remarks label. Tapping the
 * remarks opens AttendanceDetailByUserActivity for that member and the day last passed to
 * setDayString.
 */
package com.tormerex.cloud.module.attendance.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.GroupedListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.attendance.GroupStatistics;
import com.tormerex.cloud.bean.attendance.GroupStatistics.Item;
import com.tormerex.cloud.module.attendance.activity.AttendanceDetailByUserActivity;
import com.tormerex.cloud.view.UserHeadView;

import java.util.List;

public class GroupStatisticsAdapter extends GroupedListAdapter {
	
	/**
	 * Null until setDayString runs, and sent as is in the detail intent.
	 */
	private String dayString;
	
	public GroupStatisticsAdapter(Context context, List<GroupStatistics> list) {
		super(context, list, R.layout.attendance_item_group_statistics_group_layout, R.layout.attendance_item_group_statistics_child_layout);
	}
	
	@Override
	public void bindGroup(ViewHolder holder, Object data, int groupPosition, boolean isExtened) {
		bindGroup(holder, (GroupStatistics) data, groupPosition, isExtened);
	}
	
	@Override
	public void bindChild(ViewHolder holder, Object data, int groupPosition, int childPosition) {
		bindChild(holder, (Item) data, groupPosition, childPosition);
	}
	
	public void bindChild(ViewHolder holder, final Item item, int groupPosition, int childPosition) {
		TextView nameView = (TextView) holder.findView(R.id.nameView);
		TextView infoView = (TextView) holder.findView(R.id.infoView);
		TextView shiftView = (TextView) holder.findView(R.id.shiftView);
		View lineView = holder.findView(R.id.lineView);
		UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
		nameView.setText(item.Name);
		boolean hasOrg = !TextUtils.isEmpty(item.OrgName);
		boolean hasPos = !TextUtils.isEmpty(item.PosName);
		// Both parts give "Org-Pos", one part alone is shown by itself, and neither gives an empty
		// line; for example OrgName "Sales" with an empty PosName shows "Sales".
		infoView.setText(hasOrg && hasPos ? item.OrgName + "-" + item.PosName : hasOrg ? item.OrgName : hasPos ? item.PosName : "");
		shiftView.setText(item.Remarks);
		headView.setUserInfo(item.Id, item.ImgUrl, item.Name);
		// dayString is read at click time, so a later setDayString also applies to rows already
		// bound.
		shiftView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AttendanceDetailByUserActivity.class);
				intent.putExtra("userId", item.Id);
				intent.putExtra("dayString", dayString);
				context.startActivity(intent);
			}
		});
		// The separator is hidden under a group's last child; with three children only index 2
		// hides it.
		lineView.setVisibility(childPosition == getChildrenCount(groupPosition) - 1 ? View.GONE : View.VISIBLE);
		
	}
	
	public void bindGroup(ViewHolder holder, final GroupStatistics data, int groupPosition, boolean isExtened) {
		TextView groupView = (TextView) holder.findView(R.id.groupView);
		TextView expandView = (TextView) holder.findView(R.id.expandView);
		groupView.setText(data.GroupName);
		
		expandView.setText(isExtened ? "收起" : "展开");
	}
	
	public Item getFilterItem(int groupPosition, int childPosition) {
		GroupStatistics group = (GroupStatistics) getGroup(groupPosition);
		// Children index into FilterList; getChild and getChildrenCount use the same list, so they
		// agree.
		return group.FilterList.get(childPosition);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getFilterItem(groupPosition, childPosition);
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		GroupStatistics group = (GroupStatistics) getGroup(groupPosition);
		// FilterList is read without a null check, so each group needs a list, even an empty one.
		return group.FilterList.size();
	}
	
	public void setDayString(String dayString) {
		this.dayString = dayString;
	}
}
