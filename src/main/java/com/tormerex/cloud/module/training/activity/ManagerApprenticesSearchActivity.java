/*
 * Runs a keyword search over the same apprentice list as ManagerApprenticesActivity, reusing its
 * endpoint, row layout and binder. The launching intent supplies orderType and focusRange, which
 * onCreate reads. The search request sends them with the base class's searchKeyword. Rows bind
 * with this activity as the select listener, so a later share result (code 145) sends growth
 * messages for the apprentice last stored by onSelect.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Intent;
import android.os.Bundle;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.training.ApprenticeFocus;
import com.tormerex.cloud.bean.training.FocusRange;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.module.training.binding.TrainingItemBinder;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.core.toast.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * 徒弟搜索列表
 */
public class ManagerApprenticesSearchActivity extends SearchActivity2<ApprenticeFocus> implements TrainingItemBinder.ApprenticeSelectListener {

	@Override
	protected SearchActivity2<ApprenticeFocus>.SearchProxy<ApprenticeFocus> createSearchProxy() {
		return new SearchProxy<ApprenticeFocus>(this) {

			@Override
			protected Class<ApprenticeFocus> getItemClass() {
				return ApprenticeFocus.class;
			}

			@Override
			protected ViewTypeProvider<ApprenticeFocus> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<ApprenticeFocus>(R.layout.training_item_manager_apprentice_layout);
			}

			@Override
			protected PageRequest2<ApprenticeFocus> initRefreshRequest() {
				// Same parameters as the apprentice list plus "keyword"; focusRange and orderType
				// are read from the outer fields when the parameters are built.
				return new ListRequest<ApprenticeFocus>(this, "TrainingTask/GetApprenticeFocus", ApprenticeFocus.class) {
					@Override
					protected void initRequestParams(Map<String, String> params) {
						super.initRequestParams(params);
						params.put("nodeId", focusRange.nodeId);
						params.put("beginTime", focusRange.startDate);
						params.put("endTime", focusRange.endDate);
						params.put("postId", focusRange.positionId);
						params.put("specialTrainingId", focusRange.specialId);
						params.put("brandId", focusRange.brandId);
						params.put("order", String.valueOf(orderType));
						params.put("keyword", searchKeyword);
					}
				};
			}

			protected void bindItem(ViewHolder holder, ApprenticeFocus item, int position) {
				TrainingItemBinder.bindApprentice(ManagerApprenticesSearchActivity.this, holder, item, position, ManagerApprenticesSearchActivity.this);
			}

			@Override
			protected void bindItemData(ViewHolder holder, Object item, int position) {
				bindItem(holder, (ApprenticeFocus) item, position);
			}
		};
	}

	/**
	 * Package-private so the anonymous request can read them; they are filled in onCreate from the
	 * extras, with the order defaulting to 0.
	 */
	int orderType;
	FocusRange focusRange;
	private ApprenticeFocus selectedApprentice;

	@Override
	public void onSelect(ApprenticeFocus item) {
		this.selectedApprentice = item;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 145 && resultCode == RESULT_OK) {
			List<ShareRecent> recents = (List<ShareRecent>) data.getSerializableExtra("recents");
			for (ShareRecent recent : recents) {
				NIMTool.sendTrainingGrowthMessage(recent.account, recent.sessionType, selectedApprentice.UserId, selectedApprentice.UserName);
			}
			ToastUtil.show("成长轨迹已发送");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate from the extras the apprentice list puts in its search intent,
		// so the search keeps that screen's order and range.
		orderType = getIntent().getIntExtra("orderType", 0);
		focusRange = (FocusRange) getIntent().getSerializableExtra("focusRange");
	}
}
