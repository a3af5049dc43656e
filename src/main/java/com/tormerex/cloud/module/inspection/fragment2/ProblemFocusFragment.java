/*
 * Shows a user's or store's non-conforming inspection items for a date range, grouped by problem
 * group, in an expandable list with three radio filters: all, key points, and non-key.
 * onCreateView reads the arguments, wires the views and calls loadData. loadData sends the request
 * with a new ProblemFocusCallback, whose FocusDataLoader fills allItems, keyItems and noKeyItems.
 * onClick then switches the adapter between these lists without refetching. loadFailed,
 * filterType, the lists and the views are package-visible because the callback and loader write to
 * them directly. Tapping a child opens the item-detail screen with the same user, store and dates.
 */
package com.tormerex.cloud.module.inspection.fragment2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.GroupedListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.inspection.QSCProFcoItem;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.module.inspection.activity.InspectionProblemFocusDetailForPersonActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionUnOkItemDetailActivity;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.view.AlignedImageSpan;
import com.tormerex.cloud.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class ProblemFocusFragment extends BaseFragment implements View.OnClickListener{

	private View rootView;
	EmptyView emptyView;
	ExpandableListView listView;
	RadioButton rb_all;
	RadioButton rb_key;
	RadioButton rb_nokey;
	
	FocusListAdapter adapter;
	/**
	 * Given to the adapter at creation and cleared by the loader; the lists actually displayed
	 * arrive through setItems.
	 */
	List<QSCProFcoItem> shownItems = new ArrayList<>();
	List<QSCProFcoItem> allItems = new ArrayList<>();
	List<QSCProFcoItem> keyItems = new ArrayList<>();
	List<QSCProFcoItem> noKeyItems = new ArrayList<>();

	private String userId;
	private String storeId;
	private String startDate;
	private String endDate;

	/**
	 * Set true by the callback's onError and false by the loader's onComplete; while true, filter
	 * clicks leave the error view showing.
	 */
	boolean loadFailed;

	/**
	 * 0 = all, 1 = key points, 2 = non-key; read from the "type" argument, which yields 0 when
	 * absent.
	 */
	int filterType;
	
	public void loadData() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetUserId", userId);
		params.put("targetTenantId", storeId);
		params.put("BeginTime", startDate);
		params.put("EndTime", endDate);
		params.putInt("qsc", 1);
		params.putInt("type", 3);
        // Sends the selected store ids when there are any, otherwise the selected tenant ids,
        // taken from static lists on another activity and serialized as JSON.
        List<String> ranges = InspectionProblemFocusDetailForPersonActivity.selectedStoreIds.size() > 0 ? InspectionProblemFocusDetailForPersonActivity.selectedStoreIds : InspectionProblemFocusDetailForPersonActivity.selectedTenantIds;
		params.put("Ranges", JsonUtils.toJson(ranges));
		HttpUtil.request(this.baseActivity, "Inspection/GetUnOkProblemsFocusList", params, new ProblemFocusCallback(this, QSCProFcoItem.class, false, false));
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rb_all) {
			// Re-clicking the active filter returns early, skipping a redundant list swap.
			if (filterType == 0) {
				return;
			}
			// The three buttons are checked and unchecked here by hand so exactly one stays on.
			rb_key.setChecked(false);
			rb_nokey.setChecked(false);
			rb_all.setChecked(true);
			filterType = 0;
			adapter.setItems(allItems);
			// After a failed load the error view is left as it is rather than replaced by the
			// empty message.
			if (loadFailed) {
				
			}else if (adapter.isEmpty()) {
				emptyView.showEmptyResult();
				emptyView.setVisibility(View.VISIBLE);
			}else {
				emptyView.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.rb_key) {
			if (filterType == 1) {
				return;
			}
			rb_all.setChecked(false);
			rb_key.setChecked(true);
			rb_nokey.setChecked(false);
			filterType = 1;
			adapter.setItems(keyItems);
			if (loadFailed) {
				
			}else if (adapter.isEmpty()) {
				emptyView.showEmptyResult();
				emptyView.setVisibility(View.VISIBLE);
			}else {
				emptyView.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.rb_nokey) {
			if (filterType == 2) {
				return;
			}
			rb_all.setChecked(false);
			rb_key.setChecked(false);
			rb_nokey.setChecked(true);
			filterType = 2;
			adapter.setItems(noKeyItems);
			if (loadFailed) {
				
			}else if (adapter.isEmpty()) {
				emptyView.showEmptyResult();
				emptyView.setVisibility(View.VISIBLE);
			}else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.inspection_fragment_inspection_nogood_item_layout, null);
		// Requires arguments; getArguments returning null would throw here.
		userId = getArguments().getString("userId");
		storeId = getArguments().getString("storeId");
		startDate = getArguments().getString("startDate");
		endDate = getArguments().getString("endDate");
		filterType = getArguments().getInt("type");

		rb_all = (RadioButton) rootView.findViewById(R.id.rb_all);
		rb_key = (RadioButton) rootView.findViewById(R.id.rb_key);
		rb_nokey = (RadioButton) rootView.findViewById(R.id.rb_nokey);

		// Initial checked state follows the requested filter.
		rb_all.setChecked(filterType == 0);
		rb_key.setChecked(filterType == 1);
		rb_nokey.setChecked(filterType == 2);

		rb_all.setOnClickListener(this);
		rb_key.setOnClickListener(this);
		rb_nokey.setOnClickListener(this);
		
		emptyView = (EmptyView) rootView.findViewById(R.id.emptyView);

		listView = ((ExpandableListView) rootView.findViewById(R.id.listView));
		
		// The adapter must exist before loadData, because the callback's loader calls it when the
		// response is processed.
		adapter = new FocusListAdapter(baseActivity, shownItems, R.layout.inspection_item_inspection_store_question_detail_group, R.layout.inspection_item_inspection_nogood_item_rank);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Positions refer to whichever list the current filter set on the adapter.
				QSCProFcoItem.ItemDetail itemDetail = adapter.getItemDetail(groupPosition, childPosition);
				Intent intent = new Intent(baseActivity,InspectionUnOkItemDetailActivity.class);
				intent.putExtra("content", itemDetail.ItemName);
				intent.putExtra("id", itemDetail.Id);
				intent.putExtra("ScoreType", itemDetail.ScoreType);
				intent.putExtra("BeginTime", startDate);
				intent.putExtra("EndTime", endDate);
				intent.putExtra("targetTenantId", storeId);
				intent.putExtra("userId", userId);
				intent.putExtra("qsc", "1");
				jumpToActivity(intent, CustomTheme.PURPLE);
				return true;
			}
		});
		// Runs last so every view the callback and loader touch is already assigned.
		loadData();
		return rootView;
	}
	
	/**
	 * Two-level adapter: groups are QSCProFcoItem and children are entries of a group's ItemList.
	 */
	class FocusListAdapter extends GroupedListAdapter{

		public FocusListAdapter(Context context, List<QSCProFcoItem> items, int gResId, int cResId) {
			super(context, items, gResId, cResId);
		}

		public QSCProFcoItem.ItemDetail getItemDetail(int groupPosition, int childPosition){
			// items is the list last passed to setItems, so positions follow the active filter.
			QSCProFcoItem group = (QSCProFcoItem) items.get(groupPosition);
			return group.ItemList.get(childPosition);
		}

		public void bindItemDetail(ViewHolder holder, QSCProFcoItem.ItemDetail item, int groupPosition, int childPosition) {
			LinearLayout ll_item = (LinearLayout) holder.findView(R.id.ll_item);
			View v = holder.findView(R.id.line2);
			TextView info = (TextView) holder.findView(R.id.tv_info);
			ll_item.setVisibility(View.VISIBLE);
			v.setVisibility(View.VISIBLE);
			
			SpannableStringBuilder builder = new SpannableStringBuilder();
			if (item.KeyPoint==1) {
				// The first of the two leading spaces is replaced by the key icon span over [0,
				// 1); trim only affects the number and name: index 3 with name "Floor" gives "
				// 3.Floor".
				String content = "  "+(item.Index+"."+item.ItemName).trim();
				builder.append(content);
				//开头的空格作为重点图标的占位
				AlignedImageSpan imageSpan = new AlignedImageSpan(baseActivity, R.drawable.inspection_icon_qsc_key_point);
				builder.setSpan(imageSpan, 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else {
				String content = (item.Index+"."+item.ItemName).trim();
				builder.append(content);
			}
			
			holder.setText2(R.id.tv_content, builder);
			
			info.setVisibility(View.VISIBLE);
			StringBuilder ts = new StringBuilder();
			ts.append("不合格数"+item.Count);
			// Each segment's end is recorded; every later segment begins with a space, so its
			// color starts at the previous end plus one. For example, with count 5, red covers [0,
			// 5) and blue starts at 6.
			int length1 = ts.length();
			ts.append(" 问题占比"+item.ProblemRate+"%");
			int length2 = ts.length();
			ts.append(" 扣分"+item.LoseScore+"分");
			int length3 = ts.length();
			ts.append(" 扣分占比"+ item.LoseScoreRate+"%");
			int length4 = ts.length();
			SpannableString span = new SpannableString(ts.toString());
			span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultRed)), 0, length1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultBlue)), length1+1, length2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultGreen)), length2+1, length3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultPurple)), length3+1, length4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

			info.setText(span);
			//红蓝绿紫
			holder.findView(R.id.right).setVisibility(View.VISIBLE);
		}

		public void bindItemGroup(ViewHolder holder, QSCProFcoItem item, int position, boolean isExpanded) {
			TextView tv_name = (TextView) holder.findView(R.id.nameView);
			TextView tv_info = (TextView) holder.findView(R.id.infoView);
			View indicatorView = holder.findView(R.id.indicatorView);
			View spaceView = holder.findView(R.id.spaceView);
			View dividerView = holder.findView(R.id.dividerView);
			tv_name.setText(item.Name);
			// Key and non-key copies show the whole original group's totals here, since the loader
			// copies them unchanged.
			tv_info.setText("共" + item.ProblemTotal + "个问题" + "，总扣分" +item.ProblemLoseScoreTotal+"分");
			tv_info.setVisibility(View.VISIBLE);
			indicatorView.setSelected(isExpanded);
			// Spacer above every group but the first; divider only under expanded groups.
			spaceView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
			dividerView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
		}

		@Override
		public void bindChild(ViewHolder holder, Object item, int groupPosition, int childPosition) {
			bindItemDetail(holder, (QSCProFcoItem.ItemDetail) item, groupPosition, childPosition);
		}

		@Override
		public void bindGroup(ViewHolder holder, Object item, int position, boolean isExpanded) {
			bindItemGroup(holder, (QSCProFcoItem) item, position, isExpanded);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getItemDetail(groupPosition, childPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			QSCProFcoItem g = (QSCProFcoItem) items.get(groupPosition);
			// Never null for groups the loader adds, since it skips groups without a detail list.
			return g.ItemList.size();
		}
	}
}
