/*
 * Shows today's inspection tasks as a tree of nodes, each holding its own task list, with a
 * keyword search and a state filter. loadData fetches the tree, indexes every task by Id into
 * inspectionMap and builds a NodeFilter over the roots. The filter prunes the tree by keyword,
 * recounts each node's totals with countNodes and sets the indent width, then copies the result
 * into rootNodes for InspectionTreeAdapter. The adapter draws node rows and the state button
 * totals, while InspectionItemAdapter hides task rows that don't match stateFilter.
 * Pull-to-refresh, two broadcasts, RESULT_OK returns, scheduleRefresh and loadInspectionDetail all
 * end in loadData or a fresh filter pass.
 */
package com.tormerex.cloud.module.inspection.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.inspection.InspectionNode;
import com.tormerex.cloud.bean.inspection.QSCInspection;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionByMultiStoreActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionBySingleStoreActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionReportActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionStoreReportActivity;
import com.tormerex.cloud.module.inspection.cache.QscInspectionCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.view.RefreshViewContainer;
import com.tormerex.cloud.view.tree.TreeAdapter;
import com.tormerex.cloud.view.tree.TreeNode;
import com.tormerex.cloud.view.tree.TreeNodeView;
import com.tormerex.cloud.view.tree.TreeView;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.RadioButton;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The UI thread and the filter's worker thread both touch these fields: performFiltering writes
 * node counts and indentWidth, and publishResults and the adapters read them.
 */
public class InspectionTodayFragment extends BaseFragment {

    /**
     * 树
     */
    private TreeView treeView;
    /**
     * 所有节点
     */
    private List<InspectionNode> nodes;
    /**
     * 根节点(经过关键词过滤后)
     */
    private List<InspectionNode> rootNodes = new ArrayList<>();
    //检查任务,按ID索引
    private Map<String, QSCInspection> inspectionMap = new HashMap<>();
    /**
     * Pull-to-refresh container; its spinner runs from initViews until a request's handFinish.
     */
    private RefreshViewContainer refreshContainer;
    /**
     * Shows empty, network-error and server-error states in place of the tree.
     */
    private EmptyView emptyView;
    /**
     * Its current text is reused as the keyword on every reload and detail refresh, so a search
     * survives new data.
     */
    private SearchView searchView;
    /**
     * Null until the first non-empty load and nulled again in onDestroyView, so each new view gets
     * its own adapter.
     */
    private InspectionTreeAdapter treeAdapter;
    //当前选中列表显示哪种状态的任务
    private String stateFilter = "stateAll";
    //树形图缩进距离
    private int indentWidth;

    /**
     * Ids of nodes whose task grid the user opened, stored as getNodeId() + "". loadData doesn't
     * clear it, so open grids stay open after a reload replaces the node objects.
     */
    private HashSet<String> expandedNodeIds = new HashSet<>();

    /**
     * The button labels are reset to zero by publishResults and then filled in by updateNodeView.
     */
    RadioGroup stateGroup;
    RadioButton stateAllButton, stateFinishButton, stateHandingButton, stateUnStartButton;

