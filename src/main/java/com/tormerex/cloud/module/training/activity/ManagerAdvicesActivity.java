/*
 * Lists training-standard advice for the node and period held in a FocusRange, with a header-bar
 * filter panel and a range picker. The FocusRange and a type flag come from the intent when the
 * refresh proxy is created. The inner ListPage sends them, with the other range fields, to
 * TrainingTask/GetAdviceForNode. A confirmed pick in ManagerRangeActivity (request code 100)
 * replaces focusRange and reloads. Toggling the panel checkbox flips type between 0 and 1 and
 * reloads, and the title's selected state mirrors whether the panel is visible.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.background.BubbleDrawable2;
import com.tormerex.cloud.bean.training.AdviceFocus;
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
 * 经理建议列表
 */
public class ManagerAdvicesActivity extends RefreshListActivity {

	private class DelegateClass extends ListPage<AdviceFocus> {

		DelegateClass() {
			super(ManagerAdvicesActivity.this);
		}

		@Override
		protected ViewTypeProvider<AdviceFocus> initItemLayoutProvider() {
			return new ViewTypeProvider.FixedViewTypeProvider<AdviceFocus>(R.layout.training_item_manager_advice_detail_child_layout);
		}

		@Override
		protected RefreshConfig initRefreshConfig() {
			return createRefreshListConfig();
		}

		protected RefreshListConfig createRefreshListConfig() {
			return new RefreshListConfig(RefreshMode.BOTH, null, AdviceFocus.class, R.layout.training_activity_manager_advice_layout, R.id.refreshLayout, R.id.emptyView);
		}

		@Override
		protected PageRequest2<AdviceFocus> initRefreshRequest() {
			return new ListRequest<AdviceFocus>(this, "TrainingTask/GetAdviceForNode", AdviceFocus.class) {
				@Override
				protected void initRequestParams(Map<String, String> params) {
					super.initRequestParams(params);
					params.put("nodeId", focusRange.nodeId);
					params.put("beginTime", focusRange.startDate);
					params.put("endTime", focusRange.endDate);
					// type is 0 by default and 1 while the panel checkbox is checked.
					params.put("type", String.valueOf(type));
					params.put("postId", focusRange.positionId);
					params.put("specialTrainingId", focusRange.specialId);
					params.put("brandId", focusRange.brandId);
				}
			};
		}

		protected void bindItem(ViewHolder holder, AdviceFocus item, int position) {
			TrainingItemBinder.bindAdvice(ManagerAdvicesActivity.this, holder, item, position);
		}

		@Override
		protected void bindItemData(ViewHolder holder, AdviceFocus item, int position) {
			bindItem(holder, item, position);
		}

	}

	/**
	 * Advice filter flag sent as "type"; it starts from the intent extra (default 0) and is then
	 * driven by sortItem1.
	 */
	private int type;
	private FocusRange focusRange;

	/** Refresh代理 **/
	@Override
	protected RefreshProxy createRefreshProxy() {
		return createRefreshDelegate();
	}

	protected ListPage<AdviceFocus> createRefreshDelegate() {
		// Extras are read here rather than in onCreate, so focusRange and type are set whenever
		// the delegate is built, before the request it creates can read them.
		type = getIntent().getIntExtra("type", 0);
		focusRange = (FocusRange) getIntent().getSerializableExtra("focusRange");
		return new DelegateClass();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result from the range picker replaces the range; a cancelled pick keeps
		// the current filters and list.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			focusRange = (FocusRange) data.getSerializableExtra("focusRange");
			startRefreshing();
		}
	}

	private View sortLayout;
	private CheckBox sortItem1;
	private View sortContentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeadBar().setTitleText("训练标准建议");
		getHeadBar().setRightText("选择范围");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(mContext, ManagerRangeActivity.class);
				// Hands the current range to the picker; the chosen range comes back through
				// onActivityResult under code 100.
				intent.putExtra("focusRange", focusRange);
				jumpToActivityForResult(intent, 100);
			}
		});
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.vertical_arrow_black);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first; the SRC_IN filter then tints the arrow defaultBlue.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		drawable.setColorFilter(getResources().getColor(R.color.defaultBlue), PorterDuff.Mode.SRC_IN);
		getHeadBar().getTitleView().setCompoundDrawables(null, null, drawable, null);
		getHeadBar().getTitleView().setSelected(false);
		getHeadBar().setTitleListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each title tap flips the selected state, and the sort panel is shown exactly
				// when the title ends up selected.
				getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
				sortLayout.setVisibility(getHeadBar().getTitleView().isSelected() ? View.VISIBLE : View.GONE);
			}
		});
		sortLayout = findViewById(R.id.sortLayout);
		sortLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the panel's backdrop hides it and clears the title's selection, keeping
				// the two in step so the next title tap reopens it.
				sortLayout.setVisibility(View.GONE);
				getHeadBar().getTitleView().setSelected(false);
			}
		});
		sortItem1 = (CheckBox) findViewById(R.id.sortItem1);
		sortContentLayout = findViewById(R.id.sortContentLayout);
		sortContentLayout.setBackgroundDrawable(new BubbleDrawable2(mContext, true));
		sortItem1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked selects type 1 and unchecked type 0; the panel is closed and the list
				// reloaded with the new type.
				type = isChecked ? 1 : 0;
				sortLayout.setVisibility(View.GONE);
				getHeadBar().getTitleView().setSelected(false);
				startRefreshing();
				startRefreshing();
			}
		});
		startRefreshing();
	}
}
