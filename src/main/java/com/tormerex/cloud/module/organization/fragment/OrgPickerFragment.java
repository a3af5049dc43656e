/*
 * Lets the user browse an organisation tree level by level and pick organisations, stores,
 * departments and users, in single- or multi-select mode. setListener must run before the view is
 * created, because initExtras reads the selection settings from the listener's Intent, and
 * initViews, loadNodes and the adapter rely on the listener and both extras. loadNodes fills
 * currentNodes from childrenCache or from the Foundation/GetOrgTree request, and OrgAdapter draws
 * those rows. Each level entered becomes a tab in tabLayout that mirrors tabNodes; selecting a tab
 * trims deeper levels and reloads that level. Selections live in the id lists of userExtra and
 * orgExtra, and buildResult packs them into an Intent.
 */
package com.tormerex.cloud.module.organization.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.OrgResult;
import com.tormerex.cloud.bean.UserEntry;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.bean.organization.UserExtra;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.db.UserDBHelper;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.TintedDrawable;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 组织架构选择界面，可浏览、选择组织和人员
 * */
public class OrgPickerFragment extends BaseFragment implements OnClickListener, OnCheckedChangeListener, OnTabSelectedListener {

    /**
     * Callbacks through which the host decides navigation, adds request parameters, receives
     * single selections and refresh notices, and supplies the Intent the extras are read from.
     */
    public interface PickerListener {
        boolean canNavigate(OrgNode node);
        void fillRequestParams(RequestParams params);
        void onOrgSelected(OrgNode current, OrgNode org);
        void onUserSelected(UserEntry user);
        void onReset();
        Intent getIntent();
    }

    /**
     * Set through setListener; it is dereferenced without a null check in initViews, loadNodes,
     * bindData and onSelectionChanged, so it must be set first.
     */
    private PickerListener listener;

    /**
     * Running path prefix handed to loaded nodes; it starts as "/" and grows by "Id/" for each tab
     * node on the first load, and is replaced by the opened node's path on deeper loads.
     */
    private String path = "/";

    /**
     * Category codes for org rows; category 100 marks a user row, and codes 1 to 4 select an icon
     * in OrgAdapter.
     */
    public static final int ORGTYPE_ORG = 1;
    public static final int ORGTYPE_SHOP = 2;
    public static final int ORGTYPE_DEPART = 3;

    /**
     * Row holding the select-all checkbox, shown only in multi-select mode and when the current
     * rows include a selectable kind.
     */
    private View checkLayout;
    private AppCompatCheckBox checkBox;
    private ListView listView;
    private EmptyView emptyView;
    private OrgAdapter adapter;
    private TabLayout tabLayout;

    /**
     * Start node read from the "startOrg" extra; when null, the first load builds the tab chain
     * from the server's ParentTree instead.
     */
    private OrgNode currentOrg; // 起始节点，可为null

    private UserExtra userExtra;
    private OrgExtra orgExtra;

    /**
     * True until the first network load completes; it switches loadNodes to build the tab chain
     * and the synthetic root tab.
     */
    private boolean isRootLevel = true;

    /**
     * Only changes the request when readHasAllCompany runs before loadNodes sends it.
     */
    private boolean hasAllCompany = false; // 请求参数hasAllCompany

    /**
     * Kept in step with tabLayout: index i in this list is tab i, and the last entry is the level
     * shown.
     */
    private ArrayList<OrgNode> tabNodes = new ArrayList<OrgNode>(); // 各级节点，用于绘制多级导航
    /**
     * Backs the adapter directly, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<OrgNode> currentNodes = new ArrayList<OrgNode>(); // 当前列表显示的节点（组织和用户）

    /**
     * Lets selected organisation ids be turned back into nodes in buildResult, getSelectedOrgs and
     * getSelectedCounts.
     */
    private Map<String, OrgNode> nodeMap = new HashMap<String, OrgNode>(); // 已加载的组织节点ID-Node映射

    /**
     * Each value is the path of the level the user was loaded under, compared against selected org
     * prefixes in getSelectedCounts.
     */
    private HashMap<String, String> userPathMap = new HashMap<String, String>(); // 所有加载到的用户ID-Path映射，查询已选用户的路径

    private HashMap<String, ArrayList<String>> userIdsCache = new HashMap<String, ArrayList<String>>(); // 已加载的各节点下的组织和人员id缓存，nodeId-ids

    /**
     * Going back to a level already opened reads this cache, so no second request is made for it.
     */
    private HashMap<String, ArrayList<OrgNode>> childrenCache = new HashMap<String, ArrayList<OrgNode>>(); // 已加载过的组织子节点缓存，nodeId-subNodes



    @Override
    @Nullable
    public View onCreateView(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState
    ) {
        // initViews loads the first level at once, so setListener must already have been called.
        View view = inflater.inflate(R.layout.organization_fragment_organization_layout, container, false);
        initViews(view);
        return view;
    }

