/*
 * Loads a tree of rectify statistics from the server for one date range, tenant, user and type,
 * and shows it as an indented tree whose top node starts expanded. Loading starts from
 * onCreateView when the autoLoad argument is set, or later through loadDataIfNeeded, which the
 * requested flag stops from starting a second time. When a non-empty result arrives, the tree
 * depth sets the indent width, a RectifyTreeAdapter is built around the root, and the listener
 * receives the root's Count. Store nodes open a per-store analysis screen with the same dates,
 * user and type.
 */
package com.tormerex.cloud.module.inspection.fragment;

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
import com.tormerex.cloud.bean.inspection.RectifyNode;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.inspection.activity.InspectionRectifyAnalysisStoreActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.tree.TreeAdapter;
import com.tormerex.cloud.view.tree.TreeNode;
import com.tormerex.cloud.view.tree.TreeNodeView;
import com.tormerex.cloud.view.tree.TreeView;

public class RectifyTreeFragment extends BaseFragment {

    private TreeView treeView;
    private EmptyView emptyView;
    private RectifyTreeAdapter adapter;
    /**
     * Read from the "type" argument and passed both to the request and to the store screen.
     */
    private int type;
    /**
     * Optional; notified with the root Count after each successful non-empty load.
     */
    private OnCountChangeListener listener;
    /**
     * Pixels of indent per tree level, set from the tree depth before the adapter is built.
     */
    private int indentWidth;
    private String targetUserId;
    private String targetTenantId;
    private String startDate;
    private String endDate;
    /**
     * Set at the start of every load, whether it succeeds or not. Only loadDataIfNeeded reads it,
     * so a failed load is retried through the error view's button.
     */
    private boolean requested;

    /**
     * Returns the greatest depth reached below node, counting node itself as depth. A root with
     * one child that itself has one child gives 2 when called with 0. A null node or null Children
     * returns depth unchanged.
     */
    private int computeDepth(RectifyNode node, int depth) {
        int maxDepth = depth;
        if (node != null && node.Children != null) {
            for (int i = 0; i < node.Children.size(); i++) {
                maxDepth = Math.max(maxDepth, computeDepth(node.Children.get(i), depth + 1));
            }
        }
        return maxDepth;
    }

