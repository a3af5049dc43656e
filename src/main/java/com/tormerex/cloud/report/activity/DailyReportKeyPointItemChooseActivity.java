/*
 * Lets the user choose key-point report items from a list loaded from the server, then returns the
 * choice to the caller. The starting choice comes from the "selectItems" extra. selectedItems is
 * shared by the full list, the search list and the select-all box, and every toggle refreshes the
 * count on the header's confirm button. Typing text runs ItemFilter over allItems and shows the
 * matches in a second list. The confirm button refuses an empty choice; otherwise it returns a
 * copy of selectedItems with RESULT_OK and closes the screen.
 */
package com.tormerex.cloud.report.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.ReportSimpleItem;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.report.R;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.JsonUtil;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.sortkey.WindowUtil;
import com.tormerex.cloud.view.SearchView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * desc : 选择日报重点关注项目
 */
public class DailyReportKeyPointItemChooseActivity extends BaseActivity implements View.OnClickListener {

    private SearchView searchView;

    private ListView listView;
    /**
     * Holds search matches. It is made visible by each filter result and hidden when the search
     * text is cleared.
     */
    private ListView searchListView;

    private LinearLayout selectAllLayout;  //全选的布局
    private ImageView selectAllBox;   //全选框

    /**
     * adapter is bound to allItems. searchAdapter is created on the first search result and is
     * bound to searchResults.
     */
    private ItemAdapter adapter;
    private ItemAdapter searchAdapter;

    /**
     * Filled only by the loadItems result. The filter and the adapter hold this same list, so it
     * is always changed in place and never replaced.
     */
    private List<ReportSimpleItem> allItems = new ArrayList<>();  //全部数据
    /**
     * searchAdapter holds this exact list, so publishResults clears and refills it rather than
     * assigning a new one.
     */
    private List<ReportSimpleItem> searchResults = new ArrayList<>(); //搜索结果
    private ItemFilter filter;

    /**
     * The user's current choice, starting with the items passed in by the caller. Items are added
     * in click order, and contains checks keep select-all from adding duplicates.
     */
    private List<ReportSimpleItem> selectedItems = new ArrayList<>();   //选中的数据

