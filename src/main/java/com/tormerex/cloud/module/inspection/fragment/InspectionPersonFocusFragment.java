/*
 * Shows an organisation tree of per-person problem-focus scores, with a filter panel and per-node
 * lists of people that are fetched on demand. loadTree requests the tree, and handleTree stores it
 * as rootOrg, sizes the indent, marks every node visible and hands it to PersonFocusOrgTreeAdapter
 * and the filter fragment. Tapping a node's right area calls loadUsers the first time, which
 * caches that node's people in focusUsers and redraws the node into a grid of
 * PersonFocusUserAdapter rows. Confirming the filter re-runs filterTree on the same rootOrg in
 * place and redraws through treeAdapter, so a tree must be loaded before a filter is confirmed.
 */
package com.tormerex.cloud.module.inspection.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.inspection.PersonFocusOrg;
import com.tormerex.cloud.bean.inspection.PersonFocusUser;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.inspection.activity.InspectionPersonQuestionDetailActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionProblemFocusDetailForPersonActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DebugLog;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.tree.TreeAdapter;
import com.tormerex.cloud.view.tree.TreeNode;
import com.tormerex.cloud.view.tree.TreeNodeView;
import com.tormerex.cloud.view.tree.TreeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InspectionPersonFocusFragment extends BaseFragment implements View.OnClickListener, PersonFocusFilterFragment.FilterListener {

    private TreeView treeView;
    private EmptyView emptyView;
    private String userId;
    private View filterView;
    private TextView filterTextView;
    private String storeId;
    private View cancelView;
    private PersonFocusOrgTreeAdapter treeAdapter;
    private PersonFocusFilterFragment filterFragment;
    private String startDate;
    private String endDate;
    private PersonFocusOrg rootOrg;
    /**
     * Pixel indent per tree level, set in handleTree from the tree's depth and multiplied by each
     * node's depth in updateNodeView.
     */
    private int indentWidth;
    /**
     * People per org Id, filled only by loadUsers; an org whose request returned nothing maps to a
     * one-element list holding null, and a present key is what lets a later tap expand without a
     * new request.
     */
    private Map<String, List<PersonFocusUser>> focusUsers = new HashMap<>();
    /**
     * Read from the arguments, sent as a request parameter, and used when a person row is tapped:
     * 1 opens the problem-focus detail, and any other value opens the question detail.
     */
    private int type;
    /**
     * requested turns true on the first loadTree call and stays true, so refreshIfNeeded loads
     * only once unless reloadPending is set.
     */
    private boolean requested;
    private boolean reloadPending;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching so the fragment framework adds it to the
        // container itself.
        View root = inflater.inflate(R.layout.inspection_fragment_person_focus_tab_layout, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        // Arguments are read without a null check, so the fragment must always be created with a
        // Bundle holding these keys.
        Bundle extras = getArguments();
        type = extras.getInt("type");
        userId = extras.getString("userId");
        storeId = extras.getString("storeId");
        startDate = extras.getString("startDate");
        endDate = extras.getString("endDate");

        treeView = root.findViewById(R.id.treeView);
        emptyView = root.findViewById(R.id.emptyView);
        filterView = root.findViewById(R.id.filterView);
        filterTextView = root.findViewById(R.id.filterTextView);
        cancelView = root.findViewById(R.id.cancelView);
        filterView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // The filter fragment is added and then hidden in a separate transaction, so it exists in
        // the child fragment manager but starts out of view until filterView is tapped.
        filterFragment = new PersonFocusFilterFragment();
        getChildFragmentManager().beginTransaction().add(R.id.frameLayout, filterFragment).commit();
        filterFragment.setFilterListener(this);
        getChildFragmentManager().beginTransaction().hide(filterFragment).commit();
        // Without autoLoad nothing is fetched here, and the host has to call refreshIfNeeded or
        // loadTree later.
        if (extras.getBoolean("autoLoad")) {
            loadTree();
        }
    }

    /**
     * Returns the deepest level below org, counting org as currentDepth; a lone root gives 0 and
     * root→child→grandchild gives 2, and a null org or null Children ends that branch.
     */
    private int maxDepth(PersonFocusOrg org, int currentDepth) {
        int maxDepth = currentDepth;
        if (org != null && org.Children != null) {
            for (int i = 0; i < org.Children.size(); i++) {
                PersonFocusOrg childOrg = org.Children.get(i);
                maxDepth = Math.max(maxDepth, maxDepth(childOrg, currentDepth + 1));
            }
        }
        return maxDepth;
    }

    // Rebuilds FilterChildren; a node is kept if it is selected or has a kept descendant
    private boolean filterTree(PersonFocusOrg org, ArrayList<String> selectIds) {
        // FilterChildren is reused and cleared rather than replaced, so each call fully rebuilds
        // it from Children; null or empty selectIds keeps every node and sets ShowUser on all of
        // them.
        if (org.FilterChildren == null) {
            org.FilterChildren = new ArrayList<>();
        } else {
            org.FilterChildren.clear();
        }
        boolean found = false;
        if (org.Children != null) {
            for (PersonFocusOrg child : org.Children) {
                if (filterTree(child, selectIds)) {
                    org.FilterChildren.add(child);
                    found = true;
                }
            }
        }
        // ShowUser marks only the selected nodes themselves; for tree A→B→C with selectIds {B}, C
        // is dropped, B is kept with ShowUser true, and A is kept only because B was found, with
        // ShowUser false.
        org.ShowUser = selectIds == null || selectIds.size() == 0 || selectIds.contains(org.Id);

        return found || org.ShowUser;
    }

    @Override
    public void onClick(View v) {
        // Showing the filter also shows cancelView, and both ways of closing it (cancelView and
        // onDismiss) hide the two together.
        if (v == filterView) {
            if (!filterFragment.isVisible()) {
                getChildFragmentManager().beginTransaction().show(filterFragment).commit();
                cancelView.setVisibility(View.VISIBLE);
            }
        } else if (v == cancelView) {
            getChildFragmentManager().beginTransaction().hide(filterFragment).commit();
            cancelView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDismiss() {
        getChildFragmentManager().beginTransaction().hide(filterFragment).commit();
        cancelView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onConfirm(ArrayList<String> selectIds) {
        getChildFragmentManager().beginTransaction().hide(filterFragment).commit();
        cancelView.setVisibility(View.INVISIBLE);
        // The filter label's selected state marks an active filter whenever at least one id was
        // chosen.
        filterTextView.setSelected(selectIds.size() > 0);
        // Filtering mutates the loaded tree in place, which relies on rootOrg and treeAdapter
        // already being set; filterView is only made visible in handleTree after a tree arrives.
        filterTree(rootOrg, selectIds);
        treeAdapter.notifyDataSetChanged();
    }

    public void refreshIfNeeded() {
        // treeView is non-null only after onCreateView has run, so the first clause loads once the
        // views exist and no request has been made yet.
        if ((treeView != null && !requested) || reloadPending) {
            loadTree();
        }
    }

    class PersonFocusUserAdapter extends BaseListAdapter {

        /**
         * Holds the org Id this grid was built for; it is passed to the detail screen as storeId.
         */
        public String storeId;

        public PersonFocusUserAdapter(Context context, List<PersonFocusUser> list, String storeId) {
            super(context, list, R.layout.inspection_item_person_focus_user_layout);
            this.storeId = storeId;
        }

        public void bindItem(ViewHolder holder, final PersonFocusUser item, int position) {
            UserHeadView userHeadView = holder.findView(R.id.userHeadView);
            TextView userNameView = holder.findView(R.id.userNameView);
            TextView positionView = holder.findView(R.id.positionView);
            TextView loseRateView = holder.findView(R.id.loseRateView);
            TextView loseScoreView = holder.findView(R.id.loseScoreView);
            View userLayout = holder.findView(R.id.userLayout);
            View emptyTextView = holder.findView(R.id.emptyTextView);

            // A null item is the placeholder loadUsers adds for an empty result, so the row shows
            // the empty text instead of a person.
            if (item == null) {
                userLayout.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
            } else {
                userLayout.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
                userHeadView.setData(item.Id, item.HeadImg, item.Name);
                userNameView.setText(item.Name);
                positionView.setText(item.PositionName);
                // The rate and score labels are built from fixed prefix text joined with the raw
                // numbers from the item.
                loseRateView.setText("扣分率" + item.LoseRate + "%");
                loseScoreView.setText("共扣" + item.LoseScore + "分");
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With type 1 the tapped person's Id becomes userId together with this
                        // grid's org Id; otherwise the screen receives both the fragment's userId
                        // and the person's Id, the same date range under other key names, and the
                        // purple theme.
                        if (type == 1) {
                            DebugLog.print("DEV", "Item=" + JsonUtils.toDebugJson(item));
                            DebugLog.print("DEV", "storeId=" + storeId);
                            Intent intent = new Intent(baseActivity, InspectionProblemFocusDetailForPersonActivity.class);
                            intent.putExtra("userId", item.Id);
                            intent.putExtra("title", item.Name);
                            intent.putExtra("startDate", startDate);
                            intent.putExtra("endDate", endDate);
                            intent.putExtra("storeId", storeId);
                            jumpToActivity(intent);
                        } else {
                            Intent intent = new Intent(baseActivity, InspectionPersonQuestionDetailActivity.class);
                            intent.putExtra("userId", userId);
                            intent.putExtra("userId2", item.Id);
                            intent.putExtra("type",type);
                            intent.putExtra("title", item.Name);
                            intent.putExtra("BeginTime", startDate);
                            intent.putExtra("EndTime", endDate);
                            intent.putExtra("qsc", 1);
                            jumpToActivity(intent, CustomTheme.PURPLE);
                        }
                    }
                });
            }
        }

        @Override
        public void bindData(ViewHolder holder, Object item, int position) {
            bindItem(holder, (PersonFocusUser) item, position);
        }
    }

    public void loadUsers(final PersonFocusOrg org, final TreeNodeView nodeView) {
        // Sends the same session, type, date and user parameters as loadTree, but targets this
        // org's Id instead of storeId, so only that node's people are returned.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("qsc", 1);
        params.put("type", type);
        params.put("BeginTime", startDate);
        params.put("EndTime", endDate);
        params.put("targetUserId", userId);
        params.put("targetTenantId", org.Id);
        HttpUtil.request(baseActivity, "Inspection/GetProblemsFocusByUser", params, new ListResponseHandler<PersonFocusUser>(PersonFocusUser.class, true, true) {
            @Override
            public void onSuccess(List<PersonFocusUser> list) {
                // A single null entry makes the adapter show the empty row
                if (list.size() == 0) {
                    list.add(null);
                }
                // Expand and the cache are set before the node view is refreshed, because
                // updateNodeView reads both when it binds this node.
                org.Expand = true;
                focusUsers.put(org.Id, list);
                nodeView.refreshChildren();
            }

            @Override
            protected void handStart() {
                super.handStart();
                // A blocking dialog spans the request and is closed in handFinish.
                baseActivity.showMyDialog();
            }

            @Override
            protected void handFinish() {
                super.handFinish();
                baseActivity.closeMyDialog();
            }
        });
    }

    private class PersonFocusOrgTreeAdapter extends TreeAdapter {
        private PersonFocusOrg rootOrg;
        /**
         * Indexed by Catgory minus one, so categories 1 to 4 pick an icon and any other value gets
         * none.
         */
        int[] iconResIds = {R.drawable.ic_node_org, R.drawable.ic_node_store, R.drawable.ic_node_department, R.drawable.ic_node_brand};

        public PersonFocusOrgTreeAdapter(PersonFocusOrg rootOrg) {
            this.rootOrg = rootOrg;
        }

        @Override
        public int getNodeLayout(int depth) {
            return R.layout.inspection_item_store_focus_org;
        }

        @Override
        public TreeNode getRootNode(int index) {
            return rootOrg;
        }

        @Override
        public int getRootNodeCount() {
            // The tree has at most one root, and none until a tree is loaded.
            return rootOrg == null ? 0 : 1;
        }

        @Override
        public boolean isExpanded(TreeNode node, int depth, int groupIndex) {
            // Only the single root node starts expanded, and every deeper level starts collapsed.
            return depth == 0 && groupIndex == 0;
        }

        @Override
        public void updateNodeView(final TreeNodeView nodeView, View view, TreeNode node, int depth, int groupIndex, int index) {
            // Only nodes of type 0 are bound, and their data is read as a PersonFocusOrg.
            if (node.getNodeType() == 0) {
                final PersonFocusOrg org = (PersonFocusOrg) node.getNodeData();
                View wrapView = view.findViewById(R.id.wrapView);
                View iconView = view.findViewById(R.id.iconView);
                TextView nameView = view.findViewById(R.id.nameView);
                TextView infoView = view.findViewById(R.id.infoView);
                View rightLayout = view.findViewById(R.id.rightLayout);
                final ImageView arrowView = view.findViewById(R.id.arrowView);
                final GridView gridView = view.findViewById(R.id.gridView);

                // The spacer view sets the indent: with the default 10 dp, a node at depth 3 gets
                // a 30 dp wide spacer.
                wrapView.getLayoutParams().width = depth * indentWidth;
                wrapView.setLayoutParams(wrapView.getLayoutParams());
                final ImageView expandView = view.findViewById(R.id.expandView);
                // The plus or minus icon is shown only when the node has children, but kept
                // INVISIBLE rather than GONE so names stay aligned.
                expandView.setVisibility(node.getChildNodeCount() > 0 ? View.VISIBLE : View.INVISIBLE);
                expandView.setImageResource(nodeView.isExpanded() ? R.drawable.inspection_ic_minus : R.drawable.inspection_ic_plus);
                if (org.Catgory > 0 && org.Catgory <= 4) {
                    iconView.setBackgroundResource(iconResIds[org.Catgory - 1]);
                } else {
                    iconView.setBackgroundDrawable(null);
                }
                nameView.setText(org.Name);
                infoView.setText("扣分率" + org.LoseRate + "%\n\n扣" + org.LoseScore + "分/" + org.Score + "分");

                if (org.ShowUser) {
                    arrowView.setVisibility(View.VISIBLE);
                    arrowView.setSelected(org.Expand);
                    gridView.setLayout(1, 0, 0, 0);
                    gridView.setVisibility(org.Expand ? View.VISIBLE : View.GONE);
                    // The grid's adapter is created once with a copy of whatever is cached for
                    // this org, and later binds only refresh it with the cached list.
                    PersonFocusUserAdapter adapter = (PersonFocusUserAdapter) gridView.getAdapter();
                    if (adapter == null) {
                        List<PersonFocusUser> datas = new ArrayList<>();
                        if (focusUsers.containsKey(org.Id)) {
                            datas.addAll(focusUsers.get(org.Id));
                        }
                        gridView.setAdapter(new PersonFocusUserAdapter(baseActivity, datas, org.Id));
                    } else {
                        adapter.refreshData(focusUsers.get(org.Id));
                    }

                    // The listener is set on every bind so it captures this bind's org, arrowView
                    // and gridView.
                    rightLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (org.Expand) {
                                org.Expand = false;
                                arrowView.setSelected(org.Expand);
                                gridView.setVisibility(View.GONE);
                            } else {
                                // Expanding uses the cached people when present; otherwise
                                // loadUsers fetches them, and it, not this listener, sets Expand
                                // on success.
                                if (focusUsers.containsKey(org.Id)) {
                                    org.Expand = true;
                                    arrowView.setSelected(org.Expand);
                                    gridView.setVisibility(View.VISIBLE);
                                    ((PersonFocusUserAdapter) gridView.getAdapter()).refreshData(focusUsers.get(org.Id));
                                } else {
                                    loadUsers(org, nodeView);
                                }
                            }
                        }
                    });
                } else {
                    // Nodes kept only as ancestors of a filtered selection cannot show people, so
                    // their right area does nothing.
                    arrowView.setVisibility(View.INVISIBLE);
                    rightLayout.setOnClickListener(null);
                }
                // The listener only swaps the plus or minus icon when the tree view changes this
                // node's expanded state.
                nodeView.setExpandListener(new TreeNodeView.OnExpandChangeListener() {
                    @Override
                    public void onExpandChanged(TreeNodeView changedNodeView, boolean expanded) {
                        expandView.setImageResource(expanded ? R.drawable.inspection_ic_minus : R.drawable.inspection_ic_plus);
                    }
                });
            }
        }
    }

    public void loadTree() {
        // Marks the request as made and clears any pending reload before the request starts, and
        // hides a previous empty or error view.
        requested = true;
        reloadPending = false;
        emptyView.setVisibility(View.GONE);
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("qsc", 1);
        params.put("type", type);
        params.put("BeginTime", startDate);
        params.put("EndTime", endDate);
        params.put("targetUserId", userId);
        params.put("targetTenantId", storeId);
        // The response is parsed as a single PersonFocusOrg that is the root of the whole tree.
        HttpUtil.request(baseActivity, "Inspection/GetProblemsFocusByUserTree", params, new ObjectResponseHandler<PersonFocusOrg>(PersonFocusOrg.class, false, false) {

            @Override
            public void onSuccess(PersonFocusOrg rootOrg) {
                handleTree(rootOrg);
            }

            @Override
            protected void handStart() {
                super.handStart();
                baseActivity.showMyDialog();
            }

            @Override
            protected void handFinish() {
                super.handFinish();
                baseActivity.closeMyDialog();
            }

            public void handleTree(PersonFocusOrg rootOrg) {
                // An all-zero id means there is no data
                if (TextUtils.equals("00000000-0000-0000-0000-000000000000", rootOrg.Id)) {
                    emptyView.showEmptyResult();
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    InspectionPersonFocusFragment.this.rootOrg = rootOrg;
                    // The level count is the deepest index plus one; above 10 levels the indent
                    // shrinks so the deepest stays near 100 dp, for example 12 levels give 100 /
                    // 12 = 8 dp by integer division, and 10 or fewer use 10 dp each.
                    int maxDepth = Math.max(maxDepth(rootOrg, 0), 0) + 1;
                    if (maxDepth > 10) {
                        indentWidth = DensityUtil.dp2px(baseActivity, 100 / maxDepth);
                    } else {
                        indentWidth = DensityUtil.dp2px(baseActivity, 10.0F);
                    }
                    // Filtering with no selection first fills FilterChildren and sets ShowUser on
                    // every node before the adapter first draws the tree.
                    filterTree(rootOrg, null);
                    treeAdapter = new PersonFocusOrgTreeAdapter(rootOrg);
                    treeView.setAdapter(treeAdapter);
                    // The filter fragment gets the same tree object, and onConfirm later filters
                    // that same tree.
                    filterFragment.setRootOrg(rootOrg);
                    filterView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // Retryable errors offer a retry button that calls loadTree again, server errors
                // show the server's message, and anything else shows a generic server error.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadTree();
                        }
                    });
                } else if (error.getErrorType() == ErrorType.SERVER_ERROR) {
                    emptyView.showError(0, error.getMessage());
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }
}
