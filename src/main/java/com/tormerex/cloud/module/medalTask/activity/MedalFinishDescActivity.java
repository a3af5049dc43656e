/*
 * Shows, for one medal task, which users have completed it and which have not, each with a
 * progress bar. onCreate reads the title, image URL, task id and task type from the launching
 * Intent, builds two tabs, then calls loadData. loadData posts Honor/GetHonorStatistics and caches
 * the whole response in medalFinishDescBean. Tab switches, initial setup and every response all
 * render through showListView, which picks the completed or incomplete list by tagType. Choosing a
 * store through request code 200 replaces orgIds and reloads.
 */
package com.tormerex.cloud.module.medalTask.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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

public class MedalFinishDescActivity extends BaseActivity {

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
     * Sent as an empty string until onActivityResult replaces it with a JSON array holding one
     * organization id.
     */
    String orgIds = "";
    /**
     * Must match the tab tags set in initView, because showListView compares against exactly these
     * strings.
     */
    String tagType = "0"; // 0-已完成 1-未完成

    /**
     * Null until the first successful response; showListView and updateTabTitle skip their work
     * while it is null.
     */
    MedalFinishDescBean medalFinishDescBean;// 总返回数据
    /**
     * Points at one of the two lists inside medalFinishDescBean, chosen by tagType.
     */
    List<MedalFinishDescBean.BaseUserInfosBean> adapterDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mission_medal_finish_desc_activity);
        title = getIntent().getStringExtra("title");
        HonorImgUrl = getIntent().getStringExtra("HonorImgUrl");
        Id = getIntent().getStringExtra("Id");
        Type = getIntent().getStringExtra("Type");
        // Falls back to "勋章" when the title extra is missing or empty.
        getHeadBar().setTitleText(!TextUtils.isEmpty(title) ? title : "勋章");
        getHeadBar().applyCustomTheme(getCustomTheme());
        honorImage = (HonorImageView) findViewById(R.id.honorImage);
        honorImage.setHonorImage(HonorImgUrl);
        // initView must run before loadData, since the response callback uses the views it
        // assigns.
        initView();
        loadData();
    }

    private void initView() {
        tv_selectStore = (TextView) findViewById(R.id.tv_selectStore);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // These tag strings are what onTabSelected copies into tagType.
        tabLayout.addTab(tabLayout.newTab().setText("已完成").setTag("0"));
        tabLayout.addTab(tabLayout.newTab().setText("未完成").setTag("1"));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs re-renders from the cached response; no new request is made.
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
        // Pull-to-refresh is off; data reloads only after a store is chosen.
        refreshLayout.setMode(RefreshMode.NONE);

        // medalFinishDescBean is still null here, so nothing is drawn yet and the tab titles keep
        // their plain text.
        showListView();

        tv_selectStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrgExtra orgExtra = OrgExtra.newSingleChooseExtra();
                Intent intent = OrganizationIntents.createTypedOrganizationIntent(mContext, "选择组织门店", null, orgExtra, 2);
                // Request code 200 is the one onActivityResult checks for.
                jumpToActivityForResult(intent, getCustomTheme(), 200);
            }
        });
    }

    private void loadData() {
        // The dialog is closed only inside onSuccess.
        showMyDialog();
        RequestParams rp = new RequestParams(App.sessionParams);
        // The statistics are requested for the logged-in user's tenant and id.
        rp.put("targetTenantId", App.getInstance().getLoginInfo().TenantId);
        rp.put("targetUserId", App.getInstance().getLoginInfo().Id);
        rp.put("orgIds", orgIds);
        rp.put("taskId", Id);
        rp.put("taskType", Type);
        HttpUtil.request(mContext, "Honor/GetHonorStatistics", rp, new ObjectResponseHandler<MedalFinishDescBean>(MedalFinishDescBean.class) {
            @Override
            public void onSuccess(MedalFinishDescBean object) {
                closeMyDialog();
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
            // A fresh adapter is built on every call instead of updating the old one. If tagType
            // were neither "0" nor "1", the previously bound list would be reused.
            myBaseAdapter = new MyBaseAdapter(mContext, adapterDataList, R.layout.item_mission_dedal_finish_desc_layout);
            listViewEx.setAdapter(myBaseAdapter);

            // A null list and an empty list both show the empty view.
            if (adapterDataList != null && adapterDataList.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        updateTabTitle();
    }

    private void updateTabTitle() {
        if (medalFinishDescBean != null) {
            // A null list counts as zero. With 3 completed and a null incomplete list, the tabs
            // read "3人\n已完成" and "0人\n未完成".
            int completeSize = medalFinishDescBean.getCompletedUserInfos() == null ? 0 : medalFinishDescBean.getCompletedUserInfos().size();
            int inCompleteSize = medalFinishDescBean.getIncompleteUserInfos() == null ? 0 : medalFinishDescBean.getIncompleteUserInfos().size();
            // Only the text changes; the tags stay "0" and "1", so tab selection keeps working.
            tabLayout.getTabAt(0).setText(completeSize + "人\n已完成");
            tabLayout.getTabAt(1).setText(inCompleteSize + "人\n未完成");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 200) {//选择门店请求码
                // The single-choose extra returns one OrgNode under "selectOrg".
                OrgNode selectOrg = (OrgNode) data.getSerializableExtra("selectOrg");
                List<String> orgList = new ArrayList<>();
                orgList.add(selectOrg.Id);
                // One id, for example abc, becomes the JSON array ["abc"].
                orgIds = JsonUtils.toJson(orgList);
                tv_selectStore.setText(selectOrg.Name);
                // tagType is untouched, so the reloaded data shows on the tab that was already
                // selected.
                loadData();
            }
        }
    }

    class MyBaseAdapter extends BaseListAdapter<MedalFinishDescBean.BaseUserInfosBean> {
        List<MedalFinishDescBean.BaseUserInfosBean> dataList;

        public MyBaseAdapter(Context context, List<MedalFinishDescBean.BaseUserInfosBean> data, int layoutResId) {
            super(context, data, layoutResId);
            this.dataList = data;
        }

        @Override
        public void bindData(ViewHolder holder, MedalFinishDescBean.BaseUserInfosBean baseUserInfosBean, int position) {
            UserHeadView iv_head = (UserHeadView) holder.findView(R.id.iv_head);
            UserNameView tv_name = (UserNameView) holder.findView(R.id.tv_name);
            MyProgressBar2 myProgressBar = (MyProgressBar2) holder.findView(R.id.myProgressBar);
            TextView tv_currentPort = (TextView) holder.findView(R.id.tv_currentPort);
            TextView tv_endPort = (TextView) holder.findView(R.id.tv_endPort);

            iv_head.bindUser(baseUserInfosBean.getId(), baseUserInfosBean.getHead(), baseUserInfosBean.getName(), !TextUtils.isEmpty(baseUserInfosBean.getId()));
            tv_name.bindUser(baseUserInfosBean.getId(), baseUserInfosBean.getName(), !TextUtils.isEmpty(baseUserInfosBean.getId()));
            // The float cast avoids integer division. With current 3 and need 4, this gives
            // 3f/4*100 = 75.0 instead of 0.
            float progress = (float) baseUserInfosBean.getCurrentCount() / baseUserInfosBean.getNeedCount() * 100;
            LogManager.warn("progress=" + progress);
            myProgressBar.setProgress(progress);
            tv_currentPort.setText(baseUserInfosBean.getCurrentCount() + "");
            tv_endPort.setText(baseUserInfosBean.getNeedCount() + "");
        }
    }
}