    /**
     * initViews must run before loadData, because a successful load reads searchView and
     * publishResults writes the state buttons. Arguments must be set; autoLoad defaults to true
     * when the key is absent.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inspection_fragment_today_layout, container, false);
        initViews(view);
        initStateGroup(view);
        // With autoLoad false, nothing loads until scheduleRefresh, a broadcast, a pull or an
        // activity result starts loadData.
        if (getArguments().getBoolean("autoLoad", true)) {
            loadData();
        }
        return view;
    }

    /**
     * 递归统计任务总个数、已完成个数,返回最大层级
     */
    private int countNodes(InspectionNode node, int level) {
        // Returns the deepest level reached under node, counting node as level. For example, a
        // root with a child that has its own child returns 2. Each node's All* totals end up as
        // its own counts plus those of every descendant. A node with two own tasks, one finished,
        // and a child with three tasks, two finished, gets AllInspectionCount 5 and
        // AllInspectionCompleteCount 3.
        int maxLevel = level;
        if (node != null) {
            // The totals are reset first because the same objects are counted again on every
            // filter pass. With an empty keyword the source nodes themselves are counted, so
            // without the reset the sums would grow with each search or refresh.
            node.AllInspectionCount = 0;
            node.AllInspectionCompleteCount = 0;
            node.AllInspectionHandingCount = 0;
            node.AllInspectionUnStartCount = 0;
            if (node.Children != null) {
                for (int i = 0; i < node.Children.size(); i++) {
                    // The child is counted before its totals are added, so the values added are
                    // fresh for this pass.
                    maxLevel = Math.max(maxLevel, countNodes(node.Children.get(i), level + 1));
                    node.AllInspectionCount += node.Children.get(i).AllInspectionCount;
                    node.AllInspectionCompleteCount += node.Children.get(i).AllInspectionCompleteCount;
                    node.AllInspectionHandingCount += node.Children.get(i).AllInspectionHandingCount;
                    node.AllInspectionUnStartCount += node.Children.get(i).AllInspectionUnStartCount;
                }
            }
            // This is the node's own task count, not counting children; the progress text in the
            // row shows it.
            node.InspectionCount = node.InspectionList == null ? 0 : node.InspectionList.size();
            node.InspectionCompleteCount = 0;
            node.InspectionUnStartCount = 0;
            node.InspectionHandingCount = 0;
            if (node.InspectionList != null) {
                for (int i = 0; i < node.InspectionList.size(); i++) {
                    QSCInspection qscInspection = node.InspectionList.get(i);
                    // The state comes from stateOf, the same rule that row visibility uses. An
                    // inspection that stateOf returns "stateAll" for still adds to InspectionCount
                    // but to no state count. These counts feed the state buttons.
                    String state = stateOf(qscInspection);
                    if ("stateFinish".equals(state)) {

                        node.InspectionCompleteCount += 1;
                    } else if ("stateHanding".equals(state)) {

                        node.InspectionHandingCount += 1;
                    } else if ("stateUnStart".equals(state)) {

                        node.InspectionUnStartCount += 1;
                    }
                }

            } else {
                // A missing list becomes empty, so the item adapter and the click handlers always
                // receive a list.
                node.InspectionList = new ArrayList<>();
            }
            // Own counts are added after the children's sums, so All* covers the whole subtree.
            node.AllInspectionCount += node.InspectionCount;
            node.AllInspectionCompleteCount += node.InspectionCompleteCount;
            node.AllInspectionHandingCount += node.InspectionHandingCount;
            node.AllInspectionUnStartCount += node.InspectionUnStartCount;
        }
        return maxLevel;
    }

    /**
     * Removing the pending runnable first makes repeated calls collapse into a single load, 3 s
     * after the last call. Because it posts on treeView, it needs a created view.
     */
    public void scheduleRefresh() {
        treeView.removeCallbacks(refreshRunnable);
        treeView.postDelayed(refreshRunnable, 3000);
    }

    /**
     * 重新获取单个巡检任务的详情并刷新列表
     */
    public void loadInspectionDetail(String templateId) {
        // Fetches one task and copies four progress fields into the instance already held in the
        // tree. That instance is the same object found in its node's InspectionList, so rebinding
        // shows the new values. The returned Id must be in inspectionMap from the last loadData.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("templateId", templateId);
        params.put("qsc", "1");
        HttpUtil.request(baseActivity, "Inspection/GetInspectionDetails", params, new ObjectResponseHandler(QSCInspection.class, false, false) {

            public void updateInspection(QSCInspection inspection) {
                QSCInspection cached = inspectionMap.get(inspection.Id);
                cached.BeginCount = inspection.BeginCount;
                cached.ResultPointItem = inspection.ResultPointItem;
                cached.ItemCount = inspection.ItemCount;
                cached.PointsCount = inspection.PointsCount;
                // A full filter pass with the current keyword recounts every node, since new
                // BeginCount and ItemCount values can move the task to another state.
                nodeFilter.filter(searchView.getText());
            }

            @Override
            public void onSuccess(Object o) {
                updateInspection((QSCInspection) o);
            }
        });
    }

    /**
     * A single shared instance, so removeCallbacks can cancel a load that was posted earlier.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            loadData();
        }
    };

    /**
     * 节点数据过滤器
     */
    private class NodeFilter extends Filter {

        /**
         * source is the root list from the most recent load. filtered is a buffer reused on every
         * pass.
         */
        private List<InspectionNode> source;
        private List<InspectionNode> filtered = new ArrayList<>();

