/*
 * Lets the user pick several stores or departments from a server-loaded list and returns the
 * picked ids and a short label to the caller. onCreate reads the mode and any pre-selected ids,
 * sets up the header bar and the select-all header row, then starts one request: stores when
 * IsStore is true, organisations otherwise. Both requests end in showData, which stores the full
 * list, wires the search box to a filter over it and hands the rows to refreshList. Selection
 * lives in two sets, ids and names, which the row clicks, the select-all row and the confirm
 * button all share.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.a.CommonAdapter;
import com.tormerex.cloud.a.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CommonModel;
import com.tormerex.cloud.bean.NoticeOrg;
import com.tormerex.cloud.bean.Store;
import com.tormerex.cloud.core.R;
import com.tormerex.cloud.k.HttpCallback;
import com.tormerex.cloud.k.ListCallback;
import com.tormerex.cloud.r.HttpHelper;
import com.tormerex.cloud.r.JsonUtil;
import com.tormerex.cloud.r.LogUtil;
import com.tormerex.cloud.r.ToastUtil;
import com.tormerex.cloud.view.SearchView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StoreOrDepartListActivity extends BaseActivity {

    private ListView listView;
    private CommonAdapter adapter;
    /**
     * Full loaded list. showData clears and refills it in place, so the filter built over it keeps
     * seeing the current data.
     */
    private List<CommonModel> allModels = new ArrayList<>();
    /**
     * Rows currently displayed. The adapter is bound to this list object, so it is only cleared
     * and refilled, never replaced.
     */
    private List<CommonModel> shownModels = new ArrayList<>();
    /**
     * Ids picked so far, seeded from the caller's idList. They may include ids that never appear
     * in the loaded list.
     */
    private Set<String> selectedIds = new HashSet<>();
    /**
     * Names of picked rows, used only for the label. Seeded ids add no names, so this set can be
     * empty while the id set is not.
     */
    private Set<String> selectedNames = new HashSet<>();
    private boolean storeMode;

    private RelativeLayout allLayout;

    private LinearLayout noDataLayout;

    private SearchView searchView;

    private TextView selectAllText;
    private LinearLayout itemLayout;
    private ImageView selectAllIcon;

    private void loadOrgs() {
        RequestParams params = new RequestParams(AppContext.commonParams);
        // The callback keeps its built list in its own models field. If the response or its Orgs
        // list is null, the no-data view is shown and models stays null, so a later showData call
        // from onComplete shows the no-data view again.
        HttpHelper.request(AppContext.getInstance(), "Notice/GetOrgsForCreateNotice", params, new HttpCallback<NoticeOrg>(NoticeOrg.class) {

            private List<CommonModel> models;

            @Override
            public void onSuccess(NoticeOrg t) {
                if (t != null) {
                    List<NoticeOrg.OrgsEntity> data = t.Orgs;
                    if (data != null) {
                        models = new ArrayList<>();
                        for (NoticeOrg.OrgsEntity org : data) {
                            // Concatenating with "" turns a null Id or Name into the text null.
                            models.add(new CommonModel(org.Id + "", org.Name + ""));
                        }
                    } else {
                        //显示无数据的界面
                        allLayout.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        getHeadBar().setRightVisible(false);
                    }
                } else {
                    //显示无数据的界面
                    allLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    getHeadBar().setRightVisible(false);
                }
            }

            @Override
            public void onComplete() {
                showData(models);
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }
        });
    }

    private void showData(List<CommonModel> list) {
        LogUtil.log("initData");

        // A null or empty list only shows the no-data view and keeps whatever allModels held
        // before.
        if (list == null || list.isEmpty()) {
            allLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
            getHeadBar().setRightVisible(false);
        } else {
            allLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            allModels.clear();
            allModels.addAll(list);
            // Each call makes a new filter and search listener. The filter reads allModels, so
            // searches always run over the full list, not over the rows shown.
            final CommonModelFilter filter=new CommonModelFilter(allModels);
            searchView.setOnSearchListener(new SearchView.SearchListener() {
                @Override
                public void onSearch(String s) {
                    filter.filter(s);
                }
            });
            refreshList(list);
        }
    }

    /**
     * Returns true when allModels is empty, so before data arrives the select-all row counts as
     * fully selected and a click clears the sets. With ids {1,2} loaded and selectedIds {1}, the
     * loop stops at 2 and returns false.
     */
    private boolean allSelected() {
        for (CommonModel model : allModels) {
            if (!selectedIds.contains(model.Id)) {
                return false;
            }
        }
        return true;
    }

    private void loadStores() {
        RequestParams params = new RequestParams(AppContext.commonParams);
        // Same flow as loadOrgs, but each store also carries its brand name, which its row shows
        // as a prefix.
        HttpHelper.request(AppContext.getInstance(), "mCommon/getTenants", params, new ListCallback<Store>(Store.class) {

            private List<CommonModel> models;

            @Override
            public void onListSuccess(List<Store> list) {
                if (list != null) {
                    models = new ArrayList<>();
                    for (Store store : list) {
                        LogUtil.log("store   " + store.Name);
                        models.add(new CommonModel(store.Id + "", store.Name, store.BrandName));
                    }
                } else {
                    //显示无数据的界面
                    allLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    getHeadBar().setRightVisible(false);
                }
            }

            @Override
            public void onComplete() {
                showData(models);
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }
        });
    }

    private void refreshList(List<CommonModel> list) {
        LogUtil.log("initRecycleView");
        // The select-all icon is on when every loaded model's id is selected.
        selectAllIcon.setSelected(allSelected());
        shownModels.clear();
        shownModels.addAll(list);

        if (adapter == null) {
            // Created once, on the first call. Later calls only copy the new rows into shownModels
            // and notify the adapter, keeping the click listener and header in place.
            adapter = new CommonAdapter(this, shownModels, R.layout.item_activity_store_or_depart_list) {
                public void bindItem(ViewHolder h, CommonModel model, int position) {
                    TextView tv_name = (TextView) h.getView(R.id.tv_name);
                    ImageView iv_tip = (ImageView) h.getView(R.id.iv_tip);
                    // With a brand, a row reads brand, " - ", name; without one, only the name
                    // shows. The tick icon follows selectedIds, so changes appear only after
                    // notifyDataSetChanged.
                    if (TextUtils.isEmpty(model.Extra)) {
                        tv_name.setText(model.Name);
                    } else {
                        tv_name.setText(model.Extra + " - " + model.Name);
                    }
                    if (selectedIds.contains(model.Id)) {
                        iv_tip.setSelected(true);
                    } else {
                        iv_tip.setSelected(false);
                    }
                }

                @Override
                public void bindData(ViewHolder h, Object item, int position) {
                    bindItem(h, (CommonModel) item, position);
                }
            };
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions include the select-all header, so the header count is subtracted
                    // to index into shownModels.
                    final CommonModel model = shownModels.get(position - listView.getHeaderViewsCount());
                    if (model != null) {
                        if (selectedIds.contains(model.Id)) {
                            selectedIds.remove(model.Id);
                            // Several rows may share a name, so the name is removed and then added
                            // back if another still-selected loaded row has it. Example: ids 1 and
                            // 2 are both named Sales and both selected. Unselecting 1 drops Sales,
                            // then the loop finds 2 and adds Sales back.
                            selectedNames.remove(model.Name);
                            for (CommonModel other : allModels) {
                                if (selectedIds.contains(other.Id) && TextUtils.equals(other.Name, model.Name)) {
                                    selectedNames.add(model.Name);
                                }
                            }
                        } else {
                            selectedIds.add(model.Id);
                            selectedNames.add(model.Name);
                        }
                        LogUtil.log("selectIdSet.size() " + selectedIds.size());
                        //刷新全选按钮的显示
                        selectAllIcon.setSelected(allSelected());
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
    private void initViews() {
        allLayout = (RelativeLayout) findViewById(R.id.rl_all);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_no_data);
        searchView = (SearchView) findViewById(R.id.searchView);
        if (storeMode) {
            searchView.setHint("搜索门店");
        } else {
            searchView.setHint("搜索部门");
        }
        listView = (ListView) findViewById(R.id.recycle);
        // The select-all row is inflated from the list-row layout and added as a list header, so
        // it scrolls with the list and shifts item positions by one.
        View view = getLayoutInflater().inflate(R.layout.item_activity_store_or_depart_list, null);
        selectAllText = (TextView) view.findViewById(R.id.tv_name);
        itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
        selectAllIcon = (ImageView) view.findViewById(R.id.iv_tip);
        selectAllText.setText("全选");
        selectAllIcon.setSelected(false);
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works on the full list, not the filtered rows. If every loaded id is picked,
                // both sets are cleared entirely, including caller-seeded ids; otherwise every
                // loaded id and name is added.
                if (allSelected()) {
                    //不显示选中
                    selectAllIcon.setSelected(false);
                    selectedIds.clear();
                    selectedNames.clear();
                } else {
                    //显示选中
                    selectAllIcon.setSelected(true);
                    for (CommonModel model : allModels) {
                        selectedIds.add(model.Id);
                    }
                    for (CommonModel model : allModels) {
                        selectedNames.add(model.Name);
                    }
                    LogUtil.log("selectIdSet" + selectedIds.size());
                    LogUtil.log("selectNameSet" + selectedNames.size());
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listView.addHeaderView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_or_depart_choose);
        Intent intent = this.getIntent();
        String title = intent.getStringExtra("title");
        // Defaults to false, so a caller that omits IsStore gets department mode.
        storeMode = intent.getBooleanExtra("IsStore", false);
        ArrayList<String> IdList = intent.getStringArrayListExtra("idList");
        if (IdList != null && !IdList.isEmpty()) {
            for (String id : IdList) {
                selectedIds.add(id);
            }
        }
        if (TextUtils.isEmpty(title)) {
            getHeadBar().setTitleText("选择发布范围2/2");
        } else {
            getHeadBar().setTitleText(title);
        }
        getHeadBar().setRightText("确定");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIds.isEmpty()) {
                    ToastUtil.show("请选择至少选择一项");
                } else {
                    // The result carries the ids both as a JSON string and as a list, with type
                    // "store" or "depart".
                    ArrayList<String> idList = new ArrayList<>(selectedIds);
                    String idJson = JsonUtil.toJson(idList);
                    Intent intent = new Intent();
                    intent.putExtra("type", storeMode ? "store" : "depart");
                    intent.putExtra("id", idJson + "");
                    intent.putStringArrayListExtra("idList", idList);
                    // Names come from a HashSet, so which two appear first is not fixed. With no
                    // names the label is a fixed placeholder; one or two names are listed
                    // comma-separated. Three or more show two names, then "...", the total count
                    // and a store or department unit.
                    List<String> nameList = new ArrayList<String>(selectedNames);
                    StringBuilder builder = new StringBuilder();
                    if (nameList.size() == 0) {
                        builder.append("无");
                    } else if (nameList.size() == 1) {
                        builder.append(nameList.get(0));
                    } else if (nameList.size() == 2) {
                        builder.append(nameList.get(0)).append(",").append(nameList.get(1));
                    } else {
                        builder.append(nameList.get(0)).append(",").append(nameList.get(1)).append("..." + "等").append(nameList.size()).append(storeMode ? "个门店" : "个部门");
                    }
                    LogUtil.log("builder-------" + builder.toString());
                    LogUtil.log("idJson " + idJson);
                    intent.putExtra("showText", builder.toString());
                    setResult(RESULT_OK, intent);
                    destroyCurrentActivity();
                }
            }
        });
        getHeadBar().setRightVisible(true);
        // Must run before the request, because the callbacks and showData use the layouts, search
        // view and select-all icon it looks up.
        initViews();
        if (storeMode) {
            loadStores();
        } else {
            loadOrgs();
        }
    }

    /**
     * Matches by case-sensitive substring on Name, and an empty query returns the given list
     * itself. Android's Filter runs performFiltering off the main thread and publishResults on it,
     * where refreshList updates the views.
     */
    class CommonModelFilter extends Filter {

        List<CommonModel> models;

        CommonModelFilter(List<CommonModel> models) {
            this.models=models;
        }


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            final List<CommonModel> list = new ArrayList<>();

            if (TextUtils.isEmpty(constraint)) {
                synchronized (this) {
                    if (models != null) {
                        results.values = models;

                    }
                }
            } else {
                synchronized (this) {
                    list.clear();
                    if (models != null) {
                        for (CommonModel commonModel : models) {
                            // Concatenating with "" turns a null name into the text null, which a
                            // query can still match.
                            if (("" + commonModel.Name).contains(constraint.toString())) {
                                list.add(commonModel);
                            }
                        }
                        results.values = list;
                    }
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            LogUtil.log("results.values--" + ((List) results.values).size());
            refreshList((List<CommonModel>) results.values);
        }
    }

}
