/*
 * Shows the same medal statistics screen as the list version, with the same request, tabs and
 * store filter, but each user row also breaks progress down by honor item. onCreate reads the
 * Intent extras, initView wires the tabs and store picker, and loadData caches the response in
 * medalFinishDescBean for showListView to render. For each user, bindData fills a 10-column grid
 * of honor icons through MyBaseAdapter2, and a vertical detail list through MyBaseAdapter3. The
 * grid dims each icon to half opacity until its count is reached. The detail list shows each
 * item's name and progress bar, and an arrow toggles it open and closed.
 */
package com.tormerex.cloud.module.medalTask.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.module.medalTask.bean.MedalFinishDescBean;
import com.tormerex.cloud.module.organization.OrganizationIntents;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.progressbar.MyProgressBar2;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 勋章详情 明细
 */
public class MedalFinishDescBigActivity extends BaseActivity {

    HonorImageView honorImage;
    TextView tv_selectStore;
    TabLayout tabLayout;
    EmptyView emptyView;
    RefreshListContainer refreshLayout;
    ListViewEx listViewEx;

    BaseListAdapter myBaseAdapter;
    String title;//头部title
    String HonorImgUrl;//勋章图片
    String Id;//勋章id
    String Type;//勋章类型


    /**
     * Empty until a store is picked; then it holds a JSON array with that store's id.
     */
    String orgIds = "";
    /**
     * Compared against the tab tags "0" and "1" set in initView.
     */
    String tagType = "0"; // 0-已完成 1-未完成

