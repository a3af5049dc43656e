/*
 * Shows opinion statistics as an expandable list: each group is an area with its evaluation count
 * and positive rate, and each child is a store in that area. createPresenter builds the page
 * through createFocusAdapter; its list request fetches mCustomerOpinions/GetAreaFocus with the
 * startDate and endDate read from the fragment arguments in initView, and getChilds takes each
 * area's Stores list. Loading starts in initView unless the "autoLoad" argument is false.
 */
package com.tormerex.cloud.module.opinion.focus;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.opinion.AreaFocus;
import com.tormerex.cloud.bean.opinion.StoreFocus;
import com.tormerex.cloud.fragment.BasePresenterFragment;
import com.tormerex.cloud.refresh.ExpandableListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AreaFocusFragment extends BasePresenterFragment {

	/**
	 * Read by initRequestParams each time a request is built, so they must be set before
	 * refreshData runs.
	 */
	private String startDate;
	private String endDate;

	@Override
	protected void initView(View contentView) {
		super.initView(contentView);
		startDate = getArguments().getString("startDate");
		endDate = getArguments().getString("endDate");
		// Defaults to true when the argument is missing; false leaves the list unloaded until
		// refreshData is called.
		boolean autoLoad = getArguments().getBoolean("autoLoad", true);
		if (autoLoad) {
			refreshData();
		}
	}

	@Override
	protected RefreshProxy createPresenter() {
		return createFocusAdapter();
	}

	protected ExpandableListPage<AreaFocus, StoreFocus> createFocusAdapter() {
		return new ExpandableListPage(baseActivity) {

			// One span shared by every positive-rate label this page binds.
			ForegroundColorSpan redSpan = new ForegroundColorSpan(AreaFocusFragment.this.getResources().getColor(R.color.defaultRed));

			protected List<StoreFocus> getStores(AreaFocus areaFocus) {
				// A null Stores is replaced by an empty list kept on the model, so an area without
				// stores expands to no children.
				if (areaFocus.Stores == null) {
					areaFocus.Stores = new ArrayList<StoreFocus>();
				}
				return areaFocus.Stores;
			}

			@Override
			protected int initGroupLayout() {
				return R.layout.opinion_item_area_focus_layout;
			}

			@Override
			protected RefreshConfig initRefreshConfig() {
				return createRefreshListConfig();
			}

			protected RefreshListConfig createRefreshListConfig() {
				return new RefreshListConfig(RefreshMode.TOP, null, AreaFocus.class, R.layout.activity_base_expandable_refresh_layout,
						R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
			}

			@Override
			protected PageRequest2<AreaFocus> initRefreshRequest() {
				return new ListRequest<AreaFocus>(this, "mCustomerOpinions/GetAreaFocus", AreaFocus.class) {
					@Override
					protected void initRequestParams(Map<String, String> parameters) {
						super.initRequestParams(parameters);
						// Put after super's defaults, so these dates replace any same-named
						// entries it added.
						parameters.put("startDate", startDate);
						parameters.put("endDate", endDate);
					}
				};
			}

			protected void bindAreaGroup(ViewHolder holder, AreaFocus data, int position, boolean isOpen) {
				TextView positiveRate = (TextView) holder.findView(R.id.positiveRate);

				holder.setText2(R.id.areaName, data.AreaName);
				holder.setText2(R.id.totalCount, "共" + data.TotalCount + "个评价");

				// Integer percentage rounded down: 7 positive of 9 gives 700 / 9 = 77, shown as
				// "好评率77%"; a zero total shows 0% instead of dividing by zero.
				SpannableStringBuilder builder = new SpannableStringBuilder("好评率" + (data.TotalCount == 0 ? 0 : data.PositiveCount * 100 / data.TotalCount) + "%");
				// Starts at index 3, after the three-character label, so only the number and
				// percent sign are red.
				builder.setSpan(redSpan, 3, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				positiveRate.setText(builder);

				holder.findView(R.id.iv_icon).setBackgroundResource(isOpen ? R.drawable.ic_expand_top : R.drawable.ic_expand_bottom);
			}

			protected void bindStoreChild(ViewHolder holder, StoreFocus data, int groupPosition, int childPosition) {
				TextView positiveRate = (TextView) holder.findView(R.id.positiveRate);

				holder.setText2(R.id.storeName, data.StoreName);
				holder.setText2(R.id.totalCount, "共收到" + data.TotalCount + "个评价");
				holder.setText2(R.id.positiveCount, data.PositiveCount + "个好评");

				// Same rounding and zero-total rule as the area row, with the store's own counts.
				SpannableStringBuilder builder = new SpannableStringBuilder("好评率" + (data.TotalCount == 0 ? 0 : data.PositiveCount * 100 / data.TotalCount) + "%");
				builder.setSpan(redSpan, 3, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				positiveRate.setText(builder);
			}

			@Override
			protected int initChildLayout() {
				return R.layout.opinion_item_area_store_focus_layout;
			}

			@Override
			protected void bindGroupData(ViewHolder holder, Object t, int groupPosition, boolean opened) {
				// The base class passes untyped models; these casts rely on groups being AreaFocus
				// from the request and children being StoreFocus from getStores.
				bindAreaGroup(holder, (AreaFocus) t, groupPosition, opened);
			}

			@Override
			protected void bindChildData(ViewHolder holder, Object t, int groupPosition, int childPosition) {
				bindStoreChild(holder, (StoreFocus) t, groupPosition, childPosition);
			}

			@Override
			protected List getChilds(Object model) {
				return getStores((AreaFocus) model);
			}
		};
	}
}
