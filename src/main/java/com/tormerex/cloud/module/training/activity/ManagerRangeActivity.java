/*
 * Lets the user build a FocusRange from an organisation node, a position or special category, a
 * brand and a date range, each on its own tab. The org, position and brand data load from the
 * server only when their tab is first shown. A load-state field per data set tells tab selection
 * whether to start a request, show the list, or show a retry or server error in the shared
 * EmptyView. The header search icon opens a search screen for the current tab, and
 * onActivityResult applies the returned id to that tab's adapter. Confirm copies every selection
 * into the FocusRange from the intent and returns it as the result.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Item;
import com.tormerex.cloud.bean.training.FilterPosition;
import com.tormerex.cloud.bean.training.FocusRange;
import com.tormerex.cloud.bean.training.TrainingOrg;
import com.tormerex.cloud.calendar.DateRangeDialog;
import com.tormerex.cloud.module.training.adapter.OrgSelectAdapter;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.tree.TreeView;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择范围
 */
public class ManagerRangeActivity extends BaseActivity {

    /**
     * On tab selection, only state 0 starts a request; state 1 shows nothing and leaves it to the
     * pending callback to show the view.
     */
    private int orgLoadState;// 组织请求状态：0未请求 1请求中 2成功 3失败可重试 4失败
    private int brandLoadState;// 品牌请求状态，取值同上
    private int positionLoadState;// 岗位/类别请求状态，取值同上
    private boolean showOrg;// 是否显示组织tab

    /**
     * Taken from the intent and changed in place: loaders read its ids to preselect rows, and
     * confirm writes the final choices back.
     */
    private FocusRange focusRange;
    private TrainingOrg rootOrg;
    private ArrayList<Item> brands;//品牌
    private ArrayList<Item> positions;//岗位/类别

    private TabLayout tabLayout;
    private View dateView;
    private FrameLayout frameLayout;
    private EmptyView emptyView;
    private TreeView orgTreeView;// 组织
    private ListView brandListView;//品牌
    private ListView positionListView;//岗位/类别
    private DateRangeDialog dateRangeDialog;

    private OrgSelectAdapter orgAdapter; //组织适配器
    private SelectableItemAdapter brandAdapter;//品牌适配器
    private SelectableItemAdapter positionAdapter;//岗位/类别适配器

    /**
     * Single-selection list: selectedItem holds the choice, and checkedView holds the CheckBox
     * currently shown as checked, so a tap on another row can uncheck it directly without
     * rebinding.
     */
    public class SelectableItemAdapter extends BaseListAdapter<Item> {

        private Item selectedItem;
        private CheckBox checkedView;

        /**
         * The first item whose Id equals selectedId becomes selected; a null or unmatched id
         * leaves nothing selected.
         */
        public SelectableItemAdapter(Context context, List<Item> list, String selectedId) {
            super(context, list, R.layout.training_item_select_layout);
            for (Item item : list) {
                if (TextUtils.equals(item.Id, selectedId)) {
                    selectedItem = item;
                    break;
                }
            }
        }

        public Item getSelectedItem() {
            return selectedItem;
        }

