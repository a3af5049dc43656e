/*
 * Shows a pull-to-refresh, pageable list of abnormal training records for one position. onCreate
 * reads a position and a FocusRange from the launching intent and lets the position's non-empty
 * ids override the range's filters. It then starts refreshing. The inner ListPage posts to
 * TrainingTask/GetAbnormalTrainings with the range's fields as parameters and binds each
 * AbnormalFocus row through TrainingItemBinder. focusRange is the state shared between the
 * activity and its page.
 */
package com.tormerex.cloud.module.training.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.training.AbnormalFocus;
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

/**
 * 经理培训异常聚焦页面
 */
public class ManagerAbnormalsActivity extends RefreshListActivity {

	/**
	 * List page whose request and row binding both depend on the enclosing activity's focusRange.
	 */
	private class DelegateClass extends ListPage<AbnormalFocus> {

		DelegateClass() {
			super(ManagerAbnormalsActivity.this);
		}

		@Override
		protected ViewTypeProvider<AbnormalFocus> initItemLayoutProvider() {
			return new ViewTypeProvider.FixedViewTypeProvider<AbnormalFocus>(R.layout.training_item_manager_abnormal_layout);
		}

		@Override
		protected RefreshConfig initRefreshConfig() {
			return createRefreshListConfig();
		}

		protected RefreshListConfig createRefreshListConfig() {
			return new RefreshListConfig(RefreshMode.BOTH, null, AbnormalFocus.class, R.layout.view_include_empty_layout);
		}

		@Override
		protected PageRequest2<AbnormalFocus> initRefreshRequest() {
			// Parameters are read from the outer focusRange when initRequestParams runs, not when
			// this request object is created, so whatever the field holds at that moment is sent.
			return new ListRequest<AbnormalFocus>(this, "TrainingTask/GetAbnormalTrainings", AbnormalFocus.class) {
				@Override
				protected void initRequestParams(Map<String, String> params) {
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

		protected void bindItem(ViewHolder holder, AbnormalFocus item, int position) {
			TrainingItemBinder.bindAbnormalFocus(holder, item, position);
		}

		@Override
		protected void bindItemData(ViewHolder holder, AbnormalFocus item, int position) {
			bindItem(holder, item, position);
		}

	}

	private FocusRange focusRange;

	/** Refresh代理 **/
	@Override
	protected RefreshProxy createRefreshProxy() {
		return createRefreshDelegate();
	}

	protected ListPage<AbnormalFocus> createRefreshDelegate() {
		return new DelegateClass();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AbnormalPosition position = (AbnormalPosition) getIntent().getSerializableExtra("position");
		getHeadBar().setTitleText(position.PositionName + "培训异常聚焦");
		focusRange = (FocusRange) getIntent().getSerializableExtra("focusRange");
		// Each override applies only when the position carries a value; otherwise the range's own
		// filter stays. For example, TrainingId 12 sets specialId to "12", while TrainingId 0
		// leaves specialId unchanged.
		if (!TextUtils.isEmpty(position.PositionId)) {
			focusRange.positionId = position.PositionId;
		}
		if (!TextUtils.isEmpty(position.BrandId)) {
			focusRange.brandId = position.BrandId;
		}
		if (position.TrainingId > 0) {
			focusRange.specialId = String.valueOf(position.TrainingId);
		}
		// Called after the overrides so the first request sees the position-adjusted range.
		startRefreshing();
	}

}
