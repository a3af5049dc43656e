/*
 * Shows a tree of organisation nodes fetched from "Honor/GetOrgFocus" for the logged-in user. Each
 * node shows its overall rate and a collapsible grid of its posts with their rates, and a search
 * box narrows the tree. The refresh container drives loading: its listener calls loadData, and
 * loadData's success handler stores the list, builds a MyFilter over it and runs that filter with
 * the current search text. The filter prunes each tree through filterNode on Filter's worker
 * thread. It then publishes into filterNodes, the list MyTreeAdapter reads, and notifies the
 * adapter and switches the empty view. Tapping a post opens GroupFocusDescActivity with a title, a
 * composed param and the post.
 */
package com.tormerex.cloud.module.medalTask.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.module.medalTask.bean.OrgFocusBean;
import com.tormerex.cloud.module.medalTask.bean.PostsBean;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.progressbar.MyProgressBar2;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.view.RefreshViewContainer;
import com.tormerex.cloud.view.tree.TreeAdapter;
import com.tormerex.cloud.view.tree.TreeNode;
import com.tormerex.cloud.view.tree.TreeNodeView;
import com.tormerex.cloud.view.tree.TreeView;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织聚焦
 */
public class GroupFocusActivity extends BaseActivity{
    /**
     * Rows the tree shows. publishResults refills this list in place and MyTreeAdapter reads it,
     * so the instance itself is never replaced.
     */
    private ArrayList<OrgFocusBean> filterNodes = new ArrayList<>();
    /**
     * Unfiltered server list from the latest successful load; the MyFilter built in the same load
     * uses it as its source.
     */
    private ArrayList<OrgFocusBean> adapterNodes;
    private TreeAdapter adapter;
    /**
     * Indent per tree depth in pixels, 10 dp converted in initView; at density 3 a depth-2 node
     * gets a 60-pixel spacer.
     */
    private int wrapValue;
    private RefreshViewContainer refreshLayout;
    private SearchView searchView;
    private EmptyView emptyView;
    private TreeView treeView;
    /**
     * Null until the first successful load, so text typed before then filters nothing; each load
     * replaces it with a filter over the new data.
     */
    private MyFilter myFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mission_group_focus_activity);
        getHeadBar().setTitleText("组织聚焦");

        initView();
    }

    private void initView() {
        searchView = (SearchView)findViewById(R.id.searchView);
        emptyView = (EmptyView)findViewById(R.id.emptyView);
        refreshLayout = (RefreshViewContainer)findViewById(R.id.refreshLayout);
        treeView = (TreeView)findViewById(R.id.treeView);
        // Only a pull from the top starts a refresh.
        refreshLayout.setMode(RefreshMode.TOP);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                loadData();
            }
        });

        // loadData is called only from the refresh listener set above, so the first fetch starts
        // it through this refresh.
        refreshLayout.startRefresh(true);

        // A search fires as the text changes, not only on submit.
        searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        searchView.setClearCommit(true);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String txt) {
                if(myFilter!=null){
                    // Input is trimmed, so whitespace alone counts as an empty key and restores
                    // the full tree.
                    myFilter.filter(txt.trim());
                }
            }
        });
        searchView.setSearchBackground(R.drawable.corner_10_white);
        // Layout sizes here are dp values multiplied by the screen density to get pixels.
        searchView.setSearchElevation(2 * App.getInstance().getScreenDensity());
        int dp5 = (int)(5 * App.getInstance().getScreenDensity());
        int dp36 = (int)(36 * App.getInstance().getScreenDensity());
        int dp8 = (int)(8 * App.getInstance().getScreenDensity());
        searchView.setContentLayout(dp36, dp5, dp8, dp5, dp5 * 2);
        wrapValue = (int)(10 * App.getInstance().getScreenDensity());
    }

    private void loadData() {
        // Session parameters plus the logged-in account's tenant and user as the target.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetTenantId", App.getInstance().getLoginInfo().TenantId);
        params.put("targetUserId", App.getInstance().getLoginInfo().Id);
        HttpUtil.request(mContext, "Honor/GetOrgFocus", params, new ListResponseHandler<OrgFocusBean>(OrgFocusBean.class) {
            @Override
            protected void handFinish() {
                // Ends the refresh spinner on completion; onError ends it too.
                refreshLayout.refreshComplete();
            }
            @Override
            public void onError(ErrorInfo errorInfo, String msg) {
                super.onError(errorInfo, msg);
                refreshLayout.refreshComplete();
            }
            @Override
            public void onSuccess(List<OrgFocusBean> result) {
                // The cast requires the handler to deliver an ArrayList.
                adapterNodes = (ArrayList<OrgFocusBean>) result;
                LogManager.warn("result="+result);
                // A new filter per load so that later searches run against the newest data.
                myFilter = new MyFilter(adapterNodes);
                if (adapterNodes.size() > 0) {
                    // The tree adapter is created once and reused; later loads reach it through
                    // filterNodes and notifyDataSetChanged in publishResults.
                    if (adapter == null) {
                        adapter = new MyTreeAdapter();
                        treeView.setAdapter(adapter);
                    }
                    // Reapplies the current search text so a refresh keeps the user's filter; rows
                    // appear only when publishResults runs afterwards.
                    myFilter.filter(searchView.getText().toString().trim());
                    treeView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.showEmptyResult();
                    treeView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private class MyTreeAdapter extends TreeAdapter {
        /**
         * Icons indexed by Catgory minus one, so only categories 1 to 4 have an icon.
         */
        int[] typeImages = {R.drawable.ic_node_org, R.drawable.ic_node_store, R.drawable.ic_node_department, R.drawable.ic_node_brand, };

        public int getNodeLayout(int nodeType) {
            return R.layout.mission_item_group_focus_layout;
        }

        @Override
        public TreeNode getRootNode(int index) {
            // Roots come from the filtered list, not from adapterNodes.
            return (TreeNode) filterNodes.get(index);
        }

        @Override
        public int getRootNodeCount() {
            return filterNodes.size();
        }

        @Override
        public boolean isExpanded(TreeNode node, int depth, int childIndex) {
            // Only the node at depth 0 with childIndex 0 starts expanded; every other node starts
            // collapsed.
            return depth == 0 && childIndex == 0;
        }

        @Override
        public void updateNodeView(final TreeNodeView nodeView, View contentView, TreeNode treeNode, int depth, int childIndex, int nodeType) {
            // Only node type 0 is bound; other types keep their layout as inflated.
            if (treeNode.getNodeType() == 0) {
                View wrapView = contentView.findViewById(R.id.wrapView);
                // Spacer width grows with depth to indent the row, e.g. depth 3 gives three times
                // wrapValue.
                wrapView.getLayoutParams().width = (depth * wrapValue);
                wrapView.setLayoutParams(wrapView.getLayoutParams());
                final OrgFocusBean item = (OrgFocusBean) treeNode.getNodeData();
                LogManager.warn("ABC:OrgFocusBean item="+item.toString());
                final ImageView expandView = (ImageView) contentView.findViewById(R.id.expandView);
                // INVISIBLE rather than GONE keeps the icon's space, so names line up whether or
                // not the node has children.
                expandView.setVisibility(treeNode.getChildNodeCount() > 0 ? View.VISIBLE : View.INVISIBLE);
                expandView.setImageResource(nodeView.isExpanded() ? R.drawable.inspection_ic_minus : R.drawable.inspection_ic_plus);
                View iconView = contentView.findViewById(R.id.iconView);
                TextView nameView = (TextView) contentView.findViewById(R.id.nameView);
                // Catgory 3 picks typeImages[2]; any value outside 1 to 4 clears the icon, since
                // recycled rows would otherwise keep an earlier one.
                if (item.Catgory > 0 && item.Catgory <= 4) {
                    iconView.setBackgroundResource(typeImages[item.Catgory - 1]);
                } else {
                    iconView.setBackgroundDrawable(null);
                }
                nameView.setText(item.Name);

                TextView progressView = (TextView) contentView.findViewById(R.id.progressView);
                final ImageView arrowView = (ImageView) contentView.findViewById(R.id.arrowView);
                // Show true means the post grid is hidden; the arrow is selected while the grid is
                // visible.
                arrowView.setSelected(!item.Show);
                arrowView.setVisibility(item.Posts != null && item.Posts.size() > 0 ? View.VISIBLE : View.GONE);
                progressView.setVisibility(View.VISIBLE);
                progressView.setText("总进度："+item.Rate+"%");

                final GridView gridView = (GridView) contentView.findViewById(R.id.gridView);
                gridView.setLayout(1,0,0,0);
                gridView.setVisibility(item.Show ? View.GONE : View.VISIBLE);

                // Rows are recycled, so an existing grid adapter is pointed at this node and its
                // posts. orgFocusBean must be updated as well, or a tap would open the previous
                // node's post.
                MyBaseAdapter adapter = (MyBaseAdapter) gridView.getAdapter();
                if (adapter == null) {
                    gridView.setAdapter(new MyBaseAdapter(GroupFocusActivity.this.mContext,item.Posts,R.layout.item_mission_group_focus_layout,item));
                } else {
                    adapter.orgFocusBean = item;
                    adapter.refreshData(item.Posts);
                }

                gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
                    @Override
                    public void onItemClick(GridView parent, View view, int position) {

                    }
                });
                arrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle is stored on the bean, so rebinding this row restores the
                        // same open or closed state.
                        item.Show = !item.Show;
                        arrowView.setSelected(!item.Show);
                        gridView.setVisibility(item.Show ? View.GONE : View.VISIBLE);
                    }
                });
                // Replaced on every bind so the listener updates the expand icon of the row now
                // shown.
                nodeView.setExpandListener(new TreeNodeView.OnExpandChangeListener() {
                    @Override
                    public void onExpandChanged(TreeNodeView nodeView, boolean expaned) {
                        expandView.setImageResource(expaned ? R.drawable.inspection_ic_minus : R.drawable.inspection_ic_plus);
                    }
                });
            }
        }
    }

    class MyBaseAdapter extends BaseListAdapter<PostsBean> {

        /**
         * Node whose posts the grid shows; also supplies the name, Id and Catgory for the detail
         * screen.
         */
        OrgFocusBean orgFocusBean;

        public MyBaseAdapter(Context context, List<PostsBean> data, int resId, OrgFocusBean orgFocusBean) {
            super(context, data, resId);
            this.orgFocusBean = orgFocusBean;
        }

        @Override
        public void bindData(ViewHolder holder, PostsBean item, int pos) {
            LinearLayout ll_itemLayout = (LinearLayout)holder.findView(R.id.ll_itemLayout);
            TextView tv_post = (TextView)holder.findView(R.id.tv_post);
            MyProgressBar2 myProgressBar = (MyProgressBar2)holder.findView(R.id.myProgressBar);
            TextView tv_rate = (TextView)holder.findView(R.id.tv_rate);

            tv_post.setText(item.Name);
            tv_rate.setText(item.Rate+"%");
            myProgressBar.setProgress(item.Rate);

            ll_itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, GroupFocusDescActivity.class);
                    // Title joins node and post names, e.g. "HQ-Sales".
                    intent.putExtra("title",orgFocusBean.Name+"-"+item.Name);
                    // Joins node Id, post Id and category with underscores, e.g. node "A", post
                    // "B", Catgory 2 gives "A_B_2".
                    intent.putExtra("param",orgFocusBean.Id+"_"+item.Id+"_"+orgFocusBean.Catgory);
                    intent.putExtra("position",item);
                    jumpToActivity(intent);
                }
            });
        }
    }

    /**
     * Returns a pruned copy of sourceItem for key, or null when nothing under it matches. When the
     * node's name matches or the key is empty, the copy keeps all posts and children unfiltered.
     * Otherwise it keeps only posts whose names match and children that themselves return a copy.
     * For example, key "Sales" on a node "HQ" with post "Sales lead" and one non-matching child
     * gives a copy of HQ holding just that post and no children.
     */
    private OrgFocusBean filterNode(OrgFocusBean sourceItem, CharSequence key) {
        LogManager.warn("过滤MyFilter :key="+key+",node="+sourceItem.toString());
        OrgFocusBean filterNode = null;
        if (TextUtils.isEmpty(key) || sourceItem.Name.contains(key)) {
            filterNode = sourceItem.clone();
            if (sourceItem.Posts != null)
                filterNode.Posts.addAll(sourceItem.Posts);
            if (sourceItem.Children != null)
                filterNode.Children.addAll(sourceItem.Children);
        } else {
            if (sourceItem.Posts != null && sourceItem.Posts.size() > 0) {
                for (PostsBean item : sourceItem.Posts) {
                    if (item.Name.contains(key)) {
                        // The node is cloned only on its first match, so a node with no match
                        // anywhere stays null and is dropped by the caller.
                        if (filterNode == null)
                            filterNode = sourceItem.clone();

                        filterNode.Posts.add(item);
                    }
                }
            }
            if (sourceItem.Children != null && sourceItem.Children.size() > 0) {
                for (OrgFocusBean child : sourceItem.Children) {
                    // Recursion goes as deep as the tree.
                    OrgFocusBean filterChild = filterNode(child, key);
                    if (filterChild != null) {
                        if (filterNode == null)
                            filterNode = sourceItem.clone();

                        filterNode.Children.add(filterChild);
                    }
                }
            }
        }
        return filterNode;
    }

    private class MyFilter extends Filter {
        private ArrayList<OrgFocusBean> list;

        public MyFilter(ArrayList<OrgFocusBean> list) {
            this.list = list;
        }

        @Override
        protected FilterResults performFiltering(CharSequence key) {
            LogManager.warn("过滤MyFilter ="+key);
            FilterResults results = new FilterResults();
            // Each run fills a fresh list, so a result being published is never cleared by a later
            // pass; filtering passes are serialized on this filter.
            synchronized (this) {
                ArrayList<OrgFocusBean> values = new ArrayList<>();
                // A null or empty source yields an empty result, which publishResults shows as an
                // empty search.
                if (list != null && !list.isEmpty()){
                    if (TextUtils.isEmpty(key)) {
                        // An empty key passes the roots through unchanged, without copying them.
                        values.addAll(list);
                    } else {
                        for (OrgFocusBean item : list) {
                            // Each root is pruned on its own; roots that return null are left out.
                            OrgFocusBean filterNode = filterNode(item, key);
                            if (filterNode != null)
                                values.add(filterNode);
                        }
                    }
                }
                results.values = values;
                return results;
            }
        }

        @Override
        protected void publishResults(CharSequence key, FilterResults results) {
            List<?> values = (List<?>)results.values;
            LogManager.warn("过滤MyFilter values="+(values!=null?values.toString():""));
            // Clear and refill in place keeps the reference the tree adapter reads from.
            filterNodes.clear();
            if(values != null)
                filterNodes.addAll((List<OrgFocusBean>) values);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // The search-empty view shows whenever no rows remain, including an empty key over an
            // empty list.
            if(filterNodes.size()==0){
                emptyView.showSearchEmpty();
                emptyView.setVisibility(View.VISIBLE);
            }else{
                emptyView.setVisibility(View.GONE);
            }
        }
    }
}
