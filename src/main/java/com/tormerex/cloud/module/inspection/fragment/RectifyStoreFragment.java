/*
 * Shows rectify points in an expandable list with their checked items as children, and lets the
 * user narrow the items through a searchable, checkable filter panel. onCreateView moves each
 * point's items into itemsByPoint and allItems and leaves point.Items empty. applyFilter then
 * refills point.Items and filteredPoints from itemsByPoint using confirmedIds, and the group
 * adapter reads those lists directly. The panel edits pendingIds as a draft that only the OK
 * button copies into confirmedIds, while cancel or a tap on the panel background drops it. Text
 * search runs RectifyItemFilter, whose results become the panel's item list.
 */
package com.tormerex.cloud.module.inspection.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.GroupedListAdapter;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.inspection.RectifyPoint;
import com.tormerex.cloud.bean.inspection.RectifyPoint.RectifyItem;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.inspection.activity.InspectionRectifyItemInfoActivity;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.AlignedImageSpan;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RectifyStoreFragment extends BaseFragment implements View.OnClickListener {
    private EmptyView emptyView;
    /**
     * Points from the "data" argument. After onCreateView, each point's Items list holds only the
     * items currently shown, not its full set.
     */
    private List<RectifyPoint> points;
    /**
     * Points with at least one shown item, rebuilt in place by applyFilter. The group adapter
     * holds this same list object, so it must be cleared and refilled rather than replaced.
     */
    private List<RectifyPoint> filteredPoints = new ArrayList<>();
    private ExpandableListView listView;
    private RectifyGroupAdapter groupAdapter;
    //检查项
    private Map<String, List<RectifyItem>> itemsByPoint = new HashMap<>();
    //所有检查项id
    private List<String> allItemIds = new ArrayList<>();
    //待过滤的条目id
    private List<String> pendingIds = new ArrayList<>();
    //已过滤的条目id
    private List<String> confirmedIds = new ArrayList<>();
    //筛选按钮
    private View filterButton;
    /**
     * Filter panel, which counts as open while visible. A tap on it closes it without committing
     * the draft.
     */
    private View filterLayout;
    private TextView filterTextView;
    private TextView cancelView;
    private SearchView searchView;
    private RectifyItemAdapter itemAdapter;
    private RecyclerView recyclerView;
    private TextView clearView;
    private TextView okView;
    /**
     * Searches allItems by name. See performFiltering for how an empty keyword is handled.
     */
    private RectifyItemFilter itemFilter;
    /**
     * Every item of every point, in argument order. It is the filter's source list and is filled
     * before initViews creates the filter.
     */
    private List<RectifyItem> allItems = new ArrayList<>();

    /**
     * 应用筛选条件
     */
    private void applyFilter() {
        // Rebuilds the shown data from the full lists in itemsByPoint, so it relies on
        // onCreateView having stored a list for every point Id. For example, point A holds items 1
        // and 2, point B holds item 3, and confirmedIds is [2]: A's Items becomes [2], B is left
        // out, and filteredPoints ends as [A].
        filteredPoints.clear();
        for (RectifyPoint point : points) {
            List<RectifyItem> items = itemsByPoint.get(point.Id);
            // Items are refilled from the saved full list each time, so items dropped by an
            // earlier filter come back when they are selected again.
            point.Items.clear();
            for (RectifyItem item : items) {
                if (confirmedIds.contains(item.ItemId)) {
                    point.Items.add(item);
                }
            }
            if (point.Items.size() > 0) {
                filteredPoints.add(point);
            }
        }
        groupAdapter.notifyDataSetChanged();
        // This message is for a filter that matches nothing, separate from the showEmptyResult
        // used when there are no points at all.
        if (filteredPoints.size() == 0) {
            emptyView.showEmpty("抱歉，没有符合条件的信息\n您可以改变选择范围试试~");
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // The filter label is highlighted whenever any item is confirmed, which includes the
        // initial state where every item is.
        filterTextView.setSelected(confirmedIds.size() > 0);
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {
        // Must run after onCreateView has split the items out, since the adapters and filter built
        // here read points, allItems and filteredPoints.
        listView = (ExpandableListView) view.findViewById(R.id.listView);
        emptyView = (EmptyView) view.findViewById(R.id.emptyView);
        groupAdapter = new RectifyGroupAdapter(baseActivity, filteredPoints);
        listView.setAdapter(groupAdapter);
        listView.setDivider(null);
        listView.setGroupIndicator(null);
        // Consuming every group click stops the header from toggling expansion, so the arrow bound
        // in bindGroupView is the only toggle.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        filterButton = view.findViewById(R.id.filterView);
        filterLayout = view.findViewById(R.id.filterLayout);
        filterTextView = (TextView) view.findViewById(R.id.filterTextView);
        cancelView = (TextView) view.findViewById(R.id.cancelView);
        searchView = (SearchView) view.findViewById(R.id.searchView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        clearView = (TextView) view.findViewById(R.id.clearView);
        okView = (TextView) view.findViewById(R.id.okView);
        itemFilter = new RectifyItemFilter(allItems);
        searchView.setHint("搜索巡检表...");
        // TEXT_CHANGED mode runs the search on each edit, so the panel list follows the typed
        // text.
        searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                itemFilter.filter(keyword);
            }
        });
        filterButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        okView.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        //清空按钮样式
        float radius = App.getInstance().getScreenDensity() * 10;
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setColor(Color.WHITE);
        // Radii come in x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners. Only the bottom-left corner is rounded here, and the OK button below rounds
        // only its bottom-right.
        bg.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, radius, radius});
        clearView.setBackgroundDrawable(bg);
        //确定按钮样式
        bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setColor(getResources().getColor(R.color.defaultPurple));
        bg.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, 0, 0});
        okView.setBackgroundDrawable(bg);
        // With no points, the filter button is hidden and itemAdapter stays null.
        if (points.size() == 0) {
            emptyView.showEmptyResult();
            emptyView.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.GONE);
        } else {
            //检查项列表
            applyFilter();
            // The adapter starts empty; the filter call below fills it asynchronously with the
            // "all" row and every item.
            itemAdapter = new RectifyItemAdapter(baseActivity, new ArrayList<RectifyItem>());
            recyclerView.setLayoutManager(new LinearLayoutManager(baseActivity));
            recyclerView.setAdapter(itemAdapter);
            filterButton.setVisibility(View.VISIBLE);
            // A null keyword counts as empty, so the result is the null "all" placeholder followed
            // by all items.
            itemFilter.filter(null);
        }
    }

    @Override
    public void onClick(View view) {
        // Opening the panel seeds the draft from the committed selection and redraws the
        // checkboxes to match. The isShown check skips this when the panel is already open, so an
        // edit in progress is kept.
        if (view == filterButton) {
            if (!filterLayout.isShown()) {
                filterLayout.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.VISIBLE);
                pendingIds.clear();
                pendingIds.addAll(confirmedIds);
                itemAdapter.notifyDataSetChanged();
            }
        } else if (view == filterLayout || view == cancelView) {
            //收起过滤面板
            filterLayout.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the cancel view's space. pendingIds is left as it
            // is, but the next open overwrites it from confirmedIds, so the draft is discarded.
            cancelView.setVisibility(View.INVISIBLE);
        } else if (view == clearView) {
            // Clears only the draft; the list keeps its current filter until OK commits.
            pendingIds.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            clearView.setSelected(false);
        } else if (view == okView) {
            // Copying the ids rather than sharing the list keeps later draft edits out of the
            // applied filter.
            confirmedIds.clear();
            confirmedIds.addAll(pendingIds);
            filterLayout.setVisibility(View.GONE);
            cancelView.setVisibility(View.INVISIBLE);
            applyFilter();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each point's Items is moved out below, so afterwards the points' own lists only hold
        // filtered items.
        points = (List<RectifyPoint>) getArguments().getSerializable("data");
        for (RectifyPoint point : points) {
            // ProblemCount becomes the sum of RestructuredCount over all of the point's items
            // before any filtering, so the group header count does not change with the filter. For
            // example, items with counts 2 and 3 give 5.
            point.ProblemCount = 0;
            if (point.Items != null) {
                for (RectifyItem item : point.Items) {
                    allItemIds.add(item.ItemId);
                    point.ProblemCount += item.RestructuredCount;
                }
                // The original list is kept as the full set for applyFilter, and point.Items gets
                // a fresh list so that filtering never edits the full set.
                itemsByPoint.put(point.Id, point.Items);
                allItems.addAll(point.Items);
                point.Items = new ArrayList<>();
            } else {
                // Points without items still get an empty entry, so applyFilter's lookup returns a
                // list for them too.
                itemsByPoint.put(point.Id, new ArrayList<RectifyItem>());
                point.Items = new ArrayList<>();
            }
        }
        // Every item starts selected, so the first applyFilter shows all points that have items.
        confirmedIds.addAll(allItemIds);
        View view = inflater.inflate(R.layout.inspection_fragment_rectify_store_layout, container, false);
        initViews(view);
        return view;
    }

    /**
     * Rows of the filter panel. Position 0 with a null item is the "all" row that performFiltering
     * inserts for an empty keyword.
     */
    private class RectifyItemAdapter extends ItemAdapter {

        public RectifyItemAdapter(Context context, List<RectifyItem> data) {
            super(context, data, R.layout.inspection_item_select_inspection);
        }

        @Override
        public void updateView(int position, ItemAdapter.ViewHolder holder, Object obj) {
            bindSelectView(position, holder, (RectifyItem) obj);
        }

        public void bindSelectView(int position, ItemAdapter.ViewHolder<RectifyItem> holder, final RectifyItem item) {
            TextView nameView = (TextView) holder.getView(R.id.tv_inspection_name);
            holder.getView(R.id.iv_isLianSuo).setVisibility(View.GONE);
            final CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_select);
            LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.ll_layout);
            View.OnClickListener l;
            if (position == 0 && item == null) {
                //全选按钮
                nameView.setText("全部");
                // Equal sizes stand for "every item selected" in the draft.
                checkBox.setChecked(pendingIds.size() == allItemIds.size());
                l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping "all" clears everything when all are selected and otherwise
                        // selects every id. A full redraw then updates each row's box.
                        if (pendingIds.size() == allItemIds.size()) {
                            pendingIds.clear();
                        } else {
                            pendingIds.clear();
                            pendingIds.addAll(allItemIds);
                        }
                        RectifyItemAdapter.this.notifyDataSetChanged();
                        // The clear button is highlighted while the draft is non-empty.
                        clearView.setSelected(pendingIds.size() > 0);
                    }
                };
            } else {
                nameView.setText(item.ItemName);
                checkBox.setChecked(pendingIds.contains(item.ItemId));
                l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //切换当前检查项的选中状态
                        if (pendingIds.contains(item.ItemId)) {
                            //取消选中当前条目
                            pendingIds.remove(item.ItemId);
                            // ItemId is a String, so remove matches by value, not by index. The
                            // size test checks whether the draft held every id before this
                            // removal. With 5 ids, going from 5 to 4 leaves the all state and
                            // needs a full redraw to uncheck the "all" row, while going from 3 to
                            // 2 only unchecks this box.
                            if (pendingIds.size() != allItemIds.size() - 1) {
                                checkBox.setChecked(false);
                            } else {
                                //退出全选状态，刷新全选按钮
                                RectifyItemAdapter.this.notifyDataSetChanged();
                            }
                        } else {
                            //选中当前条目
                            pendingIds.add(item.ItemId);
                            // Reaching the full count after adding means the draft entered the all
                            // state, so the whole list is redrawn to check the "all" row.
                            // Otherwise only this box changes, for example going from 3 to 4 of 5.
                            if (pendingIds.size() != allItemIds.size()) {
                                checkBox.setChecked(true);
                            } else {
                                //进入全选状态，刷新全选按钮
                                RectifyItemAdapter.this.notifyDataSetChanged();
                            }
                        }
                        clearView.setSelected(pendingIds.size() > 0);
                    }
                };
            }
            // The listener sits on the whole row layout, and box states are set from pendingIds by
            // these handlers and on rebinding.
            linearLayout.setOnClickListener(l);
        }
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread, so the matching reads the shared items list off the UI thread.
     */
    private class RectifyItemFilter extends Filter {

        private List<RectifyItem> items;

        public RectifyItemFilter(List<RectifyItem> items) {
            this.items = items;
        }

        @Override
        protected FilterResults performFiltering(CharSequence key) {
            List<RectifyItem> data = new ArrayList<>();
            FilterResults results = new FilterResults();
            synchronized (this) {
                data.clear();
                if (items != null && !items.isEmpty()) {
                    // An empty or null keyword yields a null placeholder for the "all" row ahead
                    // of every item. A keyword keeps only items whose ItemName contains it as a
                    // case-sensitive substring, and no "all" row is added. With no items at all,
                    // the result is empty and has no placeholder.
                    if (TextUtils.isEmpty(key)) {
                        //空的情况，添加全选按钮
                        data.add(null);
                        data.addAll(items);
                    } else {
                        for (RectifyItem item : items) {
                            if (item.ItemName.contains(key)) {
                                data.add(item);
                            }
                        }
                    }
                }
                results.values = data;
                return results;
            }
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            List<RectifyItem> data = (List<RectifyItem>) filterResults.values;
            // Hands the list to the panel adapter on the UI thread.
            if (data != null) {
                itemAdapter.refreshData(data);
            }
        }
    }

    /**
     * Groups are the filteredPoints list, and a group's children are that point's current Items,
     * so counts and rows follow the last applyFilter.
     */
    private class RectifyGroupAdapter extends GroupedListAdapter {

        public RectifyGroupAdapter(Context context, List<RectifyPoint> groups) {
            super(context, groups, R.layout.inspection_item_rectify_store_group_layout,
                    R.layout.inspection_item_rectify_store_child_layout);
        }

        public RectifyItem getItemAt(int groupPosition, int childPosition) {
            RectifyPoint point = (RectifyPoint) getGroup(groupPosition);
            return point.Items.get(childPosition);
        }

        @Override
        public void bindChild(ViewHolder holder, Object data, int groupPosition, int childPosition) {
            bindItemView(holder, (RectifyItem) data, groupPosition, childPosition);
        }

        @Override
        public void bindGroup(ViewHolder holder, Object data, int groupPosition, boolean isExpanded) {
            bindGroupView(holder, (RectifyPoint) data, groupPosition, isExpanded);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getItemAt(groupPosition, childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            RectifyPoint point = (RectifyPoint) getGroup(groupPosition);
            return point.Items.size();
        }

        /**
         * position is the group position and index is the child position; titles are numbered
         * index + 1.
         */
        public void bindItemView(ViewHolder holder, final RectifyItem item, int position, int index) {
            TextView titleView = (TextView) holder.findView(R.id.titleView);
            TextView userView = (TextView) holder.findView(R.id.userView);
            TextView countView = (TextView) holder.findView(R.id.countView);
            View checkView = holder.findView(R.id.checkView);
            TextView checkorNameView = (TextView) holder.findView(R.id.checkorNameView);
            TextView checkStatuView = (TextView) holder.findView(R.id.checkStatuView);
            TextView scoreView = (TextView) holder.findView(R.id.scoreView);
            TextView stateView = (TextView) holder.findView(R.id.stateView);
            //需要处理关键检查项
            if (item.KeyPoint == 1) {
                //是关键检查项
                SpannableString span = new SpannableString((index + 1) + ").  " + item.ItemName);
                //关键项图标
                span.setSpan(new AlignedImageSpan(baseActivity, R.drawable.inspection_icon_qsc_key_point),
                        span.length() - item.ItemName.length() - 2,
                        span.length() - item.ItemName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The key-item text puts two spaces before the name, and the span set above covers
                // exactly those two characters with the icon. For example, index 0 with name "AB"
                // gives "1).  AB", which has length 7, and the span runs from 3 to 5.
                titleView.setText(span);
            } else {
                // Items that are not key items get no spaces or icon, for example "1).AB".
                titleView.setText((index + 1) + ")." + item.ItemName);
            }
            userView.setText("责任人：" + (TextUtils.isEmpty(item.ItemDutyUser) ? "未设置责任人" : item.ItemDutyUser));
            countView.setText("历史整改次数：" + item.RestructuredCount);
            checkView.setBackgroundResource(item.IsOk == 1 ? R.drawable.inspection_ic_hege : R.drawable.inspection_ic_buhege);
            int color;
            //按评分类型显示检查结果
            RectifyPoint point = (RectifyPoint) getGroup(position);
            checkorNameView.setText(item.Checkor);
            CharSequence scoreText;
            // A passing item shows its Score. A failing one shows the points lost, Score minus
            // MarkScore, underlined; for example, Score 10 and MarkScore 6 show 4 points deducted.
            if (item.IsOk == 1) {
                scoreText = "得" + item.Score + "分";
            } else {
                SpannableString span = new SpannableString("扣" + (item.Score - item.MarkScore) + "分");
                scoreText = span;
                //下划线
                span.setSpan(new UnderlineSpan(), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            scoreView.setText(scoreText);
            // For score type 2, the icon and color depend on whether MarkScore reaches Score, and
            // the status shows MarkScore with CreateTime's HH:mm. Any other type uses IsOk. Both
            // branches override the icon set from IsOk earlier.
            if (point.ScoreType == 2) {
                if (item.MarkScore >= item.Score) {
                    //绿色
                    color = getResources().getColor(R.color.defaultGreen);
                    checkView.setBackgroundResource(R.drawable.inspection_ic_hege);
                } else {
                    //红色
                    color = getResources().getColor(R.color.defaultRed);
                    checkView.setBackgroundResource(R.drawable.inspection_ic_buhege);
                }
                checkStatuView.setText(item.MarkScore + "分 " + DateUtil.convertDateFormat(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
            } else {
                //任务的结果是否合格
                if (item.IsOk == 1) {
                    //合格
                    checkView.setBackgroundResource(R.drawable.inspection_ic_hege);
                    checkStatuView.setText("合格" + DateUtil.convertDateFormat(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
                    color = getResources().getColor(R.color.defaultGreen);
                } else {
                    //不合格
                    checkView.setBackgroundResource(R.drawable.inspection_ic_buhege);
                    checkStatuView.setText("不合格" + DateUtil.convertDateFormat(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
                    color = getResources().getColor(R.color.defaultRed);
                }
            }
            // The chosen color is shared by the status text and the checker's name.
            checkStatuView.setTextColor(color);
            checkorNameView.setTextColor(color);
            //整改状态
            stateView.setText(item.RestructuredStatus == 1 ? "已整改>>" : "待整改>>");
            stateView.setBackgroundResource(item.RestructuredStatus == 1 ? R.drawable.theme_corner_10_green :
                    R.drawable.theme_corner_10_red);
            // Opens the item's detail screen. The tenant comes from the host activity's intent,
            // and CreateTime is reduced to its yyyy-MM-dd date.
            stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //整改检查项详情
                    Intent intent = new Intent(baseActivity, InspectionRectifyItemInfoActivity.class);
                    intent.putExtra("itemId", item.ItemId);
                    intent.putExtra("resultId", item.ResultId);
                    intent.putExtra("targetTenantId", baseActivity.getIntent().getStringExtra("targetTenantId"));
                    intent.putExtra("day", DateUtil.convertDateFormat(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
                    intent.putExtra("showRectify", true);
                    jumpToActivity(intent);
                }
            });
        }

        /**
         * Headers are numbered position + 1. ProblemCount was summed in onCreateView over all of
         * the point's items, so it does not shrink with the filter.
         */
        public void bindGroupView(ViewHolder holder, RectifyPoint data, final int position, boolean isExpanded) {
            TextView indexView = (TextView) holder.findView(R.id.indexView);
            TextView nameView = (TextView) holder.findView(R.id.nameView);
            TextView infoView = (TextView) holder.findView(R.id.infoView);
            View arrowView = holder.findView(R.id.arrowView);
            indexView.setText((position + 1) + ".");
            nameView.setText(data.Name);
            infoView.setText("检查" + data.UseCount + "次，有" + data.ProblemCount + "个问题");
            nameView.setText(data.Name);
            arrowView.setSelected(isExpanded);
            arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // expandGroup with true animates the expansion; this arrow is the only toggle
                    // because group clicks are consumed.
                    if (listView.isGroupExpanded(position)) {
                        listView.collapseGroup(position);
                    } else {
                        listView.expandGroup(position, true);
                    }
                }
            });
        }
    }
}