        public NodeFilter(List<InspectionNode> source) {
            this.source = source;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // performFiltering runs on the Filter's worker thread. The lock keeps two passes from
            // clearing and refilling filtered at the same time.
            synchronized (this) {
                int maxLevel = 0;
                filtered.clear();
                if (source != null && !source.isEmpty()) {
                    // With no keyword the original roots are used directly rather than copies.
                    if (TextUtils.isEmpty(constraint)) {
                        filtered.addAll(source);
                    } else {
                        for (InspectionNode node : source) {
                            // A root with no match anywhere in its subtree returns null and is
                            // dropped.
                            InspectionNode copy = filterNode(node, constraint);
                            if (copy != null) {
                                filtered.add(copy);
                            }
                        }
                    }
                }
                for (InspectionNode node : filtered) {
                    maxLevel = Math.max(countNodes(node, 0), maxLevel);
                }
                //计算树形图缩进距离
                maxLevel++;
                indentWidth = maxLevel > 10 ? DensityUtil.dp2px(baseActivity, 100 / maxLevel)
                        : DensityUtil.dp2px(baseActivity, 10.0F);
                // values is a copy of the shared filtered list, which the next pass clears, so
                // publishResults can copy it into rootNodes at any time.
                result.values = new ArrayList<>(filtered);
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. rootNodes is refilled in place, because the tree adapter
            // reads that same list.
            List<InspectionNode> nodes = (List<InspectionNode>) results.values;
            rootNodes.clear();
            if (nodes != null) {
                rootNodes.addAll(nodes);
            }
            if (treeAdapter != null) {
                // The labels start at zero and are filled in only when a category 1 node with
                // children is bound. If no such node is bound, they stay at zero. If several are
                // bound, the last one bound sets the text.
                stateAllButton.setText("全部(0)");
                stateFinishButton.setText("已完成(0)");
                stateHandingButton.setText("进行中(0)");
                stateUnStartButton.setText("未开始(0)");
                treeAdapter.notifyDataSetChanged();
            }
            // Only the empty view changes here; the tree keeps the visibility that loadData gave
            // it.
            if (rootNodes.size() == 0) {
                emptyView.showEmptyResult();
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Either action posts a load 1 s later and replaces any pending load, including one posted by
     * scheduleRefresh.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && ("com.tormerex.dudu.action.ServerDayChanged".equals(intent.getAction()) || "com.tormerex.dudu.action.qscAddInspection".equals(intent.getAction()))) {
                treeView.removeCallbacks(refreshRunnable);
                treeView.postDelayed(refreshRunnable, 1000);
            }
        }

    };