    /**
     * Null until the first response arrives; rendering is skipped until then.
     */
    MedalFinishDescBean medalFinishDescBean;// 总返回数据
    List<MedalFinishDescBean.BaseUserInfosBean> adapterDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mission_medal_finish_desc_big_activity);
        title = getIntent().getStringExtra("title");
        HonorImgUrl = getIntent().getStringExtra("HonorImgUrl");
        Id = getIntent().getStringExtra("Id");
        Type = getIntent().getStringExtra("Type");
        getHeadBar().setTitleText(!TextUtils.isEmpty(title) ? title : "勋章");
        getHeadBar().applyCustomTheme(getCustomTheme());
        honorImage = (HonorImageView) findViewById(R.id.honorImage);
        honorImage.setHonorImage(HonorImgUrl);
        // Views are assigned first, because the response callback renders into them.
        initView();
        loadData();
    }

    private void initView() {
        tv_selectStore = (TextView) findViewById(R.id.tv_selectStore);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // The tag is the value onTabSelected writes into tagType.
        tabLayout.addTab(tabLayout.newTab().setText("已完成").setTag("0"));
        tabLayout.addTab(tabLayout.newTab().setText("未完成").setTag("1"));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Re-renders from the cached response without another request.
                tagType = tab.getTag().toString();
                LogManager.warn("tab tagType=" + tagType);
                showListView();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        emptyView = (EmptyView) findViewById(R.id.emptyView);
        refreshLayout = (RefreshListContainer) findViewById(R.id.refreshLayout);
        listViewEx = refreshLayout.getRefreshableView();
        // Pull-to-refresh is off; only a store choice triggers a reload.
        refreshLayout.setMode(RefreshMode.NONE);

        // No data yet at this point, so this call changes nothing on screen.
        showListView();

        tv_selectStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrgExtra orgExtra = OrgExtra.newSingleChooseExtra();
                Intent intent = OrganizationIntents.createTypedOrganizationIntent(mContext, "选择组织门店", null, orgExtra, 2);
                // Request code 200 is matched in onActivityResult.
                jumpToActivityForResult(intent, getCustomTheme(), 200);
            }
        });
    }

    private void loadData() {
        RequestParams rp = new RequestParams(App.sessionParams);
        // Statistics are requested for the logged-in user's tenant and id.
        rp.put("targetTenantId", App.getInstance().getLoginInfo().TenantId);
        rp.put("targetUserId", App.getInstance().getLoginInfo().Id);
        rp.put("orgIds", orgIds);
        rp.put("taskId", Id);
        rp.put("taskType", Type);
        // The parsed MedalFinishDescBean is cached and rendered on success.
        HttpUtil.request(mContext, "Honor/GetHonorStatistics", rp, new ObjectResponseHandler<MedalFinishDescBean>(MedalFinishDescBean.class) {
            @Override
            public void onSuccess(MedalFinishDescBean object) {
                medalFinishDescBean = object;
                showListView();
            }
        });
    }

    private void showListView() {
        if (medalFinishDescBean != null) {
            if (tagType.equals("0")) {
                adapterDataList = medalFinishDescBean.getCompletedUserInfos();
            } else if (tagType.equals("1")) {
                adapterDataList = medalFinishDescBean.getIncompleteUserInfos();
            }
            // A new adapter with the row layout for this screen is bound on each render.
            myBaseAdapter = new MyBaseAdapter(mContext, adapterDataList, R.layout.item_mission_dedal_finish_desc_layout2);
            listViewEx.setAdapter(myBaseAdapter);

            // A null or empty list shows the empty view.
            if (adapterDataList != null && adapterDataList.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        // Tab counts are refreshed on every render, including tab switches.
        updateTabTitle();
    }

    private void updateTabTitle() {
        if (medalFinishDescBean != null) {
            // A null list counts as zero. For example, 0 completed and 5 incomplete give "0人\n已完成"
            // and "5人\n未完成".
            int completeSize = medalFinishDescBean.getCompletedUserInfos() == null ? 0 : medalFinishDescBean.getCompletedUserInfos().size();
            int inCompleteSize = medalFinishDescBean.getIncompleteUserInfos() == null ? 0 : medalFinishDescBean.getIncompleteUserInfos().size();
            tabLayout.getTabAt(0).setText(completeSize + "人\n已完成");
            tabLayout.getTabAt(1).setText(inCompleteSize + "人\n未完成");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 200) {//选择门店请求码
                // The single-choose picker returns one OrgNode under "selectOrg".
                OrgNode selectOrg = (OrgNode) data.getSerializableExtra("selectOrg");
                List<String> orgList = new ArrayList<>();
                orgList.add(selectOrg.Id);
                // One chosen id, for example abc, is sent as ["abc"].
                orgIds = JsonUtils.toJson(orgList);
                tv_selectStore.setText(selectOrg.Name);
                // The selected tab is kept across the reload because tagType is not reset.
                loadData();
            }
        }
    }

    /**
     * Binds one user per row; the nested grid and list reuse the same honor item list.
     */
    class MyBaseAdapter extends BaseListAdapter<MedalFinishDescBean.BaseUserInfosBean> {
        List<MedalFinishDescBean.BaseUserInfosBean> dataList;

        public MyBaseAdapter(Context context, List<MedalFinishDescBean.BaseUserInfosBean> data, int layoutResId) {
            super(context, data, layoutResId);
            this.dataList = data;
        }

        /**
         * Everything is set on each bind, because the ListView recycles row views across users.
         */
        @Override
        public void bindData(ViewHolder holder, MedalFinishDescBean.BaseUserInfosBean baseUserInfosBean, int position) {
            UserHeadView iv_head = (UserHeadView) holder.findView(R.id.iv_head);
            UserNameView tv_name = (UserNameView) holder.findView(R.id.tv_name);
            iv_head.bindUser(baseUserInfosBean.getId(), baseUserInfosBean.getHead(), baseUserInfosBean.getName(), !TextUtils.isEmpty(baseUserInfosBean.getId()));
            tv_name.bindUser(baseUserInfosBean.getId(), baseUserInfosBean.getName(), !TextUtils.isEmpty(baseUserInfosBean.getId()));

            RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recyclerView);
            // The grid is shown only when the user has at least one honor item; otherwise it is
            // hidden.
            if (baseUserInfosBean.getUserHonorItems() != null && baseUserInfosBean.getUserHonorItems().size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                // Ten icons per row, so 12 items lay out as a row of 10 and a row of 2.
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 10));
                recyclerView.setAdapter(new MyBaseAdapter2(baseUserInfosBean.getUserHonorItems()));
            } else {
                recyclerView.setVisibility(View.GONE);
            }
            RecyclerView recyclerView3 = (RecyclerView) holder.findView(R.id.recyclerView3);
            // In this branch the visibility is not set. Whether the detail list is open comes from
            // the row view's current state and the arrow toggle.
            if (baseUserInfosBean.getUserHonorItems() != null && baseUserInfosBean.getUserHonorItems().size() > 0) {
                recyclerView3.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
                recyclerView3.setAdapter(new MyBaseAdapter3(baseUserInfosBean.getUserHonorItems()));
            } else {
                // Clearing the adapter stops a recycled row from keeping the previous user's
                // items.
                recyclerView3.setAdapter(null);
                recyclerView3.setVisibility(View.GONE);
            }
            ImageView expandView = (ImageView) holder.findView(R.id.expandView);
            // The listener is replaced on each bind and captures this row's detail list and arrow.
            expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the detail list between visible and gone.
                    recyclerView3.setVisibility(recyclerView3.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    // Reads the visibility just set, so arrow_top shows while the list is open and
                    // arrow_bottom while it is closed.
                    expandView.setImageResource(recyclerView3.getVisibility() == View.VISIBLE ? R.drawable.arrow_top : R.drawable.arrow_bottom);
                }
            });
        }
    }

    /**
     * Supplies the icons for the per-user grid, one per honor item.
     */
    private class MyBaseAdapter2 extends RecyclerView.Adapter<RecyclerViewHolder> {

        List<MedalFinishDescBean.BaseUserInfosBean.UserHonorItemsBean> list;

        public MyBaseAdapter2(List<MedalFinishDescBean.BaseUserInfosBean.UserHonorItemsBean> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            MedalFinishDescBean.BaseUserInfosBean.UserHonorItemsBean userHonorItemsBean = list.get(position);
            holder.honorImageSub.setHonorImage(userHonorItemsBean.getHonorPic());
            // An icon is fully opaque once current is at least need. For example, 5 of 5 is drawn
            // at alpha 1, and 2 of 5 at 0.5.
            holder.honorImageSub.setAlpha(userHonorItemsBean.getCurrentCount() >= userHonorItemsBean.getNeedCount() ? 1 : 0.5f);
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mission_person_focus_layout_sub, null);
            RecyclerViewHolder viewHolder = new RecyclerViewHolder(convertView);
            return viewHolder;
        }
    }

    /**
     * Caches the icon view so onBindViewHolder does not look it up again.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public HonorImageView honorImageSub;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            honorImageSub = (HonorImageView) itemView.findViewById(R.id.honorImageSub);
        }
    }

    /**
     * Supplies the expandable per-item detail rows, with name, icon, progress bar and counts.
     */
    private class MyBaseAdapter3 extends RecyclerView.Adapter<RecyclerViewHolder3> {

        List<MedalFinishDescBean.BaseUserInfosBean.UserHonorItemsBean> list;

        public MyBaseAdapter3(List<MedalFinishDescBean.BaseUserInfosBean.UserHonorItemsBean> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder3 holder, int position) {
            MedalFinishDescBean.BaseUserInfosBean.UserHonorItemsBean userHonorItemsBean = list.get(position);
            holder.honorImage.setHonorImage(userHonorItemsBean.getHonorPic());
            holder.tv_name.setText(userHonorItemsBean.getHonorName());
            // The same percentage rule as the user row, applied per item. For example, 2 of 8
            // gives 2f/8*100 = 25.0.
            float progress = (float) userHonorItemsBean.getCurrentCount() / userHonorItemsBean.getNeedCount() * 100;
            LogManager.warn("progress=" + progress);
            holder.myProgressBar.setProgress(progress);
            // The raw counts are shown beside the bar.
            holder.tv_currentPort.setText(userHonorItemsBean.getCurrentCount() + "");
            holder.tv_endPort.setText(userHonorItemsBean.getNeedCount() + "");
        }

        @Override
        public RecyclerViewHolder3 onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mission_dedal_finish_desc_layout3, null);
            RecyclerViewHolder3 viewHolder = new RecyclerViewHolder3(convertView);
            return viewHolder;
        }
    }

    /**
     * Looks up the five detail views once per inflated item so binding only sets their values.
     */
    private class RecyclerViewHolder3 extends RecyclerView.ViewHolder {
        public HonorImageView honorImage;
        public TextView tv_name, tv_currentPort, tv_endPort;
        public MyProgressBar2 myProgressBar;

        public RecyclerViewHolder3(View itemView) {
            super(itemView);
            honorImage = (HonorImageView) itemView.findViewById(R.id.honorImage);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            myProgressBar = (MyProgressBar2) itemView.findViewById(R.id.myProgressBar);
            tv_currentPort = (TextView) itemView.findViewById(R.id.tv_currentPort);
            tv_endPort = (TextView) itemView.findViewById(R.id.tv_endPort);
        }
    }
}
