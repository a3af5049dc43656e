/*
 * Loads a user's and store's unqualified inspection items for a date range and shows them in an
 * expandable list, grouped by category and filtered by three radio buttons: all, key items and
 * non-key items. onCreateView reads the arguments, wires the views and the adapter, and may call
 * loadData. On success, loadData regroups the response into three lists inside runInBackground and
 * only publishes them to the fields and views in onComplete. onClick switches the filter by
 * updating type and pointing the adapter at the matching list. The response callbacks touch the
 * views created in onCreateView, so loadData and reload must run after it.
 */
package com.tormerex.cloud.module.inspection.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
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
import com.tormerex.cloud.activity.BaseActivity.OperationCallback;
import com.tormerex.cloud.adapter.GroupedListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.inspection.QSCProFcoItem;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.inspection.activity.InspectionProblemFocusDetailActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionUnOkItemDetailActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.view.AlignedImageSpan;
import com.tormerex.cloud.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 不合格Item
 */

public class NoGoodItemFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;
	RadioButton rbAll, rbKey, rbNoKey;

	EmptyView emptyView;
	ExpandableListView listView;
	NoGoodItemAdapter adapter;
	/**
	 * Initial backing list handed to the adapter in onCreateView; onComplete clears it before
	 * pointing the adapter at one of the three filtered lists through setItems.
	 */
	List<QSCProFcoItem> displayItems = new ArrayList<>();
	/**
	 * allItems holds each response item that has a non-null ItemList, as received. keyItems and
	 * noKeyItems hold new per-category objects that carry only the matching details. All three are
	 * replaced as a whole on each successful load.
	 */
	List<QSCProFcoItem> allItems = new ArrayList<>();
	List<QSCProFcoItem> keyItems = new ArrayList<>();
	List<QSCProFcoItem> noKeyItems = new ArrayList<>();

	private String userId;
	private String storeId;
	private String startDate;
	private String endDate;

	/**
	 * Chooses which list the adapter shows; it is set from the "type" argument and by onClick. A
	 * value outside 0 to 2 makes onComplete skip setItems.
	 */
	int type;//0:全部 ,1:重点项 ,2：非重点项
	/**
	 * Set true in onError and false in onComplete; onClick checks it so that switching filters
	 * leaves the error view in place instead of replacing it with the empty or list view.
	 */
	boolean loadFailed;

	public void reload() {
		loadData();
	}
    public void loadData() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetUserId", userId);
        params.put("targetTenantId", storeId);
        params.put("BeginTime", startDate);
        params.put("EndTime", endDate);
        params.putInt("qsc", 1);
        // The range filter uses the selected store ids when any are selected, otherwise the
        // selected tenant ids; both are static lists on the detail activity, sent as JSON.
        List<String> targetTenantIds = InspectionProblemFocusDetailActivity.selectedStoreIds.size() > 0 ?
                InspectionProblemFocusDetailActivity.selectedStoreIds : InspectionProblemFocusDetailActivity.selectedTenantIds;
        params.put("Ranges", JsonUtils.toJson(targetTenantIds));
        HttpUtil.request(baseActivity, "Inspection/GetUnOkProblemsFocusList", params, new ListResponseHandler<QSCProFcoItem>(QSCProFcoItem.class, false, false) {

            // These counters live on the handler, and each loadData call creates a new handler, so
            // they start at zero for every load. runInBackground adds to them, and onComplete
            // reads them for the radio labels.
            int keyCount = 0;
            int noKeyCount = 0;

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                loadFailed = true;
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            emptyView.setVisibility(View.GONE);
                            loadData();
                        }
                    });
                } else
                    emptyView.showServerError();
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(final List<QSCProFcoItem> list) {
                baseActivity.asyOperation(new OperationCallback() {
                    // Results are built into these locals and only assigned to the fields in
                    // onComplete, so the lists the adapter may be showing are not changed while
                    // grouping runs.
                    final List<QSCProFcoItem> newAllItems = new ArrayList<>();
                    final List<QSCProFcoItem> newKeyItems = new ArrayList<>();
                    final List<QSCProFcoItem> newNoKeyItems = new ArrayList<>();

                    @Override
                    public void prepare() {
                        showMyDialog();
                    }

                    @Override
                    public void runInBackground() {
                        // Building into fresh lists keeps a reload from appending to the previous result.

                        for (QSCProFcoItem item : list) {
                            // Items with a null ItemList are left out of all three lists. An item
                            // with an empty ItemList goes into allItems but into neither filtered
                            // list, because no category object gets created for it.
                            if (item.ItemList != null) {
                                QSCProFcoItem keyCatalogue = null;
                                QSCProFcoItem noKeyCatalogue = null;
                                newAllItems.add(item);
                                // Index numbers every detail from 1 in response order across both
                                // kinds, and it is written onto the detail object, which is shared
                                // with allItems. So the filtered views can show gaps: details with
                                // KeyPoint 1, 0, 1 get Index 1, 2, 3, the key view shows 1 and 3,
                                // and the non-key view shows 2.
                                int index = 0;
                                for (QSCProFcoItem.ItemDetail detail : item.ItemList) {

                                    index++;
                                    detail.Index = index;
                                    // 关键项
                                    if (detail.KeyPoint == 1) {
                                        // The key category object is created only on the first key
                                        // detail, so a category with no key details does not
                                        // appear in keyItems. Name and both totals are copied from
                                        // the parent, so the group header shows the whole
                                        // category's totals, not totals recomputed for this
                                        // subset.
                                        if (keyCatalogue == null) {
                                            keyCatalogue = new QSCProFcoItem();
                                            keyCatalogue.Name = item.Name;
                                            keyCatalogue.ItemList = new ArrayList<QSCProFcoItem.ItemDetail>();
                                            keyCatalogue.ProblemTotal = item.ProblemTotal;
                                            keyCatalogue.ProblemLoseScoreTotal = item.ProblemLoseScoreTotal;
                                        }
                                        // The counters count details, not categories, so the "all"
                                        // label is the number of details under non-null ItemLists.
                                        keyCount++;
                                        keyCatalogue.ItemList.add(detail);
                                    } else {// 非关键项
                                        // Same lazy creation as the key branch, for the non-key
                                        // subset of this category.
                                        if (noKeyCatalogue == null) {
                                            noKeyCatalogue = new QSCProFcoItem();
                                            noKeyCatalogue.Name = item.Name;
                                            noKeyCatalogue.ItemList = new ArrayList<QSCProFcoItem.ItemDetail>();
                                            noKeyCatalogue.ProblemTotal = item.ProblemTotal;
                                            noKeyCatalogue.ProblemLoseScoreTotal = item.ProblemLoseScoreTotal;
                                        }
                                        noKeyCount++;
                                        noKeyCatalogue.ItemList.add(detail);
                                    }


                                }


                                if (keyCatalogue != null) {
                                    newKeyItems.add(keyCatalogue);
                                }
                                if (noKeyCatalogue != null) {
                                    newNoKeyItems.add(noKeyCatalogue);
                                }
                            }
                        }

                    }

                    @Override
                    public void onComplete() {
                        loadFailed = false;
                        // Clears the list the adapter was created with before the adapter is
                        // pointed at one of the new lists.
                        displayItems.clear();
                        allItems = newAllItems;
                        keyItems = newKeyItems;
                        noKeyItems = newNoKeyItems;
                        // Example: 3 key details and 5 others give the labels "全部(8)", "重点项(3)"
                        // and "非重点(5)".
                        rbAll.setText("全部(" + (keyCount + noKeyCount) + ")");
                        rbKey.setText("重点项(" + keyCount + ")");
                        rbNoKey.setText("非重点(" + noKeyCount + ")");
                        adapter.notifyDataSetChanged();
                        if (type == 0) {
                            adapter.setItems(allItems);
                        } else if (type == 1) {
                            adapter.setItems(keyItems);
                        } else if (type == 2) {
                            adapter.setItems(noKeyItems);
                        }
                        // The empty check runs on whichever list type selected. A non-empty result
                        // hides the empty view, which also clears any error view left by an
                        // earlier failed load.
                        if (adapter.isEmpty()) {
                            emptyView.showEmptyResult();
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        closeMyDialog();
                    }
                });

            }

        });
    }
	public int getType() {
		return type;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.inspection_fragment_inspection_nogood_item_layout, null);

		// getArguments() must be non-null. getInt returns 0 when "type" is missing, so the filter
		// defaults to all, and a missing "autoLoad" means no load on creation.
		userId = getArguments().getString("userId");
		storeId = getArguments().getString("storeId");
		startDate = getArguments().getString("startDate");
		endDate = getArguments().getString("endDate");
		type = getArguments().getInt("type");

		rbAll = (RadioButton) rootView.findViewById(R.id.rb_all);
		rbKey = (RadioButton) rootView.findViewById(R.id.rb_key);
		rbNoKey = (RadioButton) rootView.findViewById(R.id.rb_nokey);
		// The initial check states mirror type. Clicks go to onClick, which unchecks the other two
		// buttons itself.
		rbAll.setChecked(type == 0);
		rbKey.setChecked(type == 1);
		rbNoKey.setChecked(type == 2);
		rbAll.setOnClickListener(this);
		rbKey.setOnClickListener(this);
		rbNoKey.setOnClickListener(this);
		emptyView = (EmptyView) rootView.findViewById(R.id.emptyView);
		listView = (ExpandableListView) rootView.findViewById(R.id.listView);
		// The adapter starts on the empty displayItems list and uses the category header layout
		// for groups and the rank row layout for children.
		adapter = new NoGoodItemAdapter(baseActivity, displayItems, R.layout.inspection_item_inspection_store_question_detail_group, R.layout.inspection_item_inspection_nogood_item_rank);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// getDetail reads from the adapter's current list, so the positions resolve
				// against whichever filter is shown.
				final QSCProFcoItem.ItemDetail detail = adapter.getDetail(groupPosition, childPosition);
				Intent intent = new Intent(baseActivity, InspectionUnOkItemDetailActivity.class);
				intent.putExtra("content",detail.ItemName);
				intent.putExtra("id",detail.Id);
				intent.putExtra("ScoreType",detail.ScoreType);
				// Passes the same date range, store and user as the list request, so the detail
				// screen queries the same scope.
				intent.putExtra("BeginTime", startDate);
				intent.putExtra("EndTime", endDate);
				intent.putExtra("targetTenantId", storeId);
				intent.putExtra("userId", userId);
				intent.putExtra("qsc", "1");
				jumpToActivity(intent, CustomTheme.PURPLE);
				// Returning true marks the child click as handled.
				return true;
			}
		});
		// When autoLoad is false, nothing is fetched until the host calls loadData or reload.
		if(getArguments().getBoolean("autoLoad")){
			loadData();
		}
		return rootView;
	}

    @Override
    public void onClick(View view) {
        // Each branch returns early if its filter is already selected, then updates the checks,
        // type and adapter list. If the last load failed, the error view is kept. If the list is
        // empty, the empty result is shown. Otherwise control falls through to show the list.
        // Clicks on other views return without any change.
        if (view.getId() == R.id.rb_all) {
            if (type == 0)
                return;
            rbKey.setChecked(false);
            rbNoKey.setChecked(false);
            rbAll.setChecked(true);
            type = 0;
            adapter.setItems(allItems);
            if (loadFailed)
                return;
            if (adapter.isEmpty()) {
                emptyView.showEmptyResult();
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
        } else if (view.getId() == R.id.rb_key) {
            if (type == 1)
                return;
            rbAll.setChecked(false);
            rbKey.setChecked(true);
            rbNoKey.setChecked(false);
            type = 1;
            adapter.setItems(keyItems);
            if (loadFailed)
                return;
            if (adapter.isEmpty()) {
                emptyView.showEmptyResult();
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
        } else if (view.getId() == R.id.rb_nokey) {
            if (type == 2)
                return;
            rbAll.setChecked(false);
            rbKey.setChecked(false);
            rbNoKey.setChecked(true);
            type = 2;
            adapter.setItems(noKeyItems);
            if (loadFailed)
                return;
            if (adapter.isEmpty()) {
                emptyView.showEmptyResult();
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            return;
        }
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Groups are category objects and children are the details in their ItemList; the groups come
     * from the base class's items list that setItems replaces.
     */
    class NoGoodItemAdapter extends GroupedListAdapter<QSCProFcoItem, QSCProFcoItem.ItemDetail> {

        public NoGoodItemAdapter(Context context, List<QSCProFcoItem> list, int groupResId, int childResId) {
            super(context, list, groupResId, childResId);
        }


        /**
         * Shared by getChild and the child click listener in onCreateView.
         */
        public QSCProFcoItem.ItemDetail getDetail(int groupPosition, int childPosition) {
            return items.get(groupPosition).ItemList.get(childPosition);
        }

        @Override
        public void bindChild(ViewHolder vh, final QSCProFcoItem.ItemDetail item, int groupPosition, int childPosition) {
            LinearLayout llItem = vh.findView(R.id.ll_item);
            View line2 = vh.findView(R.id.line2);
            TextView tvInfo = vh.findView(R.id.tv_info);
            llItem.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // Key items get two leading spaces. The trim applies only to the index and name, so
            // the spaces survive. The icon span then replaces the first space, and the second
            // space separates the icon from the text. Example: Index 2 and ItemName "Floor" give "
            // 2.Floor" with the icon over character 0.
            if (item.KeyPoint == 1) { // 是否为关键项
                String content = "  " + (item.Index + "." + item.ItemName).trim();
                ssb.append(content);
                ssb.setSpan(new AlignedImageSpan(baseActivity, R.drawable.inspection_icon_qsc_key_point), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                String content = (item.Index + "." + item.ItemName).trim();
                ssb.append(content);
            }
            vh.setText2(R.id.tv_content, ssb);
            StringBuilder info = new StringBuilder();
            tvInfo.setVisibility(View.VISIBLE);

            // Each offset is taken right after its segment is appended, and every later span
            // starts one past the previous offset to skip the separating space. Example: Count 3
            // gives "不合格数3", so count is 5. Appending " 问题占比10%" gives rate 13, and the blue span
            // covers 6 to 13.
            info.append("不合格数" + item.Count);
            int count = info.length();

            info.append(" 问题占比" + item.ProblemRate + "%");
            int rate = info.length();

            info.append(" 扣分" + item.LoseScore + "分");
            int loseScore = info.length();

            info.append(" 扣分占比" + item.LoseScoreRate + "%");
            int loseScoreRate = info.length();

            SpannableString content = new SpannableString(info.toString());
            // Red, blue, green and purple mark the count, problem rate, lost score and lost-score
            // rate segments in that order.
            content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultRed)), 0, count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultBlue)), count + 1, rate, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultGreen)), rate + 1, loseScore, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultPurple)), loseScore + 1, loseScoreRate, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvInfo.setText(content);
            View view = vh.findView(R.id.right);
            view.setVisibility(View.VISIBLE);
        }


        @Override
        public void bindGroup(ViewHolder vh, final QSCProFcoItem item, final int groupPosition, boolean isExpand) {

            // The header shows the category name with the totals copied from the parent. The
            // indicator's selected state follows expansion, the spacer appears above every group
            // except the first, and the divider appears only when the group is expanded.
            TextView nameView = vh.findView(R.id.nameView);
            TextView infoView = vh.findView(R.id.infoView);
            View indicatorView = vh.findView(R.id.indicatorView);
            final View spaceView = vh.findView(R.id.spaceView);
            View dividerView = vh.findView(R.id.dividerView);

            // 名称
            nameView.setText(item.Name);
            // 信息
            infoView.setText("共" + item.ProblemTotal + "个问题，总扣分" + item.ProblemLoseScoreTotal + "分");
            infoView.setVisibility(View.VISIBLE);

            // 指示器
            indicatorView.setSelected(isExpand);

            spaceView.setVisibility(groupPosition > 0 ? View.VISIBLE : View.GONE);
            dividerView.setVisibility(isExpand ? View.VISIBLE : View.GONE);
        }

        @Override
        public QSCProFcoItem.ItemDetail getChild(int groupPosition, int childPosition) {
            return getDetail(groupPosition, childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Category objects built in loadData always have a non-null ItemList, because items
            // with a null list are dropped before grouping.
            return items.get(groupPosition).ItemList.size();
        }
    }
}