    private void loadData() {
        // Set before the request is sent, so loadDataIfNeeded will not start a second request
        // while this one is in flight.
        requested = true;
        emptyView.setVisibility(View.GONE);
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("beginTime", startDate);
        params.put("endTime", endDate);
        params.put("qsc", "1");
        params.put("targetTenantId", targetTenantId);
        params.put("targetUserId", targetUserId);
        params.putInt("type", type);
        HttpUtil.request(baseActivity, "Inspection/GetNewAnalysisDetail", params,
                new ObjectResponseHandler(RectifyNode.class) {
                    public void onNodeLoaded(RectifyNode rootNode) {
                        if (TextUtils.equals("00000000-0000-0000-0000-000000000000", rootNode.Id)) {
                            //数据为Empty
                            emptyView.showEmptyResult();
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            // The level count is the deepest depth + 1. Up to 10 levels use 10 dp
                            // per level. Deeper trees use 100 / levels dp with integer division;
                            // for example, 12 levels give 8 dp, so the deepest indent is 88 dp and
                            // stays under 100 dp.
                            int maxDepth = Math.max(computeDepth(rootNode, 0), 0) + 1;
                            if (maxDepth > 10) {
                                indentWidth = DensityUtil.dpToPx(baseActivity, 100 / maxDepth);
                            } else {
                                indentWidth = DensityUtil.dpToPx(baseActivity, 10f);
                            }
                            // A new adapter on each load replaces any tree shown before.
                            adapter = new RectifyTreeAdapter(rootNode);
                            treeView.setAdapter(adapter);
                            if (listener != null) {
                                listener.onCountChanged(rootNode.Count);
                            }
                        }
                    }

                    // Closes the progress dialog that handStart opened, so it is shown only while
                    // the request runs.
                    @Override
                    protected void handFinish() {
                        super.handFinish();
                        baseActivity.closeMyDialog();
                    }

                    @Override
                    protected void handStart() {
                        super.handStart();
                        baseActivity.showMyDialog();
                    }

                    @Override
                    public void onError(ErrorInfo info, String errorMsg) {
                        super.onError(info, errorMsg);
                        // Retryable errors show a retry button that calls loadData again.
                        // SERVER_ERROR shows the error's own message, and any other type shows the
                        // generic server error view.
                        if (info.isRetryable()) {
                            emptyView.showNetError(true, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadData();
                                }
                            });
                        } else {
                            if (info.getErrorType() == ErrorType.SERVER_ERROR) {
                                emptyView.showError(0, info.getMessage());
                            } else {
                                emptyView.showServerError();
                            }
                        }
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        onNodeLoaded((RectifyNode) obj);
                    }
                });
    }

    /**
     * Does nothing once a load has started, even if that load failed.
     */
    public void loadDataIfNeeded() {
        if (!requested) {
            loadData();
        }
    }

    public void setListener(OnCountChangeListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // type and autoLoad come from this fragment's arguments, and the query values come from
        // the host activity's intent.
        type = getArguments().getInt("type");
        Intent intent = baseActivity.getIntent();
        targetUserId = intent.getStringExtra("targetUserId");
        targetTenantId = intent.getStringExtra("targetTenantId");
        startDate = intent.getStringExtra("startDate");
        endDate = intent.getStringExtra("endDate");
        View view = inflater.inflate(R.layout.inspection_fragment_rectify_layout, container, false);
        treeView = (TreeView) view.findViewById(R.id.treeView);
        emptyView = (EmptyView) view.findViewById(R.id.emptyView);
        // Without autoLoad, nothing is requested until loadDataIfNeeded is called.
        if (getArguments().getBoolean("autoLoad")) {
            loadData();
        }
        return view;
    }

    /**
     * Receives the root node's Count each time a non-empty tree loads.
     */
    public interface OnCountChangeListener {

        void onCountChanged(int count);
    }

    private class RectifyTreeAdapter extends TreeAdapter {
        private RectifyNode rootNode;

        /**
         * Indexed by Catgory - 1, so categories 1 to 4 pick these entries in order.
         */
        int[] iconResIds = new int[]{
                R.drawable.ic_node_org,
                R.drawable.ic_node_store,
                R.drawable.ic_node_department,
                R.drawable.ic_node_brand
        };

        public RectifyTreeAdapter(RectifyNode rootNode) {
            this.rootNode = rootNode;
        }

        @Override
        public int getNodeLayout(int i) {
            return R.layout.inspection_item_rectify_org_layout;
        }

        @Override
        public TreeNode getRootNode(int i) {
            return rootNode;
        }

        @Override
        public int getRootNodeCount() {
            // The adapter shows at most one root.
            return rootNode == null ? 0 : 1;
        }

        @Override
        public boolean isExpanded(TreeNode treeNode, int depth, int index) {
            // Only the root starts expanded; every deeper node starts collapsed.
            return depth == 0 && index == 0;
        }

        @Override
        public void updateNodeView(TreeNodeView treeNodeView, View nodeView, TreeNode treeNode, final int depth,
                                   int index, int total) {
            // Only node type 0 is filled in; rows of any other type are left as inflated.
            if (treeNode.getNodeType() == 0) {
                View wrapView = nodeView.findViewById(R.id.wrapView);
                // A spacer as wide as depth times indentWidth indents the row, and setLayoutParams
                // is called again so the changed width takes effect.
                wrapView.getLayoutParams().width = depth * indentWidth;
                wrapView.setLayoutParams(wrapView.getLayoutParams());
                final RectifyNode data = (RectifyNode) treeNode.getNodeData();
                final ImageView expandView = (ImageView) nodeView.findViewById(R.id.expandView);
                // INVISIBLE keeps the toggle's space on leaf rows, so their names line up with
                // their siblings.
                expandView.setVisibility(treeNode.getChildNodeCount() > 0 ? View.VISIBLE : View.INVISIBLE);
                expandView.setImageResource(treeNodeView.isExpanded() ? R.drawable.inspection_ic_minus : R.drawable.inspection_ic_plus);
                View iconView = nodeView.findViewById(R.id.iconView);
                TextView nameView = (TextView) nodeView.findViewById(R.id.nameView);
                //按节点类别显示图标
                if (data.Catgory > 0 && data.Catgory <= 4) {
                    // The bounds check above keeps Catgory - 1 inside the array, and categories
                    // outside 1 to 4 get no icon.
                    iconView.setBackgroundResource(iconResIds[data.Catgory - 1]);
                } else {
                    iconView.setBackgroundDrawable(null);
                }
                nameView.setText(data.Name);
                TextView countView = ((TextView) nodeView.findViewById(R.id.countView));
                countView.setText("共" + data.Count + "次");
                ImageView arrowView = (ImageView) nodeView.findViewById(R.id.arrowView);
                //是门店
                arrowView.setVisibility(data.Catgory == 2 ? View.VISIBLE : View.GONE);
                View rightLayout = nodeView.findViewById(R.id.rightLayout);
                // Category 2 rows open the store analysis, passing the node's Id as targetTenantId
                // and its Name as storeName, along with this fragment's dates, user and type.
                if (data.Catgory == 2) {
                    rightLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 点击门店进入查看门店的整改点统计
                            Intent intent = new Intent(baseActivity, InspectionRectifyAnalysisStoreActivity.class);
                            intent.putExtra("startDate", startDate);
                            intent.putExtra("endDate", endDate);
                            intent.putExtra("targetTenantId", data.Id);
                            intent.putExtra("targetUserId", targetUserId);
                            intent.putExtra("storeName", data.Name);
                            intent.putExtra("type", type);
                            jumpToActivity(intent);
                        }
                    });
                } else {
                    // setOnClickListener(null) does not reset clickability, so setClickable(false)
                    // is what stops the row from reacting to taps.
                    rightLayout.setOnClickListener(null);
                    rightLayout.setClickable(false);
                }
                // Keeps the plus/minus icon in step when this node is later expanded or collapsed.
                treeNodeView.setExpandListener(new TreeNodeView.OnExpandChangeListener() {
                    @Override
                    public void onExpandChanged(TreeNodeView treeNodeView, boolean isExpand) {
                        expandView.setImageResource(isExpand ? R.drawable.inspection_ic_minus : R.drawable.inspection_ic_plus);
                    }
                });

            }
        }
    }
}
