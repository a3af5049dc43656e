/*
 * Lists recommended regulations grouped by type. Each outer ListView row shows a type name, a
 * "more" link and a nested vertical RecyclerView of that type's regulations. onCreate first fills
 * the list from DataCache, then loadData(true) fetches GetRegulationsTypeList with the current
 * search keyword. Results replace regulationList through updateList and refreshAdapter, which
 * creates the CommonAdapter once and afterwards only notifies it. Unfiltered non-empty results are
 * written back to the cache for the next start. Tapping a regulation opens RegulationShowActivity
 * with request code 170, and a result with use=true bumps that regulation's use count and redraws
 * the list.
 */
package com.tormerex.cloud.regulation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.data.DataCache;
import com.tormerex.cloud.data.DataCache.CacheKey;
import com.tormerex.cloud.data.DotHelper;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.Regulation;
import com.tormerex.cloud.bean.RegulationData;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.regulation.R;
import com.tormerex.cloud.view.SearchView;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.tormerex.cloud.view.refresh.RefreshListContainer;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class RegulationRecommendActivity extends BaseActivity {

    private SearchView searchView;
    private RefreshListContainer refreshContainer;
    private SimpleNoDataView noDataView;
    private ListView listView;
    private CommonAdapter<RegulationData> adapter;
    /**
     * updateList clears and refills this same instance, and refreshAdapter hands it over only
     * once, so its contents change in place rather than the field being reassigned.
     */
    private List<RegulationData> regulationList = new ArrayList<RegulationData>();
    /**
     * Set only by the search listener. Null or empty means an unfiltered request, and only
     * unfiltered results are cached.
     */
    private String searchKeyword;

    private void initHeadBar() {
        getHeadBar().setTitleText("制度推荐");
        getHeadBar().setRedDotVisible(DotHelper.hasDot(DotType.MY_NEED_DUDU_RULE));
        getHeadBar().setRightText("我要制度");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity(MyRegulationDemandActivity.class);
            }
        });
    }

    private void updateList(List<RegulationData> list) {
        // A null list, such as a cache miss at startup, keeps the current rows but still builds
        // the adapter, so the ListView always gets one.
        if (null != list) {
            regulationList.clear();
            regulationList.addAll(list);
        }
        refreshAdapter();
    }

    /**
     * 搜索
     */
    private void loadData(final boolean clearCurrentData) {
        RequestParams params = new RequestParams(AppContext.commonParams);
        //没有关键字时传searchString=""
        if (!TextUtils.isEmpty(searchKeyword)) {
            params.put("searchString", searchKeyword);
        } else {
            params.put("searchString", "");
        }
        HttpHelper.request(this, "mRegulation/GetRegulationsTypeList", params, new ListResponseHandler<RegulationData>(RegulationData.class) {
            @Override
            protected void handStart() {
                // Only loads not started by the pull gesture start the indicator here; the pull
                // gesture itself calls loadData(false).
                if (clearCurrentData) {
                    refreshContainer.startRefresh(false);
                }
            }

            @Override
            protected void handFinish() {
                refreshContainer.completeRefresh(1000);
            }

            @Override
            public void onError(HttpResponseHandler.ErrorType errorType, String msg) {
                super.onError(errorType, msg);
                // The retry view appears only when nothing is on screen; with cached or earlier
                // rows the failure leaves those rows visible.
                if (regulationList.isEmpty()) {
                    noDataView.showError("数据加载失败,请下拉刷新", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(true);
                        }
                    });
                } else {
                    noDataView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onListResult(List<RegulationData> list) {
                // A null list leaves current rows and the cache untouched; only the refresh mode
                // is reset.
                if (list == null) {
                    refreshContainer.setMode(RefreshMode.TOP);
                    return;
                }
                refreshContainer.setMode(RefreshMode.TOP);
                // Search results and empty responses are never cached, so a keyword search or an
                // empty reply cannot overwrite the stored recommendations.
                if (!list.isEmpty() && TextUtils.isEmpty(searchKeyword)) {
                    DataCache.put(CacheKey.REGULATION_RECOMMEND.getKey(), list);
                }
                updateList(list);

                // Checked after updateList, so an empty response clears the rows and shows the
                // no-data text with a reload click.
                noDataView.showIf(regulationList.isEmpty(), 0, "暂时没有推荐的制度", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData(true);
                    }
                });
            }
        });
    }


    private void initViews() {
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
        searchView.setClearCommit(true);
        searchView.setOnSearchListener(new SearchView.SearchListener() {
            @Override
            public void onSearch(String keyword) {
                // The keyword is stored before loading because loadData reads it both for the
                // request and for the cache check.
                searchKeyword = keyword;
                loadData(true);
            }
        });
        refreshContainer = (RefreshListContainer) findViewById(R.id.refreshLayout);
        listView = (ListView) refreshContainer.getRefreshableView();
        noDataView = (SimpleNoDataView) findViewById(R.id.simpleNoData);
        refreshContainer.setMode(RefreshMode.TOP);
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // false keeps handStart from starting the indicator the gesture already shows.
                loadData(false);
            }
        });
    }

    private void refreshAdapter() {
        if (adapter == null) {
            // The outer adapter is built on first call only; later calls just notify it, since it
            // already holds regulationList.
            adapter = new CommonAdapter(this, true, regulationList, R.layout.regulation_item_regulation_recommend_layout) {
                @Override
                public void bindData(ViewHolder holder, Object o, int position) {
                    fillItem(holder, (RegulationData) o, position);
                }

                public void fillItem(ViewHolder holder, final RegulationData data, int position) {
                    TextView titleView = (TextView) holder.getView(R.id.tv_title);
                    titleView.setText(data.Name);
                    TextView moreView = (TextView) holder.getView(R.id.tv_more);
                    // The listener is set on every bind, so a recycled row opens the type it
                    // currently shows.
                    moreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //更多
                            Intent intent = new Intent(RegulationRecommendActivity.this, RegulationRecommendListActivity.class);
                            // TypeId and TypeName let the next screen list this one type.
                            intent.putExtra("TypeId", data.Id);
                            intent.putExtra("TypeName", data.Name);
                            jumpToActivity(intent);
                        }
                    });
                    RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
                    // A new list per bind holds the same Regulation references as data.list, so
                    // counts changed in onActivityResult show up here. A null data.list becomes an
                    // empty list.
                    List<Regulation> list = new ArrayList<Regulation>();
                    if (data.list != null) {
                        // "More" appears only at three or more entries; for example, two entries
                        // hide it and three show it.
                        moreView.setVisibility(data.list.size() >= 3 ? View.VISIBLE : View.GONE);
                        list.addAll(data.list);
                    } else {
                        moreView.setVisibility(View.GONE);
                    }
                    // The nested layout manager and adapter are recreated on each bind, so
                    // notifying the outer adapter also rebuilds every visible nested list.
                    recyclerView.setLayoutManager(new LinearLayoutManager(RegulationRecommendActivity.this, LinearLayoutManager.VERTICAL, false));
                    recyclerView.setAdapter(new RegulationAdapter(RegulationRecommendActivity.this, list));
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 对应的regulationList中的list
     */
    private class RegulationAdapter extends RecyclerView.Adapter {

        private Context context;
        /**
         * Never null, since the only caller passes a freshly built list.
         */
        private List<Regulation> regulations;

        public RegulationAdapter(Context context, List<Regulation> regulations) {
            this.context = context;
            this.regulations = regulations;
        }

        @Override
        public int getItemCount() {
            return regulations.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns RegulationViewHolder.
            bindItemHolder((RegulationViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public RegulationViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View inflate_itemView = LayoutInflater.from(context).inflate(R.layout.regulation_item_recycle_regulation, parent, false);
            return new RegulationViewHolder(inflate_itemView);
        }

        public void bindItemHolder(RegulationViewHolder holder, final int position) {
            final Regulation regulation = regulations.get(position);
            // The tag carries the bound regulation, so a click reads the item this view shows at
            // click time.
            holder.itemView.setTag(regulation);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //条目点击监听
                    selectedRegulation = (Regulation) v.getTag();
                    Intent intent = new Intent(mContext, RegulationShowActivity.class);
                    intent.putExtra("regulation", selectedRegulation);
                    // Position within this type's nested list; onActivityResult here does not read
                    // it back.
                    intent.putExtra("position", position);
                    // Request code 170 is the one onActivityResult checks.
                    jumpToActivityForResult(intent, 170);
                }
            });
            holder.contentView.setText(regulation.Title);
            // For example, a TenantUseCount of 4 shows as "4店使用".
            holder.numView.setText(regulation.TenantUseCount + "店使用");
            holder.iconView.setVisibility(View.GONE);
        }
    }

    /**
     * Set by a nested row click and read when RegulationShowActivity returns. It is the same
     * object held in regulationList's nested data.
     */
    private Regulation selectedRegulation;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 170 && resultCode == RESULT_OK) {
            boolean use = data.getBooleanExtra("use", false);
            if (use && selectedRegulation != null) {
                selectedRegulation.IsUse = 1;
                selectedRegulation.TenantUseCount = selectedRegulation.TenantUseCount + 1;
                // Redrawing rebinds the outer rows, which rebuilds the nested adapters. A count of
                // 4 then shows as "5店使用".
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 单个item的ViewHolder
     */
    private class RegulationViewHolder extends RecyclerView.ViewHolder {

        /**
         * Shows the use-count text set in bindItemHolder.
         */
        private final TextView numView;
        private final TextView contentView;
        /**
         * Always hidden in bindItemHolder.
         */
        private final ImageView iconView;

        public RegulationViewHolder(View itemView) {
            super(itemView);
            numView = (TextView) itemView.findViewById(R.id.tv_num);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regulation_activity_regulation_list);
        initHeadBar();
        // Views must exist before updateList, because refreshAdapter sets the adapter on listView.
        initViews();
        // Cached rows appear at once, before the network load finishes.
        updateList(DataCache.getList(CacheKey.REGULATION_RECOMMEND.getKey(), RegulationData.class));
        loadData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on each resume because the dot state can change while
        // MyRegulationDemandActivity is open.
        getHeadBar().setRedDotVisible(DotHelper.hasDot(DotType.MY_NEED_DUDU_RULE));
    }

}