    @SuppressWarnings("unchecked")
    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        // The adapter holds the same list object as currentNodes, so later clear and addAll calls
        // show up after a notify.
        adapter = new OrgAdapter(baseActivity, (List<OrgNode>) currentNodes);
        listView.setAdapter(adapter);
        emptyView = (EmptyView) view.findViewById(R.id.emptyView);
        emptyView.setVisibility(currentNodes != null && currentNodes.size() > 0 ? View.VISIBLE : View.GONE);
        checkLayout = view.findViewById(R.id.checkLayout);
        checkBox = (AppCompatCheckBox)view.findViewById(R.id.checkView);
        adapter.notifyDataSetChanged();
        checkBox.setOnCheckedChangeListener(this);
        checkLayout.setOnClickListener(this);
        tabLayout = (TabLayout)view.findViewById(R.id.tabView);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Shown at first whenever either extra is multi-select; refreshList later narrows this to
        // the rows actually shown.
        checkLayout.setVisibility((orgExtra.isMultiSelect() || userExtra.isMultiSelect()) ? View.VISIBLE: View.GONE);
        onSelectionChanged();
        // A null currentOrg makes the request carry no nodeId, so the server chooses the starting
        // point.
        loadNodes(currentOrg);
    }

    // 从缓存或网络加载节点下的组织和人员
    private void loadNodes(final OrgNode node) {
        // Cleared first so the list is empty while a network load is pending.
        currentNodes.clear();
        emptyView.setVisibility(View.GONE);
        // A cache hit skips the request; the root node is never cached, because a null node always
        // goes to the network.
        if (node != null && childrenCache.containsKey(node.Id)) {
            currentNodes.addAll(childrenCache.get(node.Id));
            refreshList();
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Hidden during loading; refreshList shows it again once rows exist.
            checkLayout.setVisibility(View.GONE);
            RequestParams params = new RequestParams(App.sessionParams);
            if (node != null) {
                params.put("nodeId", node.Id);
            }
            else if (isRootLevel) {
                // Sent only on the first load without a start node; the value comes from the
                // Intent's "rootType" extra and defaults to 0.
                params.putInt("hasGeneralAuthority", listener.getIntent().getIntExtra("rootType", 0));
            }
            params.putBoolean("hasAllCompany", hasAllCompany);
            // The listener can add or override parameters after the fragment's own, just before
            // the request goes out.
            listener.fillRequestParams(params);
            HttpUtil.request(
                baseActivity,
                "Foundation/GetOrgTree",
                params,
                new ObjectResponseHandler(OrgResult.class) {
                    public void handleResult(final OrgResult rsp) {
                        // Built in runInBackground and only copied into currentNodes in
                        // onComplete, so the adapter's list is changed only in the completion
                        // step.
                        final ArrayList<OrgNode> loadedNodes = new ArrayList<OrgNode>();
                        baseActivity.asyOperation(new BaseActivity.OperationCallback() {
                            @Override
                            public void prepare() {
                                showMyDialog();
                            }
                            @Override
                            public void runInBackground() {
                                // Tab paths are chained: with ParentTree [A, B], A gets Path "/",
                                // B gets "/A/", and path ends as "/A/B/", which the current
                                // level's nodes then receive.
                                if (isRootLevel) {
                                    tabNodes.clear();
                                    if (currentOrg == null) {
                                        if (rsp.ParentTree != null && rsp.ParentTree.size() > 0) {
                                            tabNodes.addAll(rsp.ParentTree);
                                        }
                                    }
                                    else {
                                        tabNodes.add(currentOrg);
                                    }
                                    for (OrgNode o: tabNodes) {
                                        o.Path = path;
                                        path += o.Id + "/";
                                    }
                                }
                                else {
                                    // A deeper load appends the opened node to that node's own
                                    // path, so its children get a Path ending in that node's Id.
                                    path = node.Path + node.Id + "/";
                                }
                                loadedNodes.clear();
                                ArrayList<String> ids = new ArrayList<String>();
                                if (rsp.CurrentTree != null) {
                                    // Each org row is registered in nodeMap so addTab, the level
                                    // button and buildResult can look it up by id later.
                                    for (OrgNode o: rsp.CurrentTree) {
                                        o.Path = path;
                                        nodeMap.put(o.Id, o);
                                        loadedNodes.add(o);
                                        ids.add(o.Id);
                                    }
                                }
                                if (rsp.CurrentUsers != null) {
                                    // Users are written to the local database here because
                                    // bindData, buildResult and initExtras read user details back
                                    // by id from there.
                                    UserDBHelper.getInstance().saveUsers(rsp.CurrentUsers);
                                    for (UserEntry user: rsp.CurrentUsers) {
                                        // Hidden users still count in ids and userPathMap; only
                                        // their rows are left out of the list.
                                        ids.add(user.Id);
                                        userPathMap.put(user.Id, path);
                                        if (listener != null && !userExtra.isUserHide(user.Id, user.Type)) { // 隐藏部分帐号
                                            // Users become OrgNode rows with category 100, which
                                            // the adapter turns into the user layout.
                                            loadedNodes.add(new OrgNode(user.Id, user.Name, 100)); // 用户
                                        }
                                    }
                                }
                                // The loaded children are cached under the deepest known level:
                                // the last ParentTree entry, or the start node.
                                if (isRootLevel) {
                                    if (currentOrg == null) {
                                        if (rsp.ParentTree != null && rsp.ParentTree.size() > 0) {
                                            String organizeId = rsp.ParentTree.get(rsp.ParentTree.size() - 1).Id;
                                            childrenCache.put(organizeId, new ArrayList<OrgNode>(loadedNodes));
                                            userIdsCache.put(organizeId, ids);
                                        }
                                    }
                                    else {
                                        childrenCache.put(currentOrg.Id, new ArrayList<OrgNode>(loadedNodes));
                                        userIdsCache.put(currentOrg.Id, ids);
                                    }
                                    // On the root level the list is then replaced by the top tab
                                    // node alone, so the first screen shows only that node.
                                    if (tabNodes.size() > 0) {
                                        loadedNodes.clear();
                                        OrgNode rootNode = tabNodes.get(0);
                                        nodeMap.put(rootNode.Id, rootNode);
                                        loadedNodes.add(rootNode);
                                    }
                                    tabNodes.clear();
                                    // A synthetic first tab with id "0" lists the top node;
                                    // caching that list under "0" lets a later tap on this tab
                                    // come from the cache.
                                    OrgNode orgNode = new OrgNode("0", "组织", -1);
                                    tabNodes.add(orgNode);
                                    childrenCache.put(orgNode.Id, new ArrayList<OrgNode>(loadedNodes));
                                }
                                else {
                                    childrenCache.put(node.Id, new ArrayList<OrgNode>(loadedNodes));
                                    userIdsCache.put(node.Id, ids);
                                }
                            }
                            @Override
                            public void onComplete() {
                                currentNodes.clear();
                                currentNodes.addAll(loadedNodes);
                                if (isRootLevel) {
                                    // The last tab is added selected and has its arrow hidden; the
                                    // others keep the arrow that shows a deeper level follows.
                                    for (int i = 0; i < tabNodes.size(); i++) {
                                        TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.organization_view_tab_layout).setText(tabNodes.get(i).Name);
                                        tabLayout.addTab(tab, i == tabNodes.size() - 1);
                                        ((TextView)tab.getCustomView().findViewById(android.R.id.text1)).setTextColor(tabLayout.getTabTextColors()); // 根据tabLayout确定颜色
                                        tab.getCustomView().findViewById(R.id.arrowView).setVisibility(i == tabNodes.size() - 1 ? View.GONE : View.VISIBLE);
                                    }
                                    // The listener is attached after these tabs are added, so
                                    // adding them does not trigger onTabSelected.
                                    tabLayout.addOnTabSelectedListener(OrgPickerFragment.this);
                                    if (currentNodes != null && currentNodes.size() > 0) {
                                        // Adds the top node as a second selected tab; with the
                                        // listener now attached, onTabSelected loads that node's
                                        // children.
                                        addTab(currentNodes.get(0));
                                    }
                                    // Cleared only here, so a failed first request leaves the next
                                    // attempt on the root-level branch.
                                    isRootLevel = false;
                                }
                                refreshList();
                                closeMyDialog();
                            }
                        });
                    }

                    @Override
                    protected void handFinish() {
                        super.handFinish();
                        closeMyDialog();
                    }

                    @Override
                    protected void handStart() {
                        super.handStart();
                        showMyDialog();
                    }

                    @Override
                    public void onError(ErrorInfo error, String msg) {
                        super.onError(error, msg);
                        // A retryable error offers a retry that repeats the load with the same
                        // node; any other error shows the server error state.
                        if (error.isRetryable()) { // 可重试的错误显示重试入口
                            emptyView.showNetError(true, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadNodes(node);
                                }
                            });
                        }
                        else {
                            emptyView.showServerError();
                        }
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleResult((OrgResult) o);
                    }

                }
            );
        }
    }

    /**
     * 把选择的用户记入最近联系人
     * 
     * @param ids
     */
    private void saveRecentUsers(List<String> ids) {
        // Recent contacts are a string set kept through BaseApplication; a missing set starts
        // empty.
        Set<String> recentIdSet = BaseApplication.getInstance().getStringSet3(true, "recent", null);
        if (recentIdSet == null) {
            recentIdSet = new HashSet<String>();
        }
        // addAll reports whether the set changed, so nothing is written when every id was already
        // recent.
        boolean result = recentIdSet.addAll(ids);
        if (result) {
            BaseApplication.getInstance().putStringSet(true, "recent", recentIdSet);
            UserDBHelper.getInstance().touchUsers(recentIdSet);
        }
    }

    /**
     * Appends the node from nodeMap rather than the row object, so the tab node carries the Path
     * set during loading, then adds a selected tab for it.
     */
    private void addTab(OrgNode node) {
        tabNodes.add(nodeMap.get(node.Id));
        TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.organization_view_tab_layout).setText(node.Name);
        tabLayout.addTab(tab, true);
        ((TextView)tab.getCustomView().findViewById(android.R.id.text1)).setTextColor(tabLayout.getTabTextColors()); // 根据tabLayout确定颜色
        scrollToLastTab();
        emptyView.setVisibility(currentNodes != null && currentNodes.size() > 0 ? View.VISIBLE: View.GONE);
    }

    /**
     * Draws two row kinds from currentNodes, users and organisation levels, and wires their tap,
     * select and drill-down actions.
     */
    private class OrgAdapter extends BaseListAdapter {

        /**
         * Indexed by category minus one: 1 org, 2 store, 3 department, 4 brand.
         */
        int[] iconIds = new int[] {
                R.drawable.ic_node_org, R.drawable.ic_node_store,
                R.drawable.ic_node_department, R.drawable.ic_node_brand };

        public OrgAdapter(Context context, List<OrgNode> items) {
            super(context, items, new ViewTypeProvider<OrgNode>() {
                @Override
                public int getTypeCount() {
                    return 2;
                }

                @Override
                public int getTypeAt(int viewType) {
                    // Type 0 uses the user layout and type 1 the organisation layout, matching
                    // getTypeFor.
                    return viewType == 0 ? R.layout.organization_item_user_layout : R.layout.organization_item_organization_layout;
                }

                @Override
                public int getTypeFor(int position, OrgNode item) {
                    return item.Catgory == 100 ? 0 : 1;
                }
            });
        }

        @SuppressWarnings("deprecation")
        @Override
        public void bindData(ViewHolder holder, Object object, int position) {
            final OrgNode node = (OrgNode) object;
            if (node.Catgory == 100) {
                // A spacer appears above a user row whose previous row is an org, which splits the
                // org block from the user block.
                holder.findView(R.id.topSpace).setVisibility(position > 0 && ((OrgNode) getItem(position - 1)).Catgory != 100 ? View.VISIBLE : View.GONE);
                holder.findView(R.id.line).setVisibility(position != getCount() - 1 ? View.VISIBLE : View.GONE);
                holder.setText2(R.id.nameView, node.Name);
                CheckBox checkItem = (CheckBox) holder.findView(R.id.checkView);
                if (userExtra.isMultiSelect()) {
                    checkItem.setVisibility(View.VISIBLE);
                    checkItem.setChecked(userExtra.getSelectIds().contains(node.Id));
                }
                else {
                    checkItem.setVisibility(View.GONE);
                }
                // User details come from the local database filled during loading; without a
                // record the row keeps only its name and does nothing on tap.
                final UserEntry user = UserDBHelper.getInstance().getUser(node.Id);
                if (user != null) {
                    UserHeadView headView = (UserHeadView)holder.findView(R.id.headView);
                    headView.setUser(user.Id, user.Head, user.Name);
                    holder.setText2(R.id.infoView, user.Position);
                }
                View contentView = holder.findView(R.id.contentLayout);
                contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (user != null) {
                            if (userExtra.isSelectMode()) {
                                if (userExtra.isSingleSelect()) {
                                    if (listener != null) {
                                        listener.onUserSelected(user);
                                    }
                                }
                                else {
                                    // Multi-select toggle: ids in keepIds cannot be unselected,
                                    // and adding is blocked once canSelectMore(1) fails.
                                    boolean check = userExtra.getSelectIds().contains(user.Id);
                                    if (check && userExtra.getKeepIds().contains(user.Id)) {
                                        ToastUtil.show("此联系人不可取消选择");
                                    }
                                    else {
                                        if (check) {
                                            userExtra.getSelectIds().remove(user.Id);
                                            // The select-all listener is detached while its state
                                            // is updated, because onCheckedChanged would otherwise
                                            // select or clear every row.
                                            checkBox.setOnCheckedChangeListener(null);
                                            checkBox.setChecked(isAllSelected());
                                            checkBox.setOnCheckedChangeListener(OrgPickerFragment.this);
                                        }
                                        else if (!canSelectMore(1)) {
                                            return;
                                        }
                                        else {
                                            userExtra.getSelectIds().add(user.Id);
                                        }
                                        onSelectionChanged();
                                    }
                                }
                            }
                            else {
                                // Outside select mode a tap opens a chat with the user, using the
                                // id normalised by UserCache.
                                NIMTool.startChat(baseActivity, UserCache.normalizeId(user.Id));
                            }
                        }
                    }
                });
            }
            else {
                // The divider under an org row is hidden when the next row is a user, since that
                // row draws its own spacer.
                holder.findView(R.id.line).setVisibility(position < getCount() - 1 && ((OrgNode) getItem(position + 1)).Catgory == 100 ? View.GONE : View.VISIBLE);
                holder.setText2(R.id.nameView, node.Name);
                TextView nameView = (TextView) holder.findView(R.id.nameView);
                CheckBox checkItem = (CheckBox) holder.findView(R.id.checkView);
                final TextView levelView = (TextView) holder.findView(R.id.levelView);
                View contentView = holder.findView(R.id.contentLayout);
                Drawable icon;
                // Categories outside 1 to iconIds.length, including the user code 100, get no
                // icon.
                if (node.Catgory > 0 && node.Catgory <= iconIds.length) {
                    icon = getResources().getDrawable(iconIds[node.Catgory - 1]);
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                }
                else {
                    icon = null; // 未知类型不显示图标
                }
                nameView.setCompoundDrawables(icon, null, null, null);

                levelView.setVisibility(View.VISIBLE);
                // The arrow drawable is created once per recycled view and reused when its slot is
                // already filled.
                TintedDrawable rightIcon = (TintedDrawable)levelView.getCompoundDrawables()[0];
                if (rightIcon == null) {
                    rightIcon = new TintedDrawable(context, R.drawable.organization_ic_next_level);
                    rightIcon.setBounds(0, 0, rightIcon.getIntrinsicWidth(), rightIcon.getIntrinsicHeight());
                    rightIcon.setTintColor(getResources().getColor(baseActivity.getCustomTheme().getColorId()));
                    levelView.setCompoundDrawables(rightIcon, null, null, null);
                }
                if (listener.canNavigate(node)) { // 是否允许进入该节点
                    // A multi-selected organisation cannot be entered: its arrow is dimmed and its
                    // click listener removed.
                    if (orgExtra.isMultiSelect() && orgExtra.getSelectIds().contains(node.Id)) { // 多选时已选中的节点不允许进入子节点
                        levelView.setAlpha(0.5F);
                        levelView.setOnClickListener(null);
                    }
                    else {
                        levelView.setAlpha(1F);
                        levelView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Entering a level adds a selected tab; onTabSelected then loads
                                // the node's children.
                                tabNodes.add(nodeMap.get(node.Id));
                                TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.organization_view_tab_layout).setText(node.Name);
                                tabLayout.addTab(tab, true);
                                ((TextView)tab.getCustomView().findViewById(android.R.id.text1)).setTextColor(tabLayout.getTabTextColors()); // 根据tabLayout确定颜色
                                scrollToLastTab();
                            }
                        });
                    }
                    levelView.setVisibility(View.VISIBLE);
                }
                else {
                    levelView.setVisibility(View.INVISIBLE);
                }
                // Cleared first so a recycled row never keeps a click action from another node
                // when this category is not selectable.
                contentView.setOnClickListener(null);
                if (orgExtra.isMultiSelect()) {
                    checkItem.setVisibility(View.VISIBLE);
                    checkItem.setChecked(orgExtra.getSelectIds().contains(node.Id));
                }
                else {
                    checkItem.setVisibility(View.GONE);
                }
                // A row is selectable only when its category is org, store or department and the
                // matching OrgExtra flag allows it.
                if (
                    (node.Catgory == ORGTYPE_ORG && orgExtra.isOrgEnable()) ||
                    (node.Catgory == ORGTYPE_SHOP && orgExtra.isStoreEnable()) ||
                    (node.Catgory == ORGTYPE_DEPART && orgExtra.isDepartEnable())
                ) {
                    contentView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (orgExtra.isSelectMode()) {
                                if (orgExtra.isSingleSelect()) {
                                    // Single select passes the level being shown along with the
                                    // picked node.
                                    listener.onOrgSelected(getCurrentNode(), node); // 单选组织回调
                                }
                                else {
                                    boolean check = orgExtra.getSelectIds().contains(node.Id);
                                    if (check && orgExtra.getKeepIds().contains(node.Id)) {
                                        ToastUtil.show(node.Catgory == ORGTYPE_SHOP ? "此门店不可取消选择" : "此组织不可取消选择");
                                    }
                                    else {
                                        // Unselecting one org always makes the page not fully
                                        // selected, so the checkbox is set false without counting.
                                        if (check) {
                                            orgExtra.getSelectIds().remove(node.Id);
                                            checkBox.setOnCheckedChangeListener(null);
                                            checkBox.setChecked(false);
                                        }
                                        else {
                                            orgExtra.getSelectIds().add(node.Id);
                                            checkBox.setOnCheckedChangeListener(null);
                                            checkBox.setChecked(isAllSelected());
                                        }
                                        checkBox.setOnCheckedChangeListener(OrgPickerFragment.this);
                                        onSelectionChanged();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // 无数据时隐藏列表
            listView.setVisibility(getCount() > 0 ? View.VISIBLE: View.INVISIBLE);
        }
    }

    /**
     * Reads the selection settings from the listener's Intent, so it needs the listener, and
     * replaces missing extras with defaults.
     */
    private void initExtras() {
        userExtra = (UserExtra) listener.getIntent().getSerializableExtra("userExtra");
        orgExtra = (OrgExtra) listener.getIntent().getSerializableExtra("orgExtra");
        currentOrg = (OrgNode) listener.getIntent().getSerializableExtra("startOrg");
        // 保证UserExtra和OrgExtra不为空
        if (userExtra == null) {
            userExtra = UserExtra.newDefaultExtra(false, false, false, null);
        }
        if (orgExtra == null) {
            orgExtra = OrgExtra.newDefaultExtra();
        }
        if (orgExtra.isMultiSelect()) {
            // In multi-select mode the org selection is rebuilt from the "selectOrgs" nodes, whose
            // entries are also put in nodeMap so they can be resolved by id.
            orgExtra.getSelectIds().clear(); // 以传入的selectOrgs重建已选组织
            List<OrgNode> list = (List<OrgNode>) listener.getIntent().getSerializableExtra("selectOrgs");
            if (list != null) {
                for (OrgNode node: list) {
                    nodeMap.put(node.Id, node); // 保存节点以便按ID查找
                    orgExtra.getSelectIds().add(node.Id);
                }
            }
        }
        // Preselected user ids with no record in the local database are dropped, so buildResult
        // and bindData find each kept id there.
        if (userExtra.isMultiSelect() && userExtra.getSelectIds().size() > 0) {
            for (Iterator<String> iterator = userExtra.getSelectIds().iterator(); iterator.hasNext(); ) {
                String userId = iterator.next();
                UserEntry user = UserDBHelper.getInstance().getUser(userId);
                if (user == null) {
                    iterator.remove();
                    LogManager.debug("OrganizationActivity:miss user " + userId);
                }
            }
        }
    }

    /**
     * True only when the page has at least one row of a multi-select kind and every such row is
     * selected; rows of other kinds are ignored.
     */
    private boolean isAllSelected() {
        if (currentNodes.size() > 0) {
            int count = 0;
            for (OrgNode node: currentNodes) {
                if (node.Catgory == 100) {
                    if (userExtra.isMultiSelect())  {
                        count++;
                        if (!userExtra.getSelectIds().contains(node.Id)) {
                            return false;
                        }
                    }
                }
                else {
                    if (orgExtra.isMultiSelect()) {
                        count++;
                        if (!orgExtra.getSelectIds().contains(node.Id)) {
                            return false;
                        }
                    }
                }
            }
            // With a single-select user extra and only user rows on the page, count stays 0 and
            // the result is false.
            return count > 0 ? true : false;
        }
        return false;
    }

    /**
     * Number of user rows on the page that a select-all would newly add.
     */
    private int countUnselectedUsers() {
        int count = 0;
        for (OrgNode node: currentNodes) {
            if (node.Catgory == 100 && !userExtra.getSelectIds().contains(node.Id)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Shows the empty state or the rows, decides whether select-all fits the page, and syncs its
     * checkbox without firing it.
     */
    private void refreshList() {
        adapter.notifyDataSetChanged();
        if (currentNodes.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.showEmptyResult();
        }
        else {
            emptyView.setVisibility(View.GONE);
            boolean show = false;
            // When both kinds are multi-select, any rows at all warrant select-all; otherwise the
            // page needs at least one row of the multi-select kind.
            if (userExtra.isMultiSelect() && orgExtra.isMultiSelect()) {
                show = currentNodes.size() > 0;
            }
            else if (userExtra.isMultiSelect()) {
                for (OrgNode node : currentNodes) {
                    if (node.Catgory == 100) {
                        show = true;
                        break;
                    }
                }
            }
            else if (orgExtra.isMultiSelect()) {
                for (OrgNode node : currentNodes) {
                    if (node.Catgory != 100) {
                        show = true;
                        break;
                    }
                }
            }
            checkLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(isAllSelected());
                checkBox.setOnCheckedChangeListener(this);
            }
        }
        if (tabNodes.size() > 0) {
            tabLayout.setVisibility(View.VISIBLE);
            scrollToLastTab();
        }
        else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the rows and then tells the listener to reset, after any change to the selected ids.
     */
    private void onSelectionChanged() {
        adapter.notifyDataSetChanged();
        listener.onReset();
    }

    private void scrollToLastTab() {
        // Posted so the scroll runs after the new tab is laid out, where getTabCount already
        // includes it.
        post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setScrollPosition(tabLayout.getTabCount() - 1, 0, true); // Tab超出时自动滚动Tab位置
            }
        });
    }

    /**
     * Returns null after a toast when fewer users than the minimum are selected; otherwise fills
     * the given Intent, or a new one, with the selection.
     */
    public Intent buildResult(Intent data) {
        if (userExtra.getSelectIds().size() < userExtra.getMinSelectCount()) {
            ToastUtil.show("请至少选择" + userExtra.getMinSelectCount() + "个人");
            return null;
        }
        ArrayList<UserEntry> list = new ArrayList<UserEntry>();
        // Selected ids without a database record are left out of selectUsers but stay in
        // selectIds.
        for (String uid: userExtra.getSelectIds()) {
            UserEntry user = UserDBHelper.getInstance().getUser(uid);
            if (user != null) {
                list.add(user);
            }
        }
        if (userExtra.getSelectIds().size() > 0) {
            saveRecentUsers(userExtra.getSelectIds());
        }
        if (data == null) {
            data = new Intent();
        }
        data.putExtra("selectIds", userExtra.getSelectIds());
        data.putExtra("selectUsers", list);
        // Only the topmost picks are returned: each selected org below store level is tested
        // against the "Path+Id/" prefixes of orgs kept before it in the sorted order.
        if (orgExtra.isMultiSelect()) {
            List<String> paths = new ArrayList<String>();
            ArrayList<OrgNode> nodes = new ArrayList<OrgNode>();
            ArrayList<OrgNode> list2 = new ArrayList<OrgNode>();
            for (String oid: orgExtra.getSelectIds()) {
                OrgNode org = nodeMap.get(oid);
                if (org.Catgory <= ORGTYPE_DEPART) { // selectOrgs数据仅包括普通组织和店、部
                    nodes.add(org);
                }
            }
            Collections.sort(nodes);
            for (OrgNode org: nodes) {
                boolean find = false;
                if (org.Path != null) {
                    for (String p: paths) {
                        // With A kept at Path "/", the prefix "/A/" is stored, so a later B at
                        // Path "/A/" is covered and dropped; a node without a Path is always kept.
                        if (org.Path.startsWith(p)) {
                            find = true;
                            break;
                        }
                    }
                }
                if (!find) {
                    list2.add(org);
                    paths.add(org.Path + org.Id + "/");
                }
            }
            data.putExtra("selectOrgs", list2);
        }
        return data;
    }

    public OrgNode getCurrentNode() {
        // Needs at least one tab node; the last one is the level being shown.
        return tabNodes.get(tabNodes.size() - 1);
    }

    /**
     * Must run before the first load for the flag to reach the request.
     */
    public void readHasAllCompany(BaseActivity activity) {
        Intent intent = activity.getIntent();
        hasAllCompany = intent.getBooleanExtra("hasAllCompany", false);
    }

    /**
     * Calls initExtras at once, so this must run before the view is created.
     */
    public void setListener(PickerListener listener) {
        this.listener = listener;
        initExtras();
    }

    /**
     * Saves one user as a recent contact without touching the selection.
     */
    public void addSelectedUser(String userId) {
        List<String> list = new ArrayList<String>();
        list.add(userId);
        saveRecentUsers(list);
    }

    /**
     * Checks whether diff more users fit under the maximum, with a toast when they do not; with
     * max 10 and 8 selected, diff 3 fails since 2 is less than 3.
     */
    public boolean canSelectMore(int diff) {
        boolean canMore = true;
        if (userExtra.hasMaxSelectCount() && (userExtra.getMaxSelectCount() - userExtra.getSelectIds().size() < diff)) {
            canMore = false;
        }
        if (!canMore) {
            ToastUtil.show("最大选择人数为" + userExtra.getMaxSelectCount() + "人");
        }
        return canMore;
    }

    public void removeSelectId(String userId) {
        userExtra.getSelectIds().remove(userId);
    }

    /**
     * Returns true and selects the parent tab while more than one level is open, letting
     * onTabSelected trim the deeper tabs; false lets the host handle back.
     */
    public boolean onBackPressed() {
        if (tabNodes.size() > 1) {
            tabLayout.getTabAt(tabNodes.size() - 2).select(); // 选中上级Tab
            return true;
        }
        return false;
    }

    public OrgExtra getOrgExtra() {
        return orgExtra;
    }

    public UserExtra getUserExtra() {
        return userExtra;
    }

    public int getSelectedUserCount() {
        return userExtra.getSelectIds().size();
    }

    public int getSelectedOrgCount() {
        return orgExtra.getSelectIds().size();
    }

    /**
     * Returns the live list, so changes made by the caller change the selection.
     */
    public List<String> getSelectIds() {
        return userExtra.getSelectIds();
    }

    public HashMap<String, String> getUserPathMap() {
        return userPathMap;
    }

    public HashMap<String, ArrayList<String>> getUserIdsMap() {
        return userIdsCache;
    }

    /**
     * Resolves each selected org id through nodeMap, in the order the ids are kept.
     */
    public ArrayList<OrgNode> getSelectedOrgs() {
        ArrayList<String> ids = orgExtra.getSelectIds();
        ArrayList<OrgNode> list = new ArrayList<OrgNode>();
        for (String id: ids) {
            list.add(nodeMap.get(id));
        }
        return list;
    }

    /**
     * Counts distinct picks as [org, store, department, user], using the same sort and prefix rule
     * as buildResult so nodes under a counted org are skipped.
     */
    public int[] getSelectedCounts() {
        int[] counts = new int[]{0, 0, 0 ,0}; // org, shop, depart, user
        List<String> paths = new ArrayList<String>();
        List<OrgNode> nodes = new ArrayList<OrgNode>();
        for (String oid: orgExtra.getSelectIds()) {
            OrgNode org = nodeMap.get(oid);
            if (org.Catgory <= ORGTYPE_DEPART) { // selectOrgs数据仅包括普通组织和店、部
                nodes.add(org);
            }
        }
        Collections.sort(nodes);
        for (OrgNode org: nodes) {
            boolean find = false;
            if (org.Path != null) {
                for (String p: paths) {
                    if (org.Path.startsWith(p)) {
                        find = true;
                        break;
                    }
                }
            }
            if (!find) {
                // The category picks the slot: 1 goes to index 0, 2 to 1, 3 to 2.
                counts[org.Catgory - 1]++;
                paths.add(org.Path + org.Id + "/");
            }
        }
        // A user is counted unless its recorded path falls under a counted org; users with no
        // recorded path are always counted.
        for (String uid: userExtra.getSelectIds()) {
            boolean find = false;
            if (userPathMap.containsKey(uid)) {
                for (String p: paths) {
                    if (userPathMap.get(uid).startsWith(p)) {
                        find = true;
                        break;
                    }
                }
            }
            if (!find) {
                counts[3]++;
            }
        }
        return counts;
    }

    public boolean isSelectMode() {
        return userExtra.isSelectMode() || orgExtra.isSelectMode();
    }

    public boolean isMultiSelect() {
        return userExtra.isMultiSelect() || orgExtra.isMultiSelect();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public ArrayList<OrgNode> getTabNodes() {
        return tabNodes;
    }

    @Override
    public void onClick(View v) {
        if (v == checkLayout) {
            // A tap on the row flips the checkbox, which runs onCheckedChanged through the
            // listener.
            checkBox.setChecked(!checkBox.isChecked()); // 修改checkBox状态并触发onCheckedChanged
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the users not yet selected add to the count: with max 5, 3 selected and 4
        // unselected rows, 2 is less than 4, so the box is reset.
        if (isChecked && !canSelectMore(countUnselectedUsers())) { // 实际受影响的用户数量为新增选中的数量
            // 超过最大人数，不修改选择
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(false);
            checkBox.setOnCheckedChangeListener(this);
            return;
        }
        // Applies to every row of a multi-select kind on this page; rows of a single-select kind
        // are left alone.
        for (OrgNode node: currentNodes) {
            if (node.Catgory == 100) {
                if (userExtra.isMultiSelect())  {
                    if (isChecked) {
                        if (!userExtra.getSelectIds().contains(node.Id)) {
                            userExtra.getSelectIds().add(node.Id);
                        }
                    }
                    else {
                        userExtra.getSelectIds().remove(node.Id);
                    }
                }
            }
            else {
                if (orgExtra.isMultiSelect()) {
                    if (isChecked) {
                        if (!orgExtra.getSelectIds().contains(node.Id)) {
                            orgExtra.getSelectIds().add(node.Id);
                        }
                    }
                    else {
                        orgExtra.getSelectIds().remove(node.Id);
                    }
                }
            }
        }
        onSelectionChanged();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Drops the tabs and nodes after the chosen one, so tabNodes and tabLayout keep the same
        // length, then loads the chosen level.
        while (tabNodes.size() > tab.getPosition() + 1) {
            tabNodes.remove(tabNodes.size() - 1); // 删除位置为[tab.position+1, size)，即size-1开始
            tabLayout.removeTabAt(tabLayout.getTabCount() - 1); // 删除tab
        }
        tab.getCustomView().findViewById(R.id.arrowView).setVisibility(View.GONE);
        loadNodes(tabNodes.get(tabNodes.size() - 1));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // A tab that loses selection shows the arrow again, since a deeper level follows it.
        tab.getCustomView().findViewById(R.id.arrowView).setVisibility(View.VISIBLE);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

}