    /**
     * 过滤搜索项
     */
    private InspectionNode filterNode(InspectionNode node, CharSequence constraint) {
        // Returns a pruned clone, or null when nothing under node matches. The match is a plain
        // case-sensitive contains. If the node's name matches, all its tasks and children are kept
        // whole. Otherwise only tasks whose names match are kept, along with pruned copies of
        // matching children. For keyword "A", a node "Region" with tasks "A1" and "B1" and a child
        // "Shop A" becomes a clone holding "A1" and the full "Shop A".
        InspectionNode result = null;
        if (TextUtils.isEmpty(constraint) || node.Name.contains(constraint)) {
            result = node.clone();
            if (node.InspectionList != null) {
                result.InspectionList.addAll(node.InspectionList);
            }
            if (node.Children != null) {
                result.Children.addAll(node.Children);
            }
        } else {
            if (node.InspectionList != null && node.InspectionList.size() > 0) {
                for (QSCInspection inspection : node.InspectionList) {
                    if (inspection.Name.contains(constraint)) {
                        // The clone is made only once something underneath matches, which lets the
                        // method return null for subtrees with no match.
                        if (result == null) {
                            result = node.clone();
                        }
                        result.InspectionList.add(inspection);
                    }
                }
            }
            if (node.Children != null && node.Children.size() > 0) {
                for (InspectionNode n : node.Children) {
                    InspectionNode copy = filterNode(n, constraint);
                    if (copy != null) {
                        if (result == null) {
                            result = node.clone();
                        }
                        result.Children.add(copy);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 返回检查项目的状态
     */
    private String stateOf(QSCInspection inspection) {
        // Example with ItemCount 5: BeginCount 5 or more is stateFinish, 1 to 4 is stateHanding,
        // and 0 or less is stateUnStart. With ItemCount 0 and BeginCount 3, no branch matches and
        // the result is stateAll, as it is for null. Such a task shows only when the 全部 button is
        // selected.
        if (inspection != null) {
            if (inspection.BeginCount >= inspection.ItemCount && inspection.ItemCount > 0) {
                return "stateFinish";
            } else if (inspection.BeginCount > 0 && inspection.BeginCount < inspection.ItemCount) {
                return "stateHanding";
            } else if (inspection.BeginCount <= 0) {
                return "stateUnStart";
            }
        }
        return "stateAll";
    }

    private class InspectionTreeAdapter extends TreeAdapter {
        int[] iconRes = new int[]{R.drawable.ic_node_org, R.drawable.ic_node_store, R.drawable.ic_node_department, R.drawable.ic_node_brand};

        @Override
        public TreeNode getRootNode(int position) {
            // rootNodes is filled by publishResults, so the tree always shows the last filter
            // result.
            return rootNodes.get(position);
        }

        /**
         * This only sets the starting state. After that, TreeNodeView tracks expansion and reports
         * it through the expand listener.
         */
        @Override
        public boolean isExpanded(TreeNode node, int level, int position) {
            //第一层第一个节点默认展开,其余都是收起状态
            return level == 0 && position == 0;
        }

        @Override
        public int getRootNodeCount() {
            return rootNodes.size();
        }

        @Override
        public int getNodeLayout(int nodeType) {
            // All node types share one layout, but updateNodeView fills it only for type 0.
            return R.layout.inspection_item_inspection_org_layout;
        }

        @Override
        public void updateNodeView(final TreeNodeView nodeLayout, View nodeView, TreeNode node, int level, int position, int nodeType) {
            if (node.getNodeType() == 0) {
                //设置树的缩进距离
                View wrapView = nodeView.findViewById(R.id.wrapView);
                // For example, level 3 with a 10 dp step gives a 30 dp spacer.
                wrapView.getLayoutParams().width = level * indentWidth;
                wrapView.setLayoutParams(wrapView.getLayoutParams());
                final InspectionNode node0 = (InspectionNode) node.getNodeData();
                //展开、收起图标

                final ImageView expandView = nodeView.findViewById(R.id.expandView);
                // INVISIBLE keeps the icon's space, so names line up whether or not a node has
                // children.
                expandView.setVisibility(node.getChildNodeCount() > 0 ? View.VISIBLE : View.INVISIBLE);
                expandView.setImageResource(nodeLayout.isExpanded() ? R.drawable.inspection_ic_minus : R.drawable.inspection_ic_plus);
                View iconView = nodeView.findViewById(R.id.iconView);
                TextView nameView = nodeView.findViewById(R.id.nameView);
                TextView stateView = nodeView.findViewById(R.id.infoView);
                if (node0.Catgory > 0 && node0.Catgory <= 4) {
                    iconView.setBackgroundResource(iconRes[node0.Catgory - 1]);
                } else {
                    iconView.setBackgroundDrawable(null);
                }
                nameView.setText(node0.Name);
                stateView.setText("共有" + node0.AllInspectionCount + "个检查类型，已检查" + node0.AllInspectionCompleteCount + "个");
                // The four button totals come from the subtree of a category 1 node that has
                // children.
                if (node0.Catgory == 1 && node.getChildNodeCount() > 0) {

                    stateAllButton.setText("全部(" + node0.AllInspectionCount + ")");

                    stateFinishButton.setText("已完成(" + node0.AllInspectionCompleteCount + ")");

                    stateHandingButton.setText("进行中(" + node0.AllInspectionHandingCount + ")");

                    stateUnStartButton.setText("未开始(" + node0.AllInspectionUnStartCount + ")");

                }
                //显示检查完成项数
                TextView progressView = nodeView.findViewById(R.id.progressView);
                // Shows the node's own finished count over its own task count, for example 1/2;
                // children are not included.
                progressView.setText(node0.InspectionCompleteCount + "/" + node0.InspectionCount);
                boolean isExpanded = expandedNodeIds.contains(node0.getNodeId() + "");
                final ImageView arrowView = nodeView.findViewById(R.id.arrowView);
                // The grid counts as open if the node object has Show set or its id is in
                // expandedNodeIds. The id set covers reloads, where Show is lost with the old
                // objects.
                arrowView.setSelected(node0.Show || isExpanded);
                // Without its own tasks, a node shows neither the progress text nor the arrow.
                progressView.setVisibility(node0.InspectionCount > 0 ? View.VISIBLE : View.GONE);
                arrowView.setVisibility(node0.InspectionCount > 0 ? View.VISIBLE : View.GONE);
                //节点下的巡检项
                final GridView inspectionGrid = nodeView.findViewById(R.id.inspectionView);
                inspectionGrid.setLayout(1, 0, 0, 0);
                inspectionGrid.setVisibility((node0.Show || isExpanded) ? View.VISIBLE : View.GONE);
                //巡检项列表
                InspectionItemAdapter adapter = (InspectionItemAdapter) inspectionGrid.getAdapter();
                if (adapter == null) {
                    inspectionGrid.setAdapter(new InspectionItemAdapter(baseActivity, node0.InspectionList));
                } else {
                    adapter.refreshData(node0.InspectionList);
                }
                //点击巡检项进入巡检
                inspectionGrid.setOnItemClickListener(new GridView.OnItemClickListener() {

                    @Override
                    public void onItemClick(GridView parent, View view, int position) {
                        // Rows hidden by the state filter are GONE but keep their positions, so
                        // position indexes InspectionList directly.
                        QSCInspection inspection = node0.InspectionList.get(position);

                        Intent intent;
                        // For a task with FreedomOrPlan 2 and PlanType 1, UserStatus must contain
                        // "4" to open it; otherwise a toast is shown. For other tasks, UserStatus
                        // must contain "1", "4" or "99" as a substring. The date is the server day
                        // when Frequency is 1 and the server month otherwise. The task is put in
                        // QscInspectionCache before the activity starts.
                        if (inspection.FreedomOrPlan == 2 && inspection.PlanType == 1) {
                            if (inspection.UserStatus.contains("4")) {
                                //设置巡检日期
                                inspection.Date = inspection.Frequency == 1 ? DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd")
                                        : DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM");
                                QscInspectionCache.putInspection(inspection);
                                intent = new Intent(baseActivity, QSCInspectionByMultiStoreActivity.class);
                                intent.putExtra("userStatus", inspection.UserStatus);
                                intent.putExtra("inspectionId", inspection.Id);
                                intent.putExtra("ScoreType", inspection.ScoreType);
                                intent.putExtra("storeId", inspection.TenantId);
                                intent.putExtra("frequency", inspection.Frequency + "");
                                intent.putExtra("FreedomOrPlan", inspection.FreedomOrPlan);
                                intent.putExtra("inspectionName", inspection.Name);
                                jumpToActivityForResult(intent, 9);
                            } else {
                                ToastUtil.show("该巡检待安排");
                            }
                        } else if (inspection.UserStatus.contains("1") || inspection.UserStatus.contains("4") || inspection.UserStatus.contains("99")) {
                            //设置巡检日期
                            if (inspection.Frequency == 1) {
                                inspection.Date = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd");
                            } else {
                                inspection.Date = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM");
                            }
                            QscInspectionCache.putInspection(inspection);
                            // Type 1 opens the multi-store screen with request 9, and Type 2 opens
                            // the single-store screen with request 10. For any other Type, the
                            // date and cache are set but no screen opens.
                            switch (inspection.Type) {
                                case 1://门店
                                    intent = new Intent(baseActivity, QSCInspectionByMultiStoreActivity.class);
                                    intent.putExtra("userStatus", inspection.UserStatus);
                                    intent.putExtra("inspectionId", inspection.Id);
                                    intent.putExtra("storeId", inspection.TenantId);
                                    intent.putExtra("ScoreType", inspection.ScoreType);
                                    intent.putExtra("frequency", inspection.Frequency + "");
                                    intent.putExtra("FreedomOrPlan", inspection.FreedomOrPlan);
                                    intent.putExtra("inspectionName", inspection.Name);
                                    jumpToActivityForResult(intent, 9);
                                    break;
                                case 2:
                                    intent = new Intent(baseActivity, QSCInspectionBySingleStoreActivity.class);
                                    intent.putExtra("storeId", inspection.TenantId);
                                    intent.putExtra("frequency", inspection.Frequency + "");
                                    intent.putExtra("userStatus", inspection.UserStatus);
                                    intent.putExtra("ScoreType", inspection.ScoreType);
                                    intent.putExtra("inspectionId", inspection.Id);
                                    intent.putExtra("inspectionName", inspection.Name);
                                    intent.putExtra("TenantName", inspection.TenantName);
                                    intent.putExtra("type", 2);
                                    jumpToActivityForResult(intent, 10);
                                    break;
                            }
                        }
                    }
                });
                // The arrow toggles the grid based on its current visibility and records the
                // result in both Show and expandedNodeIds.
                arrowView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        boolean show = false;
                        if (inspectionGrid.getVisibility() == View.VISIBLE) {
                            inspectionGrid.setVisibility(View.GONE);
                        } else {
                            inspectionGrid.setVisibility(View.VISIBLE);
                            show = true;
                        }
                        arrowView.setSelected(show);
                        node0.Show = show;

                        // The id set is toggled on its own, apart from show, so that it follows
                        // the node across reloads.
                        if (expandedNodeIds.contains(node0.getNodeId() + "")) {
                            expandedNodeIds.remove(node0.getNodeId() + "");
                        } else {
                            expandedNodeIds.add(node0.getNodeId() + "");
                        }
                    }
                });
                // Keeps the plus/minus icon in step when the tree expands or collapses this row.
                nodeLayout.setExpandListener(new TreeNodeView.OnExpandChangeListener() {

                    @Override
                    public void onExpandChanged(TreeNodeView node, boolean expand) {
                        expandView.setImageResource(expand ? R.drawable.inspection_ic_minus : R.drawable.inspection_ic_plus);
                    }
                });
            }
        }

    }

    private void initViews(View view) {
        searchView = view.findViewById(R.id.searchView);
        emptyView = view.findViewById(R.id.emptyView);
        refreshContainer = view.findViewById(R.id.refreshLayout);
        treeView = view.findViewById(R.id.treeView);
        // Only pulling down from the top triggers a reload.
        refreshContainer.setMode(RefreshMode.TOP);
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadData();
            }
        });
        refreshContainer.setRefreshing(true);
        // Each text change runs a filter pass. nodeFilter is null until the first successful load,
        // hence the guard.
        searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        searchView.setClearCommit(true);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {

            @Override
            public void onSearch(String keyword) {
                if (nodeFilter != null) {
                    nodeFilter.filter(keyword);
                }
            }
        });
        searchView.setSearchBackground(R.drawable.corner_10_white);
        // Multiplying dp by density gives pixels. At density 3, the 36, 5, 8 and 10 dp values
        // become 108, 15, 24 and 30 px.
        searchView.setSearchElevation(App.getInstance().getScreenDensity() * 2.0F);
        int margin = (int) (App.getInstance().getScreenDensity() * 5.0F);
        searchView.setContentLayout((int) (App.getInstance().getScreenDensity() * 36.0F), margin, (int) (App.getInstance().getScreenDensity() * 8.0F), margin, margin * 2);
        // Registered once per created view and unregistered in onDestroyView, so register and
        // unregister stay paired.
        registerReceiver(true);
    }

    private void registerReceiver(boolean register) {
        if (register) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.tormerex.dudu.action.qscAddInspection");//添加巡检消息广播
            filter.addAction("com.tormerex.dudu.action.ServerDayChanged");
            // The register and unregister calls must alternate; each view lifecycle pairs one of
            // each.
            baseActivity.registerReceiver(receiver, filter);
        } else {
            baseActivity.unregisterReceiver(receiver);
        }
    }

    /**
     * Walks the whole subtree depth-first. If two tasks share an Id, the one reached later
     * replaces the earlier one in the map.
     */
    private void indexInspections(InspectionNode node) {
        if (node == null) {
            return;
        }
        if (node.InspectionList != null) {
            for (QSCInspection inspection : node.InspectionList) {
                inspectionMap.put(inspection.Id, inspection);
            }
        }
        if (node.Children != null) {
            for (InspectionNode n : node.Children) {
                indexInspections(n);
            }
        }
    }

    /**
     * Rebuilt on each successful load over the new root list; null before that.
     */
    private InspectionTodayFragment.NodeFilter nodeFilter;

    /**
     * 加载巡检任务数据
     */
    private void loadData() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.putInt("qsc", 1);
        // This handler feeds both the pull-to-refresh path and every scheduled or broadcast
        // reload.
        HttpUtil.request(baseActivity, "Inspection/GetInspectionList", params, new ListResponseHandler<InspectionNode>(InspectionNode.class, false, false) {

            @Override
            protected void handFinish() {
                refreshContainer.refreshComplete();
            }

            @Override
            public void onError(ErrorInfo error, String errorMsg) {
                super.onError(error, errorMsg);
                // A retryable error offers a retry that hides the empty view and loads again; any
                // other error shows the server error. In both cases the tree is hidden.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadData();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
                treeView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(List<InspectionNode> list) {
                nodes = list;
                // The map is cleared before reindexing so Ids from the previous load are dropped
                // and detail refreshes hit the current objects.
                inspectionMap.clear();
                for (InspectionNode node : nodes) {
                    indexInspections(node);
                }
                nodeFilter = new NodeFilter(nodes);
                if (nodes.size() > 0) {
                    // The adapter is created once per view and reused, since it reads rootNodes on every
                    // bind.
                    if (treeAdapter == null) {
                        treeAdapter = new InspectionTreeAdapter();
                        treeView.setAdapter(treeAdapter);
                    }
                    // Reapplying the current search text keeps the keyword after a reload. The
                    // tree then appears when publishResults runs.
                    nodeFilter.filter(searchView.getText());
                    treeView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    // An empty response hides the tree. rootNodes keeps its previous contents,
                    // because no filter pass runs.
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.showEmptyResult();
                    treeView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 过滤巡检项状态
     */
    private void initStateGroup(View view) {
        stateGroup = view.findViewById(R.id.rg_state);
        stateAllButton = view.findViewById(R.id.rg_stateAll);
        stateFinishButton = view.findViewById(R.id.rg_stateFinish);
        stateHandingButton = view.findViewById(R.id.rg_stateHanding);
        stateUnStartButton = view.findViewById(R.id.rg_stateUnStart);
        // Starts checked to match the stateFilter default of "stateAll".
        stateAllButton.setChecked(true);
        stateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rg_stateAll) {
                    stateFilter = "stateAll";
                } else if (checkedId == R.id.rg_stateFinish) {
                    stateFilter = "stateFinish";
                } else if (checkedId == R.id.rg_stateHanding) {
                    stateFilter = "stateHanding";
                } else if (checkedId == R.id.rg_stateUnStart) {
                    stateFilter = "stateUnStart";
                }
                LogManager.warn("selectState1=" + stateFilter);
                // Only a rebind is needed: bindItem hides the rows that don't match, and the node
                // totals don't change.
                if (treeAdapter != null) {
                    treeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 巡检项列表适配器
     */
    class InspectionItemAdapter extends BaseListAdapter {

        public InspectionItemAdapter(Context context, List<QSCInspection> list) {
            // Each row is inflated from inspection_item_inspection_layout.
            super(context, list, R.layout.inspection_item_inspection_layout);
            LogManager.warn("selectState2=" + stateFilter);
        }

        @Override
        public void bindData(ViewHolder holder, Object item, int position) {
            bindItem(holder, (QSCInspection) item, position);
        }

        /**
         * Row visibility follows stateOf, but the icon and label use their own comparisons. For
         * ItemCount 0 with BeginCount 3, the label reads 已完成 while the row shows only under 全部.
         */
        public void bindItem(ViewHolder holder, final QSCInspection inspection, int position) {
            View itemLayout = holder.findView(R.id.itemLayout);
            String state = stateOf(inspection);
            if (stateFilter.equals(state) || "stateAll".equals(stateFilter)) {
                itemLayout.setVisibility(View.VISIBLE);
            } else {
                itemLayout.setVisibility(View.GONE);
            }
            holder.setText2(R.id.nameView, inspection.Name);
            final View iconView = holder.findView(R.id.iconView);
            final View frequencyView = holder.findView(R.id.frequencyView);

            View storeTagView = holder.findView(R.id.storeTagView);
            final TextView reportView = (TextView) holder.findView(R.id.inspection_report);
            final TextView noSetView = (TextView) holder.findView(R.id.no_set);
            // A task with FreedomOrPlan 2 and PlanType 1 shows the not-set label instead of the
            // report link.
            if (inspection.FreedomOrPlan == 2 && inspection.PlanType == 1) {
                noSetView.setVisibility(View.VISIBLE);
                reportView.setVisibility(View.GONE);
            } else {
                noSetView.setVisibility(View.GONE);
                reportView.setVisibility(View.VISIBLE);
            }
            final TextView progressTextView = (TextView) holder.findView(R.id.progressView);
            View copyView = holder.findView(R.id.copyView);
            View percentLayout = holder.findView(R.id.percentLayout);
            storeTagView.setVisibility(inspection.Type == 1 ? View.VISIBLE : View.GONE);
            frequencyView.setVisibility(View.VISIBLE);
            // Frequency 1 and 2 get their own icons; any other value hides the icon.
            if (inspection.Frequency == 1) {
                //每日巡检任务
                frequencyView.setBackgroundResource(R.drawable.core_ic_day);
            } else if (inspection.Frequency == 2) {
                //每月巡检任务
                frequencyView.setBackgroundResource(R.drawable.core_ic_month);
            } else {
                frequencyView.setVisibility(View.GONE);
            }
            // Shows ResultPointItem over PointsCount, for example 3/10, after the state word.
            String progress = inspection.ResultPointItem + "/" + inspection.PointsCount;
            TextView tv_percent = (TextView) holder.findView(R.id.tv_percent);
            TextView percentView = (TextView) holder.findView(R.id.percentView);
            tv_percent.setVisibility(View.GONE);
            percentView.setVisibility(View.GONE);
            if (inspection.BeginCount <= 0) {
                iconView.setBackgroundResource(R.drawable.icon_weikaishi);
                progressTextView.setText("未开始" + progress);
            } else if (inspection.BeginCount < inspection.ItemCount) {
                iconView.setBackgroundResource(R.drawable.inspection_icon_jinxiingzhong);
                progressTextView.setText("进行中" + progress);
            } else {
                iconView.setBackgroundResource(R.drawable.icon_yiwancheng);
                progressTextView.setText("已完成" + progress);
            }
            LogManager.warn("selectState2=" + stateFilter);

            // The copy marker appears when UserStatus contains "99" anywhere.
            copyView.setVisibility(inspection.UserStatus.contains("99") ? View.VISIBLE : View.GONE);
            percentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent;
                    // For a task with FreedomOrPlan 2 and PlanType 1, a click opens the
                    // multi-store screen only if UserStatus contains "4"; otherwise it does
                    // nothing. Any other task with BeginCount above 0 opens a report: Type 2 opens
                    // QSCInspectionReportActivity and every other Type opens the store report.
                    // These reports start without a result, so coming back doesn't reload.
                    if (inspection.FreedomOrPlan == 2 && inspection.PlanType == 1) {
                        if (inspection.UserStatus.contains("4")) {
                            intent = new Intent(context, QSCInspectionByMultiStoreActivity.class);
                            intent.putExtra("userStatus", inspection.UserStatus);
                            intent.putExtra("inspectionId", inspection.Id);
                            intent.putExtra("storeId", inspection.TenantId);
                            intent.putExtra("ScoreType", inspection.ScoreType);
                            intent.putExtra("frequency", inspection.Frequency + "");
                            intent.putExtra("FreedomOrPlan", inspection.FreedomOrPlan);
                            intent.putExtra("inspectionName", inspection.Name);
                            jumpToActivityForResult(intent, 9);
                        }
                    } else if (inspection.BeginCount > 0) {
                        if (inspection.Type == 2) {
                            intent = new Intent(context, QSCInspectionReportActivity.class);
                            intent.putExtra("day", TimeManager.getInstance().getServerTime());
                            intent.putExtra("inspectionId", inspection.Id);
                            intent.putExtra("storeId", inspection.TenantId);
                            intent.putExtra("ScoreType", inspection.ScoreType);
                            intent.putExtra("reportType", "2");
                            jumpToActivity(intent);
                        } else {
                            intent = new Intent(context, QSCInspectionStoreReportActivity.class);
                            intent.putExtra("inspectionId", inspection.Id);
                            intent.putExtra("storeId", inspection.TenantId);
                            intent.putExtra("ScoreType", inspection.ScoreType);
                            intent.putExtra("userId", App.getInstance().getLoginInfo().Id);
                            intent.putExtra("day", TimeManager.getInstance().getServerTime());
                            jumpToActivity(intent);
                        }
                    } else {

                        ToastUtil.show(inspection.Type == 2 ? "暂无巡检报告" : "暂无巡店报告");
                    }
                }
            });
        }

    }

    /**
     * 跳转页面返回时,重新请求数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code that returns RESULT_OK reloads the whole tree.
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        // The receiver is removed together with the view that registered it. Nulling the adapter
        // lets the next load attach a new adapter to the new treeView.
        registerReceiver(false);
        treeAdapter = null;
        super.onDestroyView();
    }
}
