/*
 * Lets the user pick inspections or stores from a server list that can be searched by keyword, and
 * returns the chosen ids to the caller. onCreate reads the qsc flag, the range type and the ids
 * already chosen from the intent, then builds the views and loads the list. selectedIds is the
 * shared state: row taps, the select-all row and the select-all checkbox add or remove ids in it,
 * and checkAll tracks whether every item now shown is selected. Ids chosen under an earlier search
 * stay in selectedIds, so a new search keeps earlier choices. The header's right button returns
 * all of selectedIds as "selectIds" with RESULT_OK.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.inspection.SelectRangeItem;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择巡检列表
 */
public class SelectInspectionActivity extends BaseActivity {
    private LinearLayout allLayout;
    private CheckBox checkAllBox;
    private View detailLayout;
    private EmptyView emptyView;
    /**
     * Sent as the "value" parameter by loadData; it starts empty, so the first load is unfiltered,
     * and each committed search replaces it.
     */
    private String keyword = "";

    private SearchView searchView;
    private ListView listView;
    private List<SelectRangeItem> items = new ArrayList<>();
    private BaseListAdapter<SelectRangeItem> adapter;
    /**
     * Read from the "type" extra with a default of 1; 1 gives the title "选择巡检" and any other value
     * gives "选择门店", and the same number is sent to the server as rangeType.
     */
    private int rangeType;
    /**
     * Only used to recolor the search commit text when it equals "1".
     */
    private String qscValue;
    /**
     * Holds selections across searches, so it may contain ids not in items; every add first checks
     * contains, so no id appears twice.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * True only when the current list is non-empty and every shown item is selected; the
     * select-all handlers flip it, and updateSelection and onSuccess recompute it.
     */
    private boolean checkAll;
    /**
     * 初始化界面
     */
    private void initView() {
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        getHeadBar().setTitleText(rangeType == 1 ? "选择巡检" : "选择门店");
        getHeadBar().setRightText("确定");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                //确定
                Intent intent = new Intent();
                // The whole list is returned, including ids selected under earlier searches that
                // are not shown now.
                intent.putStringArrayListExtra("selectIds", selectedIds);
                setResult(RESULT_OK, intent);
                destroyCurrentActivity();
            }
        });

        emptyView = (EmptyView) findViewById(R.id.emptyView);
        detailLayout = findViewById(R.id.detailLayout);

        allLayout = findViewById(R.id.ll_all);
        searchView = (SearchView) findViewById(R.id.searchView);
        // In this mode onSearch runs when the search is committed; it stores the keyword and
        // reloads the list.
        searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
        if (TextUtils.equals(qscValue,"1")){
            TextView commitView = searchView.findViewById(R.id.searchCommitView);
            commitView.setTextColor(getResources().getColor(R.color.defaultPurple));
        }
        searchView.setHint(App.getInstance().getLoginInfo().isNotInStore() ? "搜索巡检门店" : "搜索巡检名称");
        checkAllBox = findViewById(R.id.checkView);
        listView = (ListView) findViewById(R.id.listView);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String key) {
                keyword = key;
                loadData();
            }
        });
        // The adapter is built on the items list itself, which onSuccess clears and refills in
        // place, so notifyDataSetChanged is enough to show new data.
        adapter = new BaseListAdapter<SelectRangeItem>(SelectInspectionActivity.this, items, R.layout.inspection_item_select_inspection) {
            @Override
            public void bindData(ViewHolder holder, SelectRangeItem item, int position) {
                holder.setText2(R.id.tv_inspection_name, item.Name);
                holder.findView(R.id.iv_isLianSuo).setVisibility(item.Type == 1 ? View.VISIBLE : View.GONE);

                CheckBox selectBox = (CheckBox) holder.findView(R.id.cb_select);
                LinearLayout selectLayout = (LinearLayout) holder.findView(R.id.ll_layout);
                // Checked state is worked out from selectedIds on every bind because list rows are
                // recycled and keep no state of their own.
                selectBox.setChecked(isSelected(item.Id));
                selectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the row: if the id is already in selectedIds it is removed,
                        // otherwise it is added. updateSelection then updates the select-all box,
                        // and the redraw refreshes the checkboxes.
                        boolean selected = isSelected(item.Id);
                        updateSelection(item, !selected);
                        notifyDataSetChanged();
                    }
                });
            }
        };


        listView.setAdapter(adapter);
        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogManager.debug("isCheckAll---"+checkAll);
                LogManager.debug(selectedIds.size()+"");
                // The toggle follows checkAll rather than the checkbox, then sets the checkbox to
                // match. Only shown items change, so clearing removes just their ids and
                // selections from other searches stay.
                if (!checkAll){
                    setAllSelected(items,true);
                    checkAllBox.setChecked(true);
                    checkAll = true;
                } else {
                    checkAll = false;
                    setAllSelected(items,false);
                    checkAllBox.setChecked(false);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // The checkbox has already changed its own checked state on click, so this handler only
        // updates checkAll and the selection.
        checkAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogManager.debug("isCheckAll---"+checkAll);
                LogManager.debug(selectedIds.size()+"");
                if (!checkAll){
                    setAllSelected(items,true);
                    checkAll = true;
                } else {
                    checkAll = false;
                    setAllSelected(items,false);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Linear scan of selectedIds, done for every bound row and inside the select-all loops.
     */
    private boolean isSelected(String id) {
        return selectedIds.contains(id);
    }


    /**
     * Each call replaces the whole list. qsc is always sent as "1" here, whatever qscValue is, and
     * targetTenantId is forwarded only when the caller supplied it.
     */
    private void loadData() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("value",keyword);
        params.put("qsc","1");
        params.putInt("rangeType",rangeType);
        if (getIntent().hasExtra("targetTenantId")){
            params.put("targetTenantId",getIntent().getStringExtra("targetTenantId"));
        }
        HttpUtil.request(this,"Inspection/GetProblemsFocusRanges", params, new ListResponseHandler<SelectRangeItem>(SelectRangeItem.class, false, false) {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(List<SelectRangeItem> response) {
                items.clear();
                if (response != null && response.size() > 0) {
                    items.addAll(response);
                }
                // An empty list starts as false, so the select-all box is unchecked when nothing
                // is shown; with 3 items of which 2 are selected the loop also gives false.
                boolean allShownSelected = !items.isEmpty();
                for (SelectRangeItem item : items) {
                    if (!isSelected(item.Id)) allShownSelected = false;
                }
                checkAll = allShownSelected;
                checkAllBox.setChecked(allShownSelected);
                adapter.notifyDataSetChanged();
                // An empty result shows the empty view in place of the list, even though
                // selections from earlier searches are kept.
                if (items.size() == 0) {
                    emptyView.showEmptyResult();
                    emptyView.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, String msg) {
                super.onError(errorInfo, msg);
                // Retryable errors show a retry action that calls loadData again with the same
                // keyword; other errors only show the server error.
                if (errorInfo.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);
            }
        });

    }
    /**
     * Adds the id without duplicating it, or removes it, then counts the shown items that are
     * selected. With 4 items all selected checkAll becomes true; with 0 items the count is 0 and
     * it stays false.
     */
    public void updateSelection(SelectRangeItem item, boolean selected) {
        if (selected) {
            if (!selectedIds.contains(item.Id)) selectedIds.add(item.Id);
        } else {
            selectedIds.remove(item.Id);
        }
        LogManager.debug("selectIds----"+selectedIds.size());
        int count = 0;
        for (SelectRangeItem item2 : items) {
            if (isSelected(item2.Id)) count++;
        }

        if (count > 0 && count == items.size()) {
            checkAll = true;
            checkAllBox.setChecked(true);
        } else {
            checkAll = false;
            checkAllBox.setChecked(false);
        }
    }

    /**
     * Changes only selectedIds; the callers must update checkAll and the checkbox themselves.
     */
    public void setAllSelected(List<SelectRangeItem> items, boolean selected) {
        for (SelectRangeItem item : items) {
            if (selected) {
                if (!selectedIds.contains(item.Id)) selectedIds.add(item.Id);
            } else {
                selectedIds.remove(item.Id);
            }
        }
        LogManager.debug("selectIds----"+selectedIds.size());
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_select_inspection);
        Intent intent = getIntent();
        qscValue = intent.getStringExtra("qsc");
        rangeType = intent.getIntExtra("type",1);
        ArrayList<String> selectIds = intent.getStringArrayListExtra("selectIds");
        selectedIds.addAll(selectIds);
        // initView must run before loadData because the load callbacks use the adapter, the
        // checkbox and the empty view.
        initView();
        loadData();
    }



}
