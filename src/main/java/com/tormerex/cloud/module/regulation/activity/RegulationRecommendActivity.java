/*
 * Lists regulation categories, each with an inline list of its regulations, loaded through the
 * base refresh list and filtered by a search keyword. initViews wires up the header bar, the
 * search box and a custom empty-view controller, then starts the first refresh. Each committed
 * search stores the keyword and refreshes again, and the request reads that keyword when it builds
 * its parameters. Each category row builds its own RecyclerView and RegulationAdapter, whose
 * clicks record the tapped regulation in currentRegulation. When RegulationShowActivity returns
 * with "use" set, onActivityResult updates that object and redraws the outer list, which rebinds
 * the rows from the same objects.
 */
package com.tormerex.cloud.module.regulation.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.Regulation;
import com.tormerex.cloud.bean.regulation.RegulationData;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 制度推荐
 */

public class RegulationRecommendActivity extends RefreshListActivity {
    private SearchView searchView;
    /**
     * Null or empty means no filter. It also decides whether the plain-empty or the search-empty
     * state is shown.
     */
    private String searchKeyword;
    @Override
    protected RefreshProxy createRefreshProxy() {
        return createRecommendRefreshConfig();
    }

    @Override
    protected void initViews() {
        super.initViews();
        getHeadBar().setTitleText("制度推荐");
        // The header's red dot follows the cached dot state for this type; onResume reads it
        // again.
        getHeadBar().setRedDotVisible(RedDotCache.hasDots(DotType.MY_NEED_DUDU_RULE));
        getHeadBar().setRightText("我要制度");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToActivity(MyRegulationDemandActivity.class);
            }
        });
        searchView = findViewById(R.id.searchView);
        searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
        searchView.setClearCommit(true);
        // Each commit overwrites the keyword before refreshing, so the next request and the
        // empty-state choice both see the new value.
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String s) {
                searchKeyword = s;
                startRefreshing();
            }
        });
        setEmptyViewController(new EmptyView.EmptyViewStateAdapter() {
            @Override
            public void onEmptyViewStateChanged(EmptyView emptyView, ErrorInfo errorInfo) {
                // A null errorInfo means the load succeeded but returned no items; the keyword
                // then selects which empty message appears.
                if (errorInfo == null){
                    if (TextUtils.isEmpty(searchKeyword)){
                        emptyView.showEmptyResult();
                    }else {
                        emptyView.showSearchEmpty();
                    }
                }else if (errorInfo.isRetryable()){
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startRefreshing();
                        }
                    });
                }else {
                    emptyView.showServerError();
                }
            }
        });
        startRefreshing();
    }

    /**
     * Set by RegulationAdapter clicks and read by onActivityResult. It points at the same object
     * held in the category's list, so changing it changes what later binds show.
     */
    private Regulation currentRegulation;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 170 matches the launch in RegulationAdapter. With "use" true, IsUse becomes
        // 1 and TenantUseCount rises by one. notifyDataSetChanged then rebinds each category row,
        // which builds a new inner adapter from data.list, so a count of 5 now shows as 6.
        if (requestCode == 170 && RESULT_OK == resultCode){
            boolean use = data.getBooleanExtra("use",false);
            if (use && currentRegulation != null){
                currentRegulation.IsUse = 1;
                currentRegulation.TenantUseCount++;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the cache on every resume so the dot follows changes made while another screen was
        // on top.
        getHeadBar().setRedDotVisible(RedDotCache.hasDots(DotType.MY_NEED_DUDU_RULE));
    }

    @Override
    protected boolean userDefaultEmptyViewController() {
        return false;
    }

    protected ListPage<RegulationData> createRecommendRefreshConfig(){
        return new ListPage<RegulationData>(this) {
            public RefreshListConfig createRefreshListConfig() {
                // Refreshes from the top only, with results kept under the recommend cache key.
                // The layout, refresh layout, view stub and empty layout ids are passed through to
                // the base page.
                return new RefreshListConfig(RefreshMode.TOP, CacheStore.CacheKey.REGULATION_RECOMMEND.getKey(),RegulationData.class,
                        R.layout.regulation_activity_regulation_list, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
            }

            protected void bindRecommend(ViewHolder holder, final RegulationData data, int position){
                TextView titleView = (TextView) holder.findView(R.id.tv_title);
                titleView.setText(data.Name);
                TextView moreView = (TextView) holder.findView(R.id.tv_more);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(RegulationRecommendActivity.this, RegulationRecommendListActivity.class);
                        // TypeId and TypeName are the extra keys RegulationRecommendListActivity
                        // reads.
                        intent.putExtra("TypeId",data.Id);
                        intent.putExtra("TypeName",data.Name);
                        RegulationRecommendActivity.this.jumpToActivity(intent);
                    }
                });
                RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recyclerView);
                // The new list copies the references, so the inner adapter holds the same
                // Regulation objects as data.list.
                List<Regulation> regulations = new ArrayList<>();
                if (data.list != null){
                    // The "more" link appears only for three or more regulations: 3 shows it and 2
                    // hides it. A null list hides it and leaves the inner list empty.
                    moreView.setVisibility(data.list.size()>=3?View.VISIBLE:View.GONE);
                    regulations.addAll(data.list);
                }else {
                    moreView.setVisibility(View.GONE);
                }
                // A fresh layout manager and adapter are set on every bind, because a recycled row
                // may still hold another category's list.
                recyclerView.setLayoutManager(new LinearLayoutManager(RegulationRecommendActivity.this, RecyclerView.VERTICAL, false));
                recyclerView.setAdapter(new RegulationAdapter(RegulationRecommendActivity.this, regulations));
            }

            @Override
            protected void bindItemData(ViewHolder holder, RegulationData item, int position) {
                bindRecommend(holder, item, position);
            }

            @Override
            protected ViewTypeProvider<RegulationData> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<>(R.layout.regulation_item_regulation_recommend_layout);
            }

            @Override
            public RefreshConfig initRefreshConfig() {
                return createRefreshListConfig();
            }
            @Override
            protected PageRequest2<RegulationData> initRefreshRequest(){
                return new ListRequest<RegulationData>(this,"mRegulation/GetRegulationsTypeList",RegulationData.class){
                    @Override
                    protected void initRequestParams(Map<String, String> requestParams) {
                        super.initRequestParams(requestParams);
                        // An empty string is sent when no keyword is set, so the parameter is
                        // always present.
                        requestParams.put("searchString",TextUtils.isEmpty(searchKeyword)?"":searchKeyword);
                    }
                };
            }
        };
    }

    /**
     * A non-static inner class, so its click handler writes the activity's currentRegulation field
     * and uses the activity's launcher.
     */
    private class RegulationAdapter extends RecyclerView.Adapter<RegulationViewHolder> {
        private Context context;
        private List<Regulation> regulations;

        public RegulationAdapter(Context context, List<Regulation> regulations) {
            this.context = context;
            this.regulations = regulations;
        }

        @Override
        public RegulationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.regulation_item_recycle_regulation, parent, false);
            return new RegulationViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RegulationViewHolder holder, final int position) {
            Regulation regulation = regulations.get(position);
            // The regulation is stored as the view's tag, and the click reads it back from the
            // view rather than from the bound variable.
            holder.itemView.setTag(regulation);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentRegulation = (Regulation) view.getTag();
                    Intent intent = new Intent(mContext, RegulationShowActivity.class);
                    intent.putExtra("regulation", currentRegulation);
                    // position is the index within this category's inner list at the time of
                    // binding.
                    intent.putExtra("position",position);
                    jumpToActivityForResult(intent,170);
                }
            });
            holder.contentView.setText(regulation.Title);
            holder.numView.setText(regulation.TenantUseCount + "店使用");
            // The icon is hidden for every row in this inner list.
            holder.iconView.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return regulations.size();
        }
    }

    private class RegulationViewHolder extends RecyclerView.ViewHolder {
        private final TextView numView;
        private final TextView contentView;
        private final ImageView iconView;

        public RegulationViewHolder(View itemView) {
            super(itemView);
            numView = itemView.findViewById(R.id.tv_num);
            contentView = itemView.findViewById(R.id.tv_content);
            iconView = itemView.findViewById(R.id.iv_icon);

        }
    }
}
