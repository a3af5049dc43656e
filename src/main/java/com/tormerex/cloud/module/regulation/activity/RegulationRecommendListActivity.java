/*
 * Shows the regulations of one category, named by the TypeId and TypeName extras, loaded in pages
 * of 20 with refresh from both ends. Each request sends the category id and a dateMark. The
 * dateMark is the current time for the first page, or the CreateTime of the last loaded item for
 * later pages. Tapping a row opens RegulationShowActivity; a result with "use" set updates the
 * tapped object and redraws the list.
 */
package com.tormerex.cloud.module.regulation.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.Regulation;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshPage;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 制度推荐列表页面
 */

public class RegulationRecommendListActivity extends RefreshListActivity {
    private String typeId;
    private String typeName;

    @Override
    protected RefreshProxy createRefreshProxy() {
        return createRegulationListConfig();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The extras must be read before startRefreshing, because the request reads typeId when it
        // builds its parameters.
        typeId = getIntent().getStringExtra("TypeId");
        typeName = getIntent().getStringExtra("TypeName");
        getHeadBar().setTitleText(typeName);
        startRefreshing();
    }

    /**
     * The same instance as the row's item, so the change made in onActivityResult appears after
     * notifyDataSetChanged.
     */
    private Regulation currentRegulation;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 matches the launch in bindRegulation. "use" true sets IsUse to 1 and
        // adds one to TenantUseCount, so 12 becomes 13, then the list is redrawn.
        if (requestCode == 101 && RESULT_OK == resultCode){
            boolean use = data.getBooleanExtra("use",false);
            if (use && currentRegulation != null){
                currentRegulation.IsUse = 1;
                currentRegulation.TenantUseCount++;
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected ListPage<Regulation> createRegulationListConfig(){
        return new ListPage<Regulation>(this) {
            public RefreshListConfig createRefreshListConfig() {
                // No cache key is given, unlike on the recommend screen, and only the empty layout
                // id is passed.
                return new RefreshListConfig(RefreshMode.BOTH, null, Regulation.class, R.layout.view_include_empty_layout);
            }

            protected void bindRegulation(ViewHolder holder, final Regulation regulation, int position) {
                holder.setText2(R.id.tv_content, regulation.Title);
                holder.setText2(R.id.tv_num, regulation.TenantUseCount + "店使用");
                View iconView = holder.findView(R.id.iv_icon);
                iconView.setVisibility(View.GONE);
                LinearLayout ll = (LinearLayout) holder.findView(R.id.ll);
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recorded before launching so onActivityResult knows which row to update.
                        currentRegulation = regulation;
                        Intent intent = new Intent(RegulationRecommendListActivity.this.mContext, RegulationShowActivity.class);
                        intent.putExtra("regulation", regulation);
                        RegulationRecommendListActivity.this.jumpToActivityForResult(intent,101);
                    }
                });
            }
            @Override
            protected void bindItemData(ViewHolder holder, Regulation item, int position) {
                bindRegulation(holder, item, position);
            }

            @Override
            protected ViewTypeProvider<Regulation> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<>(R.layout.regulation_item_recycle_regulation);
            }

            @Override
            protected RefreshPage initPageParams() {
                // Paging starts at page 1 with 20 items per page.
                return new RefreshPage(1,20);
            }

            @Override
            public RefreshConfig initRefreshConfig() {
                return createRefreshListConfig();
            }

            @Override
            protected PageRequest2<Regulation> initRefreshRequest() {
                return new ListRequest<Regulation>(this,"mRegulation/GetRegulationsByTypeId",Regulation.class){
                    @Override
                    protected void initRequestParams(Map<String, String> requestParams) {
                        super.initRequestParams(requestParams);
                        // Past page one, and with items already loaded, the last item's CreateTime
                        // is sent. After a first page of 20, for example, page 2 sends item 20's
                        // time. Otherwise the current time is sent, formatted as year-month-day
                        // and 24-hour time.
                        requestParams.put("dateMark",(getPage()>1&&getList().size()>0)?getList().get(getList().size()-1).CreateTime:new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        requestParams.put("TypeId",typeId);
                    }
                };
            }
        };
    }
}