    private boolean isExperience;  //是否是体验的
    private boolean fromNoDataActivity; //是否是无数据状态到这里来的
    private View experienceHeadView;
    private TextView experienceExitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_daily_report_activity_key_point_item_choose_layout);

        // Unchecked cast of the serializable extra. An absent extra becomes an empty list.
        List<ReportSimpleItem> selectList = (List<ReportSimpleItem>) getIntent().getSerializableExtra("selectItems");
        if (selectList == null)
            selectList = new ArrayList<>();
        LogUtil.log("selectList------" + JsonUtil.toJson(selectList));

        isExperience = getIntent().getBooleanExtra("isExperience", false);
        fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);

        // Filled before initHeadBar so the confirm text shows the starting count. For example, 3
        // items passed in give "确定(3)".
        selectedItems.addAll(selectList);

        initHeadBar();
        // Must run before loadItems, because the load callback refreshes the adapter created here.
        initSearchViews();

        //获取所有的数据
        loadItems();
    }

    /**
     * desc   : 初始化搜索相关的视图
     */
    private void initSearchViews() {
        // The filter keeps a reference to allItems while it is still empty, and reads whatever the
        // list holds at filtering time.
        filter = new ItemFilter(allItems);

        searchView = findViewById(R.id.searchView);
        searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        searchView.setHint("搜索项目名称");
        searchView.setOnSearchListener(new SearchView.SimpleSearchListener() {
            @Override
            public void onSearch(String text) {
                // Empty text hides the search list instead of filtering, which leaves the full
                // list in view, refreshed.
                if (!TextUtils.isEmpty(text)) {
                    // Android's Filter runs performFiltering on a worker thread and publishResults
                    // on the UI thread.
                    filter.filter(text);
                } else {
                    searchListView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        searchView.configureInput();

        selectAllLayout = findViewById(R.id.ll_all);
        selectAllBox = findViewById(R.id.iv_allbox);
        selectAllLayout.setOnClickListener(this);
        selectAllBox.setOnClickListener(this);

        listView = findViewById(R.id.listView);
        searchListView = findViewById(R.id.searchListView);

        adapter = new ItemAdapter(mContext, allItems, 0);
        listView.setAdapter(adapter);
    }

    /**
     * desc   : 初始化标题栏
     */
    private void initHeadBar() {
        experienceHeadView = addTopView(R.layout.report_experience_head);
        experienceExitView = experienceHeadView.findViewById(R.id.experience_exit);
        if (isExperience) {
            experienceHeadView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
                WindowUtil.setStatusBarMode(getWindow(), true);
            }
        } else {
            experienceHeadView.setVisibility(View.GONE);
        }
        experienceExitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyCurrentActivity();
                if (fromNoDataActivity) {
                    jumpToActivity(DailyReportNoDataActivity.class);
                } else {
                    boolean isMultiTenant = AppContext.getInstance().getUserInfo().IsMultiTenant;
                    jumpToActivity(isMultiTenant ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class);
                }
            }
        });

        getHeadBar().applyTheme(getCustomTheme());
        getHeadBar().setTitleText("重点关注项目");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightText("确定" + "(" + selectedItems.size() + ")");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with nothing chosen shows a toast asking for at least one item and
                // keeps the screen open.
                if (selectedItems.size() == 0) {
                    ToastUtil.show("最少选择1个指标项！");
                    return;
                }

                Intent intent = new Intent();
                // A new ArrayList is put in the extra, which the caller reads back under the same
                // "selectItems" key.
                intent.putExtra("selectItems", new ArrayList<>(selectedItems));
                setResult(Activity.RESULT_OK, intent);
                destroyCurrentActivity();
            }
        });
    }

    //全选点击回调
    @Override
    public void onClick(View v) {
        // Clicking either the select-all row or its box runs the same toggle.
        if (v.getId() == R.id.ll_all || v.getId() == R.id.iv_allbox) {
            // The box's current state sets the direction. Example: allItems is A, B, C and A is
            // already chosen; select-all adds only B and C, so the count becomes 3. Deselect
            // clears everything, including caller items that are not in allItems.
            if (!selectAllBox.isSelected()) {   //全选
                for (ReportSimpleItem item : allItems) {
                    if (!selectedItems.contains(item)) selectedItems.add(item);
                }
            } else {                            //全不选
                selectedItems.clear();
            }
            adapter.notifyDataSetChanged();

            getHeadBar().setRightText("确定" + "(" + selectedItems.size() + ")");

            // Flipped after the change, so the box shows the new state.
            selectAllBox.setSelected(!selectAllBox.isSelected());
        }
    }

    /**
     * desc : 指标项适配器
     */
    private class ItemAdapter extends CommonAdapter {
        /**
         * The row layout is fixed here, and the given list is bound by reference.
         */
        public ItemAdapter(Context context, List<ReportSimpleItem> bindList, int type) {
            super(context, bindList, R.layout.report_item_key_point_item_choose_layout);
        }

        /**
         * Each bind reads the box state from selectedItems membership, so notifyDataSetChanged is
         * enough to redraw every check mark.
         */
        public void bindItem(ViewHolder holder, final ReportSimpleItem item, int position) {
            holder.setText(R.id.tv_name, item.Name);
            ImageView checkBoxView = (ImageView) holder.getView(R.id.iv_box);
            LogUtil.log("selectSet.contains(item)-----" + selectedItems.contains(item));
            checkBoxView.setSelected(selectedItems.contains(item));
            checkBoxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // contains and remove match items through ReportSimpleItem.equals.
                    if (selectedItems.contains(item)) {
                        selectedItems.remove(item);
                    } else {
                        selectedItems.add(item);
                    }
                    // Refreshes only the adapter this row belongs to. When the row is in the
                    // search list, the full list is refreshed once the search text is cleared.
                    notifyDataSetChanged();
                    getHeadBar().setRightText("确定" + "(" + selectedItems.size() + ")");
                    // The select-all box is on only when every loaded item is selected.
                    selectAllBox.setSelected(selectedItems.containsAll(allItems));
                }
            });

            // Tapping anywhere on the row does the same toggle as tapping the check box.
            holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedItems.contains(item)) {
                        selectedItems.remove(item);
                    } else {
                        selectedItems.add(item);
                    }
                    notifyDataSetChanged();
                    getHeadBar().setRightText("确定" + "(" + selectedItems.size() + ")");
                    selectAllBox.setSelected(selectedItems.containsAll(allItems));
                }
            });
        }

        @Override
        public void bindData(ViewHolder holder, Object data, int position) {
            bindItem(holder, (ReportSimpleItem) data, position);
        }
    }

    //获取所有的项目
    private void loadItems() {
        // The request starts from the shared base parameters in AppContext.
        Map<String, String> params = AppContext.getInstance().baseParams;
        RequestParams rp = new RequestParams(params);
        rp.put("mode", "2");
        // The IsDemo flag is sent only in experience mode.
        if (isExperience) {
            rp.put("IsDemo", 1);
        }
        // A dialog is shown while the request runs and closed when it finishes.
        HttpHelper.request(mContext, "mDailyReport/GetSingleTenantTrendComparisonReportItems", rp, new ListResponseHandler<ReportSimpleItem>(ReportSimpleItem.class) {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onResult(List<ReportSimpleItem> items) {
                // Replaced in place so that adapter and filter keep seeing the same list. A null
                // result leaves the list empty.
                allItems.clear();
                if (items != null) allItems.addAll(items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 搜索项目过滤器
     */
    private class ItemFilter extends Filter {

        /**
         * The same list object as allItems.
         */
        private List<ReportSimpleItem> items;

        public ItemFilter(List<ReportSimpleItem> items) {
            this.items = items;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            List<ReportSimpleItem> res = new ArrayList<>();
            // For empty text, the full list object itself is returned, not a filtered copy.
            if (TextUtils.isEmpty(constraint)) {
                synchronized (this) {
                    if (items != null) {
                        result.values = items;
                    }
                }
            } else {
                synchronized (this) {
                    res.clear();
                    if (items != null) {
                        for (final ReportSimpleItem item : items) {
                            // A plain, case-sensitive substring match on Name. For example, "门店"
                            // matches "一号门店".
                            if (item.Name.contains(constraint.toString())) {
                                res.add(item);
                            }
                        }
                        result.values = res;
                    }
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            //得到搜索结果
            List<ReportSimpleItem> result = (List<ReportSimpleItem>) results.values;
            searchResults.clear();
            searchResults.addAll(result);
            // The first result creates the search adapter and attaches it to the list. Later
            // results only notify the adapter.
            if (searchAdapter == null) {
                searchAdapter = new ItemAdapter(mContext, searchResults, 0);
                searchListView.setAdapter(searchAdapter);
            } else {
                searchAdapter.notifyDataSetChanged();
            }
            // The list is shown after every result, even when nothing matched.
            searchListView.setVisibility(View.VISIBLE);
        }
    }

}