        public void bindItem(ViewHolder holder, Item item, int position) {
            holder.setText2(R.id.nameView, item.Name);
            final CheckBox checkBox = (CheckBox) holder.findView(R.id.checkView);
            // Rows are recycled, so checkedView is dropped when its box is rebound to an
            // unselected item and set when a selected item is bound, keeping it on a visible
            // checked box.
            checkBox.setChecked(selectedItem == null ? false : TextUtils.equals(selectedItem.Id, item.Id));
            if (checkedView == checkBox && !checkBox.isChecked()) checkedView = null;
            else if (checkBox.isChecked()) checkedView = checkBox;
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected row deselects it; tapping any other row selects it and
                    // unchecks the previously checked box.
                    if (selectedItem != null && TextUtils.equals(selectedItem.Id, item.Id)) {
                        selectedItem = null;
                        checkBox.setChecked(false);
                    } else {
                        selectedItem = item;
                        if (checkedView != null) checkedView.setChecked(false);

                        checkBox.setChecked(true);
                        checkedView = checkBox;
                    }
                }
            });
        }

        /**
         * If no item matches, the previous selection is kept; notifyDataSetChanged then rebinds so
         * the check marks follow selectedItem.
         */
        public void selectById(String id) {
            for (Item item : list) {
                if (TextUtils.equals(item.Id, id)) {
                    selectedItem = item;
                    break;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void bindData(ViewHolder holder, Item itemBean, int position) {
            bindItem(holder, itemBean, position);
        }

    }

    // Maps a tab position to its content: 0 org, 1 position, 2 brand, 3 time.
    private int tabIndex(int position) {
        // Example: with showOrg false, position 0 yields 1, so the first tab shows positions and
        // the time tab at position 2 yields 3.
        return showOrg ? position : position + 1;
    }

    /**
     * Called only when the org tab exists, so raw tab position 0 in the callbacks below is always
     * the org tab.
     */
    private void loadOrgTree() {
        orgLoadState = 1;
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("type", 20);
        HttpUtil.request(this, "TrainingTask/GetManagerTreeStatistics", params, new ObjectResponseHandler<TrainingOrg>(TrainingOrg.class, false, false) {
            @Override
            public void onSuccess(TrainingOrg result) {
                onOrgLoaded(result);
            }

            @Override
            public void onError(ErrorInfo error, String errorMsg) {
                super.onError(error, errorMsg);
                // Retryable failures become state 3, so the error view offers a retry button;
                // others become state 4 and show only a server error.
                orgLoadState = error.isRetryable() ? 3 : 4;
                // The error view is changed only if the user is still on this tab; otherwise the
                // stored state shows the right error on a later selection.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    if (error.isRetryable()) {
                        emptyView.showNetError(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadOrgTree();
                            }
                        });
                    } else {
                        emptyView.showServerError();
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    orgTreeView.setVisibility(View.GONE);
                }
            }

            public void onOrgLoaded(TrainingOrg rootNode) {
                orgLoadState = 2;
                rootOrg = rootNode;
                if (tabLayout.getSelectedTabPosition() == 0) {
                    emptyView.setVisibility(View.GONE);
                    orgTreeView.setVisibility(View.VISIBLE);
                }
                // The adapter is built on the first success only, preselecting focusRange.nodeId.
                if (orgAdapter == null) {
                    orgAdapter = new OrgSelectAdapter(mContext, rootOrg, focusRange.nodeId, null);
                    orgTreeView.setAdapter(orgAdapter);
                }
            }
        });
    }

    private void loadPositions() {
        positionLoadState = 1;
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("type", 0);
        HttpUtil.request(this, "TrainingTask/GetPostAndSpecial", params, new ObjectResponseHandler<FilterPosition>(FilterPosition.class, false, false) {
            @Override
            public void onSuccess(FilterPosition result) {
                onPositionsLoaded(result);
            }

            @Override
            public void onError(ErrorInfo error, String errorMsg) {
                super.onError(error, errorMsg);
                positionLoadState = error.isRetryable() ? 3 : 4;
                if (tabIndex(tabLayout.getSelectedTabPosition()) == 1) {
                    if (error.isRetryable()) {
                        emptyView.showNetError(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadPositions();
                            }
                        });
                    } else {
                        emptyView.showServerError();
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    positionListView.setVisibility(View.GONE);
                }
            }

            // Posts are tagged Type 0 and specials Type 1, then merged with posts first; for
            // example 2 posts and 3 specials give 5 rows, and confirm uses the Type to pick the
            // field to fill.
            public void onPositionsLoaded(FilterPosition result) {
                positionLoadState = 2;
                positions = new ArrayList<>();
                if (result.Post != null) {
                    for (Item item : result.Post) {
                        item.Type = 0;
                    }
                    positions.addAll(result.Post);
                }
                if (result.Special != null) {
                    for (Item item : result.Special) {
                        item.Type = 1;
                    }
                    positions.addAll(result.Special);
                }
                if (tabIndex(tabLayout.getSelectedTabPosition()) == 1) {
                    emptyView.setVisibility(View.GONE);
                    positionListView.setVisibility(View.VISIBLE);
                }
                if (positionAdapter == null) {
                    // Preselects positionId when it is non-empty, else specialId. Both are then
                    // nulled, so confirm with nothing selected leaves both filters empty instead
                    // of keeping the old ones.
                    positionAdapter = new SelectableItemAdapter(mContext, positions, TextUtils.isEmpty(focusRange.positionId) ? focusRange.specialId : focusRange.positionId);
                    positionListView.setAdapter(positionAdapter);
                    focusRange.positionId = null;
                    focusRange.specialId = null;
                }
            }
        });
    }

    private void loadBrands() {
        brandLoadState = 1;
        RequestParams params = new RequestParams(App.sessionParams);
        HttpUtil.request(this, "FoundationInfo/GetBrandByCompanyId", params, new ListResponseHandler<Item>(Item.class, false, false) {
            @Override
            public void onSuccess(List<Item> result) {
                brandLoadState = 2;
                brands = new ArrayList<>();
                brands.addAll(result);
                // A 全部 entry goes at index 0 and a 无品牌 entry at the end, so 3 brands from the
                // server give 5 rows.
                brands.add(0, new Item("00000000-0000-0000-0000-000000000000", "全部"));
                brands.add(new Item("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF", "无品牌"));
                if (tabIndex(tabLayout.getSelectedTabPosition()) == 2) {
                    emptyView.setVisibility(View.GONE);
                    brandListView.setVisibility(View.VISIBLE);
                }
                if (brandAdapter == null) {
                    brandAdapter = new SelectableItemAdapter(mContext, brands, focusRange.brandId);
                    brandListView.setAdapter(brandAdapter);
                    // Nulled so that confirm writes a brand only if one is still selected in the
                    // list.
                    focusRange.brandId = null;
                }
            }

            @Override
            public void onError(ErrorInfo error, String errorMsg) {
                super.onError(error, errorMsg);
                brandLoadState = error.isRetryable() ? 3 : 4;
                if (tabIndex(tabLayout.getSelectedTabPosition()) == 2) {
                    if (error.isRetryable()) {
                        emptyView.showNetError(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadBrands();
                            }
                        });
                    } else {
                        emptyView.showServerError();
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    brandListView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_activity_manager_range_layout);
        getHeadBar().setTitleText("选择范围");
        getHeadBar().setRight2Icon(R.drawable.icon_headbar_search);
        getHeadBar().setRight2Visible(true);
        getHeadBar().setRight2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // The time tab matches no branch, so intent stays null and nothing opens; the icon
                // is hidden there anyway.
                int requestCode = -1;
                if (tabIndex(tabLayout.getSelectedTabPosition()) == 0) {//搜索组织
                    // Org search needs the loaded tree, so the icon does nothing until the org
                    // adapter exists.
                    if (orgAdapter == null) return;
                    intent = new Intent(mContext, ManagerRangeOrgSearchActivity.class);
                    intent.putExtra("org", rootOrg);
                    intent.putExtra("selectId", orgAdapter.getSelectedId());
                    // The request codes 100, 101 and 102 route the returned id to the org,
                    // position or brand adapter in onActivityResult.
                    requestCode = 100;
                } else if (tabIndex(tabLayout.getSelectedTabPosition()) == 1) {//搜索岗位
                    intent = new Intent(mContext, ManagerRangeItemSearchActivity.class);
                    intent.putExtra("items", positions);
                    if (positionAdapter != null) {
                        Item selectedItem = positionAdapter.getSelectedItem();
                        if (selectedItem != null) intent.putExtra("selectId", selectedItem.Id);
                    }
                    requestCode = 101;
                } else if (tabIndex(tabLayout.getSelectedTabPosition()) == 2) {//搜索品牌
                    intent = new Intent(mContext, ManagerRangeItemSearchActivity.class);
                    intent.putExtra("items", brands);
                    if (brandAdapter != null) {
                        Item selectedItem = brandAdapter.getSelectedItem();
                        if (selectedItem != null) intent.putExtra("selectId", selectedItem.Id);
                    }
                    requestCode = 102;
                }
                if (intent != null) jumpToActivityForResult(intent, requestCode);
            }
        });
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightText("确定");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no org adapter (org tab hidden or tree not loaded), the nodeId from the
                // intent is kept; an empty result blocks confirm with a toast.
                String nodeId = orgAdapter != null ? orgAdapter.getSelectedId() : focusRange.nodeId;
                if (!TextUtils.isEmpty(nodeId)) {
                    focusRange.nodeId = nodeId;
                } else {
                    ToastUtil.show("请选择组织");
                    return;
                }
                // Brand and position are written only when their adapter exists and has a
                // selection; tabs never opened keep their incoming ids, while opened tabs had them
                // cleared by the loader.
                if (brandAdapter != null) {
                    Item selectedItem = brandAdapter.getSelectedItem();
                    if (selectedItem != null) focusRange.brandId = selectedItem.Id;
                }
                if (positionAdapter != null) {
                    Item selectedItem = positionAdapter.getSelectedItem();
                    if (selectedItem != null) {
                        // The Type tag set in onPositionsLoaded decides which field is filled: 0
                        // fills positionId, 1 fills specialId.
                        if (selectedItem.Type == 0) focusRange.positionId = selectedItem.Id;
                        else if (selectedItem.Type == 1) focusRange.specialId = selectedItem.Id;
                    }
                }
                // The dialog is always created in onCreate; the dates change only when it reports
                // a selected range.
                if (dateRangeDialog != null) {
                    String[] range = dateRangeDialog.getSelectedRange();
                    if (range != null) {
                        focusRange.startDate = range[0];
                        focusRange.endDate = range[1];
                    }
                }
                Intent data = new Intent();
                data.putExtra("focusRange", focusRange);
                setResult(RESULT_OK, data);
                destroyCurrentActivity();
            }
        });
        // Defaults to true, so callers must pass false explicitly to drop the org tab.
        showOrg = getIntent().getBooleanExtra("showOrg", true);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        if (showOrg) {
            // The first tab added to a TabLayout is selected without firing the listener, which is
            // registered later, so the first tab's data is loaded explicitly here.
            tabLayout.addTab(tabLayout.newTab().setText("组织"));
            loadOrgTree();
        } else {
            loadPositions();
        }
        tabLayout.addTab(tabLayout.newTab().setText("岗位/类别"));
        tabLayout.addTab(tabLayout.newTab().setText("品牌"));
        tabLayout.addTab(tabLayout.newTab().setText("时间"));

        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        orgTreeView = (TreeView) findViewById(R.id.orgTreeView);
        positionListView = (ListView) findViewById(R.id.positionListView);
        brandListView = (ListView) findViewById(R.id.brandListView);
        // The date picker is embedded in the frame rather than shown as a dialog, and stays hidden
        // until the time tab is selected.
        dateRangeDialog = new DateRangeDialog(this, null, DateRangeDialog.RangeLimit.BEFORE);
        dateView = dateRangeDialog.createView(false);
        frameLayout.addView(dateView);
        dateView.setVisibility(View.GONE);
        focusRange = (FocusRange) getIntent().getSerializableExtra("focusRange");
        // An existing range is restored only when both ends are non-empty.
        if (!TextUtils.isEmpty(focusRange.startDate) && !TextUtils.isEmpty(focusRange.endDate)) dateRangeDialog.setSelectedRange(focusRange.startDate, focusRange.endDate);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every content view is hidden first, so only the one shown below for this tab
                // stays visible; the search icon is hidden on the time tab.
                orgTreeView.setVisibility(View.GONE);
                positionListView.setVisibility(View.GONE);
                brandListView.setVisibility(View.GONE);
                dateView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                getHeadBar().setRight2Visible(tabIndex(tab.getPosition()) != 3);
                if (tabIndex(tab.getPosition()) == 0) {//组织
                    // The final else in each branch covers state 1, leaving the content blank
                    // while the request is in flight.
                    if (orgLoadState == 0) {
                        loadOrgTree();
                        return;
                    } else if (orgLoadState == 2) {
                        orgTreeView.setVisibility(View.VISIBLE);
                        return;
                    } else if (orgLoadState == 3) emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadOrgTree();
                        }
                    });
                    else if (orgLoadState == 4) emptyView.showServerError();
                    else return;
                } else if (tabIndex(tab.getPosition()) == 1) {//岗位/类别
                    if (positionLoadState == 0) {
                        loadPositions();
                        return;
                    } else if (positionLoadState == 2) {
                        positionListView.setVisibility(View.VISIBLE);
                        return;
                    } else if (positionLoadState == 3) emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadPositions();
                        }
                    });
                    else if (positionLoadState == 4) emptyView.showServerError();
                    else return;
                } else if (tabIndex(tab.getPosition()) == 2) {//品牌
                    if (brandLoadState == 0) {
                        loadBrands();
                        return;
                    } else if (brandLoadState == 2) {
                        brandListView.setVisibility(View.VISIBLE);
                        return;
                    } else if (brandLoadState == 3) emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadBrands();
                        }
                    });
                    else if (brandLoadState == 4) emptyView.showServerError();
                    else return;
                } else {
                    if (tabIndex(tab.getPosition()) == 3) {//时间
                        dateView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                // Reached only for states 3 and 4, after the error content has been set up.
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled searches change nothing; code 100 is sent only after orgAdapter exists.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {//选择后返回
                // The org search returns its id under nodeId, while the item searches below return
                // theirs under itemId.
                String nodeId = data.getStringExtra("nodeId");
                orgAdapter.setSelectedId(nodeId);
            } else if (requestCode == 101) {
                String selectedId = data.getStringExtra("itemId");
                positionAdapter.selectById(selectedId);
            } else if (requestCode == 102) {
                String selectedId = data.getStringExtra("itemId");
                brandAdapter.selectById(selectedId);
            }
        }
    }

}
