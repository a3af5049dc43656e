/*
 * Lists positions with abnormal training from "TrainingTask/GetPositionAbnormalTrainings",
 * filtered by a FocusRange whose node, dates, position, special and brand ids go into each
 * request. The range first comes from the intent and can be replaced through ManagerRangeActivity
 * (request code 100); every new range triggers a fresh refresh. Rows are bound by
 * TrainingItemBinder, and tapping one opens ManagerAbnormalsActivity with the current range and
 * that row's item.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.training.AbnormalPosition;
import com.tormerex.cloud.bean.training.FocusRange;
import com.tormerex.cloud.module.training.binding.TrainingItemBinder;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.Map;

public class ManagerAbnormalPositionsActivity extends RefreshListActivity {
	
	/**
	 * initRequestParams reads every field of this range, so it must be non-null before any refresh
	 * starts; onCreate assigns it from the intent before the first startRefreshing.
	 */
	private FocusRange focusRange;
	
	protected ListPage<AbnormalPosition> createRefreshAdapter() {
		return new ListPage<AbnormalPosition>(this) {
			protected RefreshListConfig createConfig() {
				return new RefreshListConfig(RefreshMode.BOTH, null, AbnormalPosition.class, R.layout.view_include_empty_layout);
			}
			@Override
			protected RefreshConfig initRefreshConfig() {
				return createConfig();
			}
			@Override
			protected ViewTypeProvider<AbnormalPosition> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<AbnormalPosition>(R.layout.training_item_manager_abnormal_position_layout);
			}
			@Override
			protected PageRequest2<AbnormalPosition> initRefreshRequest() {
				return new ListRequest<AbnormalPosition>(this, "TrainingTask/GetPositionAbnormalTrainings", AbnormalPosition.class) {
					@Override
					protected void initRequestParams(Map<String, String> params) {
						// The base parameters are filled first and the range filters added after
						// them; the begin and end times come from the range's startDate and
						// endDate.
						super.initRequestParams(params);
						params.put("nodeId", focusRange.nodeId);
						params.put("beginTime", focusRange.startDate);
						params.put("endTime", focusRange.endDate);
						params.put("positionId", focusRange.positionId);
						params.put("specialId", focusRange.specialId);
						params.put("brandId", focusRange.brandId);
					}
				};
			}
			@Override
			protected void bindItemData(ViewHolder holder, AbnormalPosition item, int index) {
				bindItem(holder, item, index);
			}
			protected void bindItem(ViewHolder holder, AbnormalPosition item, int index) {
				TrainingItemBinder.bindAbnormalPosition(holder, item, index);
			}
		};
	}
	
	/**
	 * Request code for the range picker, checked in onActivityResult.
	 */
	private final static int REQUEST_SELECT_RANGE = 100;
	
	@Override
	protected RefreshProxy createRefreshProxy() {
		return createRefreshAdapter();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT_RANGE && resultCode == RESULT_OK) {
			
			// The returned range replaces the old one entirely, and the refresh reloads the list
			// so the new filters apply.
			focusRange = (FocusRange) data.getSerializableExtra("focusRange");
			startRefreshing();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeadBar().setTitleText("岗位培训异常聚焦");
		getHeadBar().setRightText("选择范围");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ManagerRangeActivity.class);
				// The current range is passed along to the picker under the same "focusRange" key
				// used for the result.
				intent.putExtra("focusRange", focusRange);
				jumpToActivityForResult(intent, REQUEST_SELECT_RANGE);
			}
		});
		// Must run before startRefreshing because the request parameters are built from this
		// range.
		focusRange = (FocusRange) getIntent().getSerializableExtra("focusRange");
		startRefreshing();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// The tapped row is looked up by its index in the loaded list and sent along with
				// the current range.
				AbnormalPosition item = (AbnormalPosition) getList().get(index);
				Intent intent = new Intent(mContext, ManagerAbnormalsActivity.class);
				intent.putExtra("focusRange", focusRange);
				intent.putExtra("position", item);
				jumpToActivity(intent);
			}
		});
	}
}
