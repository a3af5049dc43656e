/*
 * Builds a three-panel filter sheet for organizations, positions and salary items, and reports the
 * choice to a FilterListener. Each panel is filled from its own server request. initView wires the
 * views, shows the organization panel and starts the requests. Each response handler either builds
 * that panel's adapter and search filter, or marks the load failed so the matching EmptyView
 * offers a retry. Organizations are browsed as a tree: orgStack and the TabLayout form a
 * breadcrumb, showOrgNodes refills the shared currentOrgs list, and OrgAdapter edits
 * selectedOrgIds. Positions and salary items share FilterAdapter and the salaryMap lookup, and the
 * OK button resolves every selected id into objects for onConfirm.
 */
package com.tormerex.cloud.module.personnel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.inspection.PersonFocusOrg;
import com.tormerex.cloud.bean.personnel.SalaryFilterItem;
import com.tormerex.cloud.filter.ListFilter;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalaryFilterFragment extends BaseFragment implements View.OnClickListener, TabLayout.OnTabSelectedListener {
    /**
     * Callbacks for the host. onConfirm gets resolved objects when OK is tapped.
     * onSelectionChanged gets the id lists after each position or salary tick. onDismiss fires on
     * a tap on the sheet outside its controls.
     */
    public interface FilterListener {
        void onConfirm(ArrayList<OrgNode> organizations, ArrayList<SalaryFilterItem> positions, ArrayList<SalaryFilterItem> items);
        void onSelectionChanged(ArrayList<String> organizationIds, ArrayList<String> positionIds, ArrayList<String> itemIds);
        void onDismiss();
    }
    /**
     * May stay null; each call site checks it before use.
     */
    private FilterListener listener;
    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * When true, salaryAdapter is never built, so onConfirm always receives an empty salary list.
     */
    private boolean hideSalary;//隐藏薪资项标签并不加载薪资项

    /**
     * Every org node by Id, filled by registerNode over the whole tree; onConfirm resolves
     * selected ids through it.
     */
    private Map<String, OrgNode> orgMap = new HashMap<>();
    /**
     * Positions and salary items share this map by Id, so an Id present in both responses keeps
     * whichever was stored last.
     */
    private Map<String, SalaryFilterItem> salaryMap = new HashMap<>();
    /**
     * Ids ticked in the tree. A ticked node stands for its whole subtree, since ticking it removes
     * its descendants. Shared by OrgAdapter and the listener callbacks, and edited in place.
     */
    private ArrayList<String> selectedOrgIds = new ArrayList<>();
    private OrgNode rootNode;
    /**
     * Ids of the level now shown, used by the "全部" row to test or tick the whole level at once.
     */
    private ArrayList<String> currentChildIds = new ArrayList<>();
    /**
     * Breadcrumb path from the synthetic root to the level shown; entry i matches tab i in
     * tabLayout.
     */
    private ArrayList<OrgNode> orgStack = new ArrayList<>();
    /**
     * Rows for the level shown, with a null at index 0 for the "全部" row; the same list object is
     * given to organizationAdapter and orgFilter.
     */
    private ArrayList<OrgNode> currentOrgs = new ArrayList<>();
    /**
     * Requests the organization tree. On success it builds the synthetic root, the first tab and
     * the node index. On failure it leaves orgLoadFailed set, so showOrgPanel shows the error view
     * instead of the list.
     */
    private void loadOrgTree() {
        final RequestParams params = new RequestParams(App.sessionParams);
        params.put("hasTenantsWithDep", "2");
        // 获取组织机构树
        params.putBoolean("hasUpperLevel", false);
        HttpUtil.request(baseActivity, "Foundation/GetOrganizationTreeByCompanyId", params, new ListResponseHandler<OrgNode>(OrgNode.class, false, false) {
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
                // Retryable errors get a retry button that reruns this request; other errors get a
                // plain server error view.
                if (error.isRetryable()) {
                    orgEmptyView.showNetError(true, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadOrgTree();
                        }
                    });
                } else {
                    orgEmptyView.showServerError();
                }
                // The error view is only revealed here if the org panel is on screen; otherwise
                // showOrgPanel reveals it later from orgLoadFailed.
                if (currentPanel == 0) {
                    orgEmptyView.setVisibility(View.VISIBLE);
                }
                orgLoadFailed = true;
            }

            @Override
            public void onSuccess(List<OrgNode> t) {
                // The server's top-level nodes become children of a synthetic root with no Id. The
                // root serves only as the first breadcrumb and is never shown as a row.
                rootNode = new OrgNode(null, "组织", 1);
                rootNode.Children = t;
                // The "nodeIds" passed in the arguments are the choice; the top level is ticked only
                // when none is passed (the summary's own filter).
                if (selectedOrgIds.isEmpty()) {
                    for (OrgNode node : t) {
                        selectedOrgIds.add(node.Id);
                    }
                }
                // The root must be on orgStack before addTab selects its tab, because
                // onTabSelected trims the stack to the tab position and then shows the stack's
                // last node.
                orgStack.add(rootNode);
                TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.organization_view_tab_layout)
                        .setText(orgStack.get(0).Name);
                tabLayout.addTab(tab, true);
                ((TextView) tab.getCustomView().findViewById(android.R.id.text1)).setTextColor(tabLayout.getTabTextColors());
                // Hidden while this tab is the selected last entry; onTabUnselected shows it again
                // once a deeper tab is added.
                tab.getCustomView().findViewById(R.id.arrowView).setVisibility(View.GONE);
                // Fills ChildrenIds and AllChildrenIds across the tree, which OrgAdapter reads for
                // its counts and for dropping descendants on a tick.
                registerNode(rootNode);
                showOrgNodes(rootNode);
                // Clearing the flag lets a successful retry swap the error view for the panel.
                orgLoadFailed = false;
                if (currentPanel == 0) {
                    showOrgPanel();
                }
            }
        });
    }

    /**
     * Replaces the rows with parent's direct children and records their ids. A parent with no
     * children yields an empty list with no "全部" row. Example: children A and B give rows [null,
     * A, B] and currentChildIds [A.Id, B.Id].
     */
    private void showOrgNodes(OrgNode parent) {
        currentChildIds.clear();
        currentOrgs.clear();
        if (parent.Children != null) {
            currentOrgs.addAll(parent.Children);
            for (OrgNode node : currentOrgs) {
                currentChildIds.add(node.Id);
            }
        }
        if (currentOrgs.size() > 0) {
            //添加一个虚拟节点，显示为“全部”
            currentOrgs.add(0, null);
        }
        organizationAdapter.notifyDataSetChanged();
    }

    /**
     * Indexes node and its subtree depth first. Children are registered before the parent reads
     * their AllChildrenIds, so each node's AllChildrenIds lists every descendant. Example: for A
     * with child B whose child is C, B gets [C] and A gets [B, C]. ChildrenIds holds only direct
     * children.
     */
    private void registerNode(OrgNode node) {
        orgMap.put(node.Id, node);
        node.ChildrenIds = new ArrayList<>();
        node.AllChildrenIds = new ArrayList<>();
        if (node.Children != null) {
            for (OrgNode child : node.Children) {
                registerNode(child);
                node.ChildrenIds.add(child.Id);
                node.AllChildrenIds.add(child.Id);
                node.AllChildrenIds.addAll(child.AllChildrenIds);
            }
        }
    }

    private View orgRadio;
    private View positionRadio;
    private View salaryRadio;
    private TextView clearButton;
    private TextView okButton;
    private EmptyView orgEmptyView;
    private EmptyView positionEmptyView;
    private EmptyView salaryEmptyView;
    private View orgPanel;
    private View positionPanel;
    private View salaryPanel;
    private RecyclerView orgRecyclerView;
    private SearchView orgSearchView;
    private TabLayout tabLayout;
    private ListFilter<OrgNode> orgFilter;
    private OrgAdapter organizationAdapter;
    /**
     * orgLoadFailed, positionLoadFailed and salaryLoadFailed decide between a panel and its error
     * view each time that panel is shown.
     */
    private boolean orgLoadFailed;

    private boolean positionLoadFailed;
    private ListView positionListView;
    private SearchView positionSearchView;
    /**
     * positionAdapter and salaryAdapter stay null until their request succeeds, so every use
     * checks for null first.
     */
    private FilterAdapter positionAdapter;

    private FilterAdapter salaryAdapter;
    private ListFilter<SalaryFilterItem> salaryFilter;
    private boolean salaryLoadFailed;
    private ListView salaryListView;
    private SearchView salarySearchView;
    private ListFilter<SalaryFilterItem> positionFilter;

    /**
     * 0 for organizations, 1 for positions, 2 for salary items; the load callbacks use it to
     * decide whether to reveal their result at once.
     */
    private int currentPanel;

    /**
     * Same flow as loadPositions, but for salary items, and every item starts ticked.
     */
    private void loadSalaryItems() {
        RequestParams params = new RequestParams(App.sessionParams);
        HttpUtil.request(baseActivity, "Salary/GetSalaryItems", params, new ListResponseHandler<SalaryFilterItem>(SalaryFilterItem.class, false, false) {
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
                if (error.isRetryable()) {
                    salaryEmptyView.showNetError(true, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadSalaryItems();
                        }
                    });
                } else {
                    salaryEmptyView.showServerError();
                }
                if (currentPanel == 2) {
                    salaryEmptyView.setVisibility(View.VISIBLE);
                }
                salaryLoadFailed = true;
            }

            @Override
            public void onSuccess(List<SalaryFilterItem> t) {
                // ids becomes the adapter's selection, and it is a separate list from the
                // adapter's own allIds, so clearing the selection leaves allIds intact.
                ArrayList<String> ids = new ArrayList<>();
                for (SalaryFilterItem item : t) {
                    ids.add(item.Id);
                    salaryMap.put(item.Id, item);
                }
                salaryAdapter = new FilterAdapter(baseActivity, t, ids);
                salaryFilter = new ListFilter<SalaryFilterItem>(t) {
                    @Override
                    protected boolean matches(SalaryFilterItem source, CharSequence query) {
                        // Case-sensitive substring match on Name; null or unnamed entries never
                        // match.
                        return source != null && !TextUtils.isEmpty(source.Name) && source.Name.contains(query);
                    }

                    @Override
                    protected void onFiltered(CharSequence query, List<SalaryFilterItem> data) {
                        salaryAdapter.refreshData(data);
                    }
                };
                salaryListView.setAdapter(salaryAdapter);
                salaryLoadFailed = false;
                if (currentPanel == 2) {
                    showSalaryPanel();
                }
            }
        });
    }

    /**
     * Same flow as loadOrgTree, but for positions. The starting selection comes from the "postIds"
     * argument, or is empty without it.
     */
    private void loadPositions() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("IsColation", "1");
        HttpUtil.request(baseActivity, "FoundationInfo/GetAllPositionsList", params, new ListResponseHandler<SalaryFilterItem>(SalaryFilterItem.class, false, false) {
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
                if (error.isRetryable()) {
                    positionEmptyView.showNetError(true, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadPositions();
                        }
                    });
                } else {
                    positionEmptyView.showServerError();
                }
                if (currentPanel == 1) {
                    positionEmptyView.setVisibility(View.VISIBLE);
                }
                positionLoadFailed = true;
            }

            @Override
            public void onSuccess(List<SalaryFilterItem> t) {
                for (SalaryFilterItem item : t) {
                    salaryMap.put(item.Id, item);
                }
                ArrayList<String> selectedIds = new ArrayList<>();
                if (getArguments() != null) {
                    ArrayList<String> postIds = getArguments().getStringArrayList("postIds");
                    if (postIds != null) {
                        selectedIds.addAll(postIds);
                    }
                }
                positionAdapter = new FilterAdapter(baseActivity, t, selectedIds);
                positionFilter = new ListFilter<SalaryFilterItem>(t) {
                    @Override
                    protected boolean matches(SalaryFilterItem source, CharSequence query) {
                        return source != null && !TextUtils.isEmpty(source.Name) && source.Name.contains(query);
                    }

                    @Override
                    protected void onFiltered(CharSequence query, List<SalaryFilterItem> data) {
                        positionAdapter.refreshData(data);
                    }
                };
                positionListView.setAdapter(positionAdapter);
                positionLoadFailed = false;
                if (currentPanel == 1) {
                    showPositionPanel();
                }
            }
        });
    }

    /**
     * Reads the arguments, binds and styles the views, and creates the org adapter and the three
     * search hooks. It then shows the org panel and fires the requests. The position and salary
     * search listeners check their filter for null because those filters only exist once their
     * responses arrive.
     */
    private void initView(View view) {
        if (getArguments() != null) {
            hideSalary = getArguments().getBoolean("hideSalary", false);

            ArrayList<String> nodeIds = getArguments().getStringArrayList("nodeIds");
            if (nodeIds != null) {
                // Copies the argument list rather than keeping it, since selectedOrgIds is cleared
                // and edited in place later.
                selectedOrgIds.clear();
                selectedOrgIds.addAll(nodeIds);
            }
        }

        orgRadio = view.findViewById(R.id.radio1Layout);
        positionRadio = view.findViewById(R.id.radio2Layout);
        salaryRadio = view.findViewById(R.id.radio3Layout);
        orgRadio.setOnClickListener(this);
        positionRadio.setOnClickListener(this);
        salaryRadio.setOnClickListener(this);
        // With the salary tab gone, panel 2 can never be chosen, and the salary request is skipped
        // below.
        salaryRadio.setVisibility(hideSalary ? View.GONE : View.VISIBLE);

        orgEmptyView = (EmptyView) view.findViewById(R.id.emptyView1);
        positionEmptyView = (EmptyView) view.findViewById(R.id.emptyView2);
        salaryEmptyView = (EmptyView) view.findViewById(R.id.emptyView3);

        orgPanel = view.findViewById(R.id.orgLayout);
        positionPanel = view.findViewById(R.id.positionLayout);
        salaryPanel = view.findViewById(R.id.salaryLayout);

        salaryListView = (ListView) view.findViewById(R.id.salaryListView);
        positionListView = (ListView) view.findViewById(R.id.positionListView);

        salarySearchView = (SearchView) view.findViewById(R.id.salarySearchView);
        positionSearchView = (SearchView) view.findViewById(R.id.positionSearchView);
        orgSearchView = (SearchView) view.findViewById(R.id.orgSearchView);

        orgRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        clearButton = (TextView) view.findViewById(R.id.clearView);
        okButton = (TextView) view.findViewById(R.id.okView);
        clearButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Taps on the sheet's own background reach the last branch of onClick and dismiss the
        // filter.
        view.setOnClickListener(this);

        // 10 dp in pixels. setCornerRadii takes x/y pairs for top-left, top-right, bottom-right
        // and bottom-left, so clear gets a rounded bottom-left corner and OK a rounded
        // bottom-right one.
        float radius = 10 * App.getInstance().getScreenDensity();
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setColor(Color.WHITE);
        backgroundDrawable.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, radius, radius });
        clearButton.setBackgroundDrawable(backgroundDrawable);

        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setColor(getResources().getColor(R.color.defaultBlue));
        backgroundDrawable.setCornerRadii(new float[] { 0, 0, 0, 0, radius, radius, 0, 0 });
        okButton.setBackgroundDrawable(backgroundDrawable);

        tabLayout = (TabLayout) view.findViewById(R.id.tabView);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(this);

        organizationAdapter = new OrgAdapter(baseActivity, currentOrgs);
        // The null "全部" row fails matches, so it is absent from the results of a search.
        orgFilter = new ListFilter<OrgNode>(currentOrgs) {
            @Override
            protected boolean matches(OrgNode source, CharSequence query) {
                return source != null && !TextUtils.isEmpty(source.Name) && source.Name.contains(query);
            }

            @Override
            protected void onFiltered(CharSequence query, List<OrgNode> data) {
                organizationAdapter.refreshData(data);
            }
        };
        orgRecyclerView.setLayoutManager(new LinearLayoutManager(baseActivity));
        orgRecyclerView.setAdapter(organizationAdapter);

        // 5 dp padding and a 36 dp content height, converted with the screen density.
        int padding = (int) (5 * App.getInstance().getScreenDensity());
        orgSearchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        orgSearchView.setHint("搜索...");
        orgSearchView.setSearchBackground(R.drawable.corner_10_eb);
        orgSearchView.setContentLayout((int) (36 * App.getInstance().getScreenDensity()), padding, padding, padding, padding);
        orgSearchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String text) {
                if (orgFilter != null) {
                    orgFilter.filter(text);
                }
            }
        });
        salarySearchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        salarySearchView.setHint("搜索薪资项...");
        salarySearchView.setSearchBackground(R.drawable.corner_10_eb);
        salarySearchView.setContentLayout((int) (36 * App.getInstance().getScreenDensity()), padding, padding, padding, padding);
        salarySearchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String text) {
                if (salaryFilter != null) {
                    salaryFilter.filter(text);
                }
            }
        });
        positionSearchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        positionSearchView.setHint("搜索岗位...");
        positionSearchView.setSearchBackground(R.drawable.corner_10_eb);
        positionSearchView.setContentLayout((int) (36 * App.getInstance().getScreenDensity()), padding, padding, padding, padding);
        positionSearchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String text) {
                if (positionFilter != null) {
                    positionFilter.filter(text);
                }
            }
        });

        // The org panel is shown before any response, so currentPanel is 0 while the requests run.
        // The requests run side by side, each showing and closing the loading dialog.
        showOrgPanel();
        loadOrgTree();

        loadPositions();
        if (!hideSalary) {
            loadSalaryItems();
        }
    }

    /**
     * Marks its radio and hides the other two panels and their error views. It then shows either
     * this panel or its error view, depending on orgLoadFailed. The position and salary versions
     * follow the same pattern for their own panel.
     */
    private void showOrgPanel() {
        orgRadio.setSelected(true);
        positionRadio.setSelected(false);
        salaryRadio.setSelected(false);

        currentPanel = 0;

        positionPanel.setVisibility(View.GONE);
        salaryPanel.setVisibility(View.GONE);

        positionEmptyView.setVisibility(View.GONE);
        salaryEmptyView.setVisibility(View.GONE);

        if (orgLoadFailed) {
            orgEmptyView.setVisibility(View.VISIBLE);
            orgPanel.setVisibility(View.GONE);
        } else {
            orgEmptyView.setVisibility(View.GONE);
            orgPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also called from loadPositions when the list arrives while this panel is current, replacing
     * the error view with the list.
     */
    private void showPositionPanel() {
        orgRadio.setSelected(false);
        positionRadio.setSelected(true);
        salaryRadio.setSelected(false);

        currentPanel = 1;

        orgPanel.setVisibility(View.GONE);
        salaryPanel.setVisibility(View.GONE);

        orgEmptyView.setVisibility(View.GONE);
        salaryEmptyView.setVisibility(View.GONE);

        if (positionLoadFailed) {
            positionEmptyView.setVisibility(View.VISIBLE);
            positionPanel.setVisibility(View.GONE);
        } else {
            positionEmptyView.setVisibility(View.GONE);
            positionPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reachable from the salary radio, or from loadSalaryItems when panel 2 is current; both need
     * the salary tab to be visible.
     */
    private void showSalaryPanel() {
        orgRadio.setSelected(false);
        positionRadio.setSelected(false);
        salaryRadio.setSelected(true);

        currentPanel = 2;

        orgPanel.setVisibility(View.GONE);
        positionPanel.setVisibility(View.GONE);

        orgEmptyView.setVisibility(View.GONE);
        positionEmptyView.setVisibility(View.GONE);

        if (salaryLoadFailed) {
            salaryEmptyView.setVisibility(View.VISIBLE);
            salaryPanel.setVisibility(View.GONE);
        } else {
            salaryEmptyView.setVisibility(View.GONE);
            salaryPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted so the scroll runs on a later pass of the message queue, after the tab just added is
     * part of the layout.
     */
    private void scrollTabToEnd() {
        post(new Runnable() {

            @Override
            public void run() {
                tabLayout.setScrollPosition(tabLayout.getTabCount() - 1, 0, true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 300 returns the chosen organizations, whose ids replace the whole tree
        // selection.
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            //选择组织
            selectedOrgIds.clear();
            List<PersonFocusOrg> selectOrgs = (List<PersonFocusOrg>) data.getSerializableExtra("selectOrgs");
            for (PersonFocusOrg org : selectOrgs) {
                selectedOrgIds.add(org.Id);
            }

            organizationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Routes every click this fragment registers. Clear and OK act on the selections, the three
     * radios switch panels, and anything else, which here is the root view, dismisses.
     */
    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            // Clear affects only the panel on screen and does not call onSelectionChanged.
            if (currentPanel == 0) {
                selectedOrgIds.clear();
                organizationAdapter.notifyDataSetChanged();
            } else if (currentPanel == 1) {
                // Before the positions arrive, there is nothing to clear.
                if (positionAdapter == null) {
                    return ;
                }
                positionAdapter.selectedIds.clear();
                positionAdapter.notifyDataSetChanged();
            } else if (currentPanel == 2) {
                if (salaryAdapter == null) {
                    return;
                }
                salaryAdapter.selectedIds.clear();
                salaryAdapter.notifyDataSetChanged();
            }
        } else if (v == okButton) {
            if (listener != null) {
                ArrayList<OrgNode> organizations = new ArrayList<>();
                ArrayList<SalaryFilterItem> positions = new ArrayList<>();
                ArrayList<SalaryFilterItem> items = new ArrayList<>();
                // Every selected id is resolved through orgMap; an id the tree does not hold (the
                // head office's own staff, passed from its row) is left out.
                for (String id : selectedOrgIds) {
                    OrgNode node = orgMap.get(id);
                    if (node != null) {
                        organizations.add(node);
                    }
                }
                // A fully ticked list is sent as empty, so with 5 positions all ticked, positions
                // stays empty. A list that has not loaded yet is also sent empty.
                if (positionAdapter != null && !positionAdapter.isAllSelected()) {
                    for (String id : positionAdapter.getSelectedIds()) {
                        // Follows the order of the selection list, which is the order in which
                        // items were ticked.
                        positions.add(salaryMap.get(id));
                    }
                }
                if (salaryAdapter != null && !salaryAdapter.isAllSelected()) {
                    for (String id : salaryAdapter.getSelectedIds()) {
                        items.add(salaryMap.get(id));
                    }
                }
                listener.onConfirm(organizations, positions, items);
            }
        } else if (v == orgRadio) {
            showOrgPanel();
        } else if (v == positionRadio) {
            showPositionPanel();
        } else if (v == salaryRadio) {
            showSalaryPanel();
        } else {
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each call builds a fresh view tree and starts all the requests again.
        View view = inflater.inflate(R.layout.personnel_fragment_salary_filter_layout, container, false);
        initView(view);
        return view;
    }

    /**
     * Binds one row per entry of currentOrgs. The null entry is the "全部" row for the whole level;
     * the others are nodes with a tick, a child count and a drill-down arrow. Every click edits
     * selectedOrgIds and refreshes all rows, since a tick on one row changes the counts and the
     * "全部" state of others.
     */
    private class OrgAdapter extends ItemAdapter {
        int defaultColor;
        /**
         * Indexed by Catgory - 1 for Catgory values 1 to 4; any other value shows no icon.
         */
        int[] icons = new int[] { R.drawable.ic_node_org, R.drawable.ic_node_store, R.drawable.ic_node_department, R.drawable.ic_node_brand};
        public OrgAdapter(Context context, List<OrgNode> data) {
            super(context, data, new ViewTypeProvider.FixedViewTypeProvider(R.layout.inspection_item_organization_layout));
            defaultColor = getResources().getColor(R.color.defaultBlue);
        }

        public void bindItem(int position, ItemAdapter.ViewHolder<OrgNode> holder, final OrgNode data) {
            final TextView nameView = (TextView) holder.findView(R.id.nameView);
            final CheckBox checkView = (CheckBox) holder.findView(R.id.checkView);
            final TextView levelView = (TextView) holder.findView(R.id.levelView);
            if (data == null) {
                nameView.setText("全部");
                // Checked when every node of this level is ticked, whatever else is ticked.
                checkView.setChecked(selectedOrgIds.containsAll(currentChildIds));
                levelView.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unticking clears the whole selection, including ticks on other levels.
                        // Ticking replaces the selection with exactly this level's nodes, which
                        // also drops any ticked descendants.
                        if (selectedOrgIds.containsAll(currentChildIds)) {
                            selectedOrgIds.clear();
                        } else {
                            selectedOrgIds.clear();
                            selectedOrgIds.addAll(currentChildIds);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                // Counts ticked direct children only. Example: a node with 5 children, 2 of them
                // ticked, shows Name(2/5) with "(2/5)" in blue; with none ticked, it shows
                // Name(5).
                int childAllSelected = 0;
                for (String id : data.ChildrenIds) {
                    if (selectedOrgIds.contains(id)) {
                        childAllSelected++;
                    }
                }
                if (childAllSelected > 0) {
                    String name = data.Name + "(" + childAllSelected + "/" + data.ChildrenIds.size() + ")";
                    SpannableString spannableString = new SpannableString(name);
                    ForegroundColorSpan span = new ForegroundColorSpan(defaultColor);
                    // lastIndexOf finds the appended count even when the name itself contains
                    // parentheses.
                    spannableString.setSpan(span, name.lastIndexOf("("), name.lastIndexOf(")") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameView.setText(spannableString);
                } else {
                    nameView.setText(data.Name + "(" + data.ChildrenIds.size() + ")");
                }
                checkView.setChecked(selectedOrgIds.contains(data.Id));
                Drawable drawable = null;
                if (data.Catgory > 0 && data.Catgory <= 4) {
                    drawable = getResources().getDrawable(icons[data.Catgory-1]);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                nameView.setCompoundDrawables(null, null, drawable, null);

                // The right-hand compound drawable of levelView is tinted blue with SRC_IN.
                Drawable iconDrawable = levelView.getCompoundDrawables()[2];
                ((BitmapDrawable) iconDrawable).setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.defaultBlue), PorterDuff.Mode.SRC_IN));
                // Only nodes with children get the drill-down arrow; INVISIBLE keeps its space so
                // rows stay aligned.
                if (data.Children != null && data.Children.size() > 0) {
                    if (selectedOrgIds.contains(data.Id)) {//全选之后，不可以进入子节点
                        levelView.setAlpha(0.5f);
                        levelView.setOnClickListener(null);
                    } else {
                        levelView.setAlpha(1f);
                        levelView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Pushed before addTab selects the new tab, so onTabSelected finds
                                // the stack already one level deeper and trims nothing.
                                // showOrgNodes then runs again below with the same node.
                                orgStack.add(data);
                                TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.organization_view_tab_layout)
                                        .setText(data.Name);
                                tabLayout.addTab(tab, true);
                                ((TextView) tab.getCustomView().findViewById(android.R.id.text1)).setTextColor(tabLayout.getTabTextColors());
                                scrollTabToEnd();
                                showOrgNodes(data);
                            }
                        });
                    }
                    levelView.setVisibility(View.VISIBLE);
                } else {
                    levelView.setVisibility(View.INVISIBLE);
                }

                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ticking a node removes its descendants, since the node covers them.
                        // Unticking removes only the node itself.
                        if (selectedOrgIds.contains(data.Id)) {
                            selectedOrgIds.remove(data.Id);
                        } else {
                            selectedOrgIds.add(data.Id);
                            selectedOrgIds.removeAll(data.AllChildrenIds);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void updateView(int position, ItemAdapter.ViewHolder holder, Object data) {
            bindItem(position, holder, (OrgNode) data);
        }
    }

    /**
     * Pops orgStack and the trailing tabs until the selected tab is last, then shows that node's
     * children. Example: with stack [root, A, B] and tab 0 picked, B and A are removed and root's
     * children are shown. When a tab is added already selected, the stack matches and nothing is
     * removed.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        while (orgStack.size() > tab.getPosition() + 1) {
            orgStack.remove(orgStack.size() - 1);
            tabLayout.removeTabAt(tabLayout.getTabCount() - 1);
        }
        tab.getCustomView().findViewById(R.id.arrowView).setVisibility(View.GONE);
        showOrgNodes(orgStack.get(orgStack.size() - 1));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Any tab that stops being the selected one shows its arrow, and only the selected last
        // tab hides it.
        tab.getCustomView().findViewById(R.id.arrowView).setVisibility(View.VISIBLE);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Checkbox list used for both positions and salary items. selectedIds is the list passed in
     * and is edited in place. allIds holds the Id of every non-null item and is the yardstick for
     * "全部" and isAllSelected.
     */
    public class FilterAdapter extends BaseListAdapter {
        private ArrayList<String> allIds = new ArrayList<>();
        private ArrayList<String> selectedIds;

        public FilterAdapter(Context ctx, List<SalaryFilterItem> data, ArrayList<String> selectedIds) {
            super(ctx, data, R.layout.inspection_item_select_inspection);

            this.selectedIds = selectedIds;
            for (SalaryFilterItem item : data) {
                if (item != null) {
                    this.allIds.add(item.Id);
                }
            }
        }

        public ArrayList<String> getSelectedIds() {
            return selectedIds;
        }

        @Override
        public void bindData(ViewHolder holder, Object object, int position) {
            bindItem(holder, (SalaryFilterItem) object, position);
        }

        public void bindItem(ViewHolder holder, final SalaryFilterItem item, final int position) {
            holder.findView(R.id.iv_isLianSuo).setVisibility(View.GONE);
            final CheckBox checkBox = (CheckBox) holder.findView(R.id.cb_select);
            LinearLayout linearLayout = (LinearLayout) holder.findView(R.id.ll_layout);

            OnClickListener onClickListener;
            if (item == null) {
                // A null item is the "全部" row. It is checked when the selection size equals the
                // row count minus that one row.
                checkBox.setChecked(selectedIds.size() == getCount() - 1);
                holder.setText2(R.id.tv_inspection_name, "全部");
                onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles between nothing and every Id; a partial selection becomes full.
                        if (selectedIds.size() == allIds.size()) {
                            selectedIds.clear();
                        } else {
                            selectedIds.clear();
                            selectedIds.addAll(allIds);
                        }
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onSelectionChanged(
                                    selectedOrgIds,
                                    positionAdapter == null ? null : positionAdapter.getSelectedIds(),
                                    salaryAdapter == null ? null : salaryAdapter.getSelectedIds()
                            );
                        }
                    }
                };

            } else {
                checkBox.setChecked(selectedIds.contains(item.Id));
                holder.setText2(R.id.tv_inspection_name, item.Name);
                onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a change into or out of the full selection needs every row rebound
                        // so the "全部" row updates; otherwise just this box is set. Example with 4
                        // items: removing one of 4 ticks leaves 3, which is allIds minus one, so
                        // the list refreshes. Adding a second tick to 1 gives 2, so only this box
                        // changes.
                        if (selectedIds.contains(item.Id)) {
                            selectedIds.remove(item.Id);
                            if (selectedIds.size() != allIds.size() - 1) {
                                checkBox.setChecked(false);
                            } else {
                                notifyDataSetChanged();
                            }
                        } else {
                            selectedIds.add(item.Id);
                            if (selectedIds.size() != allIds.size()) {
                                checkBox.setChecked(true);
                            } else {
                                notifyDataSetChanged();
                            }
                        }
                        // Passes the fragment's own lists, not copies, so the listener also sees
                        // later edits.
                        if (listener != null) {
                            listener.onSelectionChanged(
                                    selectedOrgIds,
                                    positionAdapter == null ? null : positionAdapter.getSelectedIds(),
                                    salaryAdapter == null ? null : salaryAdapter.getSelectedIds()
                            );
                        }
                    }
                };
            }

            linearLayout.setOnClickListener(onClickListener);
        }

        /**
         * True when as many ids are selected as the list holds; onConfirm then sends an empty list
         * for this panel.
         */
        public boolean isAllSelected() {
            return selectedIds.size() == allIds.size();
        }
    }
}
