/*
 * Lists apprentices for the node and period of a FocusRange, with a sort order, a range picker, a
 * search entry and sharing of an apprentice's growth track. The inner ListPage calls
 * TrainingTask/GetApprenticeFocus with the range fields and orderType. Rows are bound by
 * TrainingItemBinder with this activity as the ApprenticeSelectListener, whose onSelect keeps the
 * chosen apprentice. A confirmed range pick (code 100) replaces focusRange and reloads. A
 * confirmed share result (code 145) sends one growth message per chosen recipient for the
 * apprentice stored by onSelect, so a selection must have been recorded before that result
 * arrives.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.background.BubbleDrawable2;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.training.ApprenticeFocus;
import com.tormerex.cloud.bean.training.FocusRange;
import com.tormerex.cloud.bean.training.MasterFocus;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.module.training.binding.TrainingItemBinder;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.toast.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * 经理徒弟列表
 */
public class ManagerApprenticesActivity extends RefreshListActivity implements TrainingItemBinder.ApprenticeSelectListener {

	private class DelegateClass extends ListPage<ApprenticeFocus> {

		DelegateClass() {
			super(ManagerApprenticesActivity.this);
		}

		@Override
		protected ViewTypeProvider<ApprenticeFocus> initItemLayoutProvider() {
			return new ViewTypeProvider.FixedViewTypeProvider<ApprenticeFocus>(R.layout.training_item_manager_apprentice_layout);
		}

		@Override
		protected RefreshConfig initRefreshConfig() {
			return createRefreshListConfig();
		}

		protected RefreshListConfig createRefreshListConfig() {
			return new RefreshListConfig(RefreshMode.BOTH, null, MasterFocus.class,
					R.layout.training_activity_manager_apprentice_layout, R.id.refreshLayout, R.id.emptyView);
		}

		@Override
		protected PageRequest2<ApprenticeFocus> initRefreshRequest() {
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
					// orderType 0 to 3 follows the chosen sort radio; it is also passed to the
					// search screen so its results use the same order.
					params.put("order", String.valueOf(orderType));
				}
			};
		}

		protected void bindItem(ViewHolder holder, ApprenticeFocus item, int position) {
			// This activity is passed as the select listener so onSelect records which apprentice
			// a later share result applies to.
			TrainingItemBinder.bindApprentice(ManagerApprenticesActivity.this, holder, item, position, ManagerApprenticesActivity.this);
		}

		@Override
		protected void bindItemData(ViewHolder holder, ApprenticeFocus item, int position) {
			bindItem(holder, item, position);
		}

	}

	protected ListPage<ApprenticeFocus> createRefreshDelegate() {
		// Read when the delegate is built so the range exists before the request reads it.
		focusRange = (FocusRange) getIntent().getSerializableExtra("focusRange");
		return new DelegateClass();
	}

	/**
	 * Sort key sent as "order"; 0 until the user picks another radio.
	 */
	private int orderType;
	private FocusRange focusRange;
	private View sortLayout;
	private RadioGroup sortContentLayout;
	/**
	 * Set through onSelect and read when a share result arrives; it is not cleared afterwards, so
	 * the last selection stays in effect.
	 */
	private ApprenticeFocus selectedApprentice;

	@Override
	public void onSelect(ApprenticeFocus item) {
		this.selectedApprentice = item;
	}
	
	/** Refresh代理 **/
	@Override
	protected RefreshProxy createRefreshProxy() {
		return createRefreshDelegate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 is the range picker launched from the header; code 145 carries the chosen share
		// recipients as a serialized ShareRecent list under "recents".
		if (requestCode == 100 && resultCode == RESULT_OK) {
			focusRange = (FocusRange) data.getSerializableExtra("focusRange");
			startRefreshing();
		} else if (requestCode == 145 && resultCode == RESULT_OK) {
			List<ShareRecent> recents = (List<ShareRecent>) data.getSerializableExtra("recents");
			// Sends one growth-track message per recipient, each naming the same selected
			// apprentice by UserId and UserName; the toast is shown once after the loop.
			for (ShareRecent recent : recents) {
				NIMTool.sendTrainingGrowthMessage(recent.account, recent.sessionType, selectedApprentice.UserId, selectedApprentice.UserName);
			}
			ToastUtil.show("成长轨迹已发送");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeadBar().setTitleText("徒弟");
		// Bounds are set because setCompoundDrawables uses them as they are; the arrow beside the
		// title is tinted defaultBlue.
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.vertical_arrow_black);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		drawable.setColorFilter(getResources().getColor(R.color.defaultBlue), PorterDuff.Mode.SRC_IN);
		getHeadBar().getTitleView().setCompoundDrawables(null, null, drawable, null);
		getHeadBar().getTitleView().setSelected(false);
		getHeadBar().setTitleListener(new View.OnClickListener() {
			public void onClick(View v) {
				getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
				sortLayout.setVisibility(getHeadBar().getTitleView().isSelected() ? View.VISIBLE : View.GONE);
			}
		});
		getHeadBar().setRightText("选择范围");
		getHeadBar().setRightVisible(true);
		// The second right icon opens search with the current order and range rather than an empty
		// filter.
		getHeadBar().setRight2Icon(R.drawable.icon_headbar_search);
		getHeadBar().setRight2Visible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ManagerRangeActivity.class);
				intent.putExtra("focusRange", focusRange);
				jumpToActivityForResult(intent, 100);
			}
		});
		getHeadBar().setRight2Listener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ManagerApprenticesSearchActivity.class);
				intent.putExtra("orderType", orderType);
				intent.putExtra("focusRange", focusRange);
				jumpToActivity(intent);
			}
		});
		sortLayout = findViewById(R.id.sortLayout);
		sortLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortLayout.setVisibility(View.GONE);
				getHeadBar().getTitleView().setSelected(false);
			}
		});
		sortContentLayout = (RadioGroup) findViewById(R.id.sortContentLayout);
		sortContentLayout.setBackgroundDrawable(new BubbleDrawable2(mContext, true));
		sortContentLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio ids map to orders 0 to 3, e.g. sortItem3 gives 2; an id matching none
				// keeps the previous orderType but still closes the panel and reloads.
				if (checkedId == R.id.sortItem1) {
					orderType = 0;
				} else if (checkedId == R.id.sortItem2) {
					orderType = 1;
				} else if (checkedId == R.id.sortItem3) {
					orderType = 2;
				} else if (checkedId == R.id.sortItem4) {
					orderType = 3;
				}
				sortLayout.setVisibility(View.GONE);
				getHeadBar().getTitleView().setSelected(false);
				startRefreshing();
			}
		});
		startRefreshing();
	}

}
