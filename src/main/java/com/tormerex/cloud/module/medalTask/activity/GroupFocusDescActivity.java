/*
 * Lists the people for one organisation–post pair chosen in GroupFocusActivity, each with a rank,
 * avatar, name and a horizontal strip of honor images. onCreate reads the "title" and "param"
 * extras, sets the header, builds the list and calls loadData once, with pull-to-refresh turned
 * off. loadData posts "Honor/GetUserFocus" with param as the single entry of a JSON "positions"
 * array. Its success handler installs or extends the list adapter and switches between the list
 * and the empty view. Tapping a person opens MissionMedalDescActivity for that user.
 */
package com.tormerex.cloud.module.medalTask.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.module.medalTask.bean.PersonFocusBean;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.core.view.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织聚焦详情
 */
public class GroupFocusDescActivity extends BaseActivity{

    EmptyView emptyView;
    RefreshListContainer refreshLayout;
    ListViewEx listViewEx;
    /**
     * Null until the first response, whose list becomes the adapter's data; any later results are
     * appended to it.
     */
    ArrayList<PersonFocusBean> adapterList;
    MyBaseAdapter myBaseAdapter;
    /**
     * param arrives as node Id, post Id and category joined by underscores, as built by
     * GroupFocusActivity.
     */
    String title,param;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mission_group_focus_desc_activity);
        title = getIntent().getStringExtra("title");
        // Falls back to a fixed header when no title extra is given.
        if(TextUtils.isEmpty(title))
            getHeadBar().setTitleText("组织聚焦详情");
        else
            getHeadBar().setTitleText(title);
        param = getIntent().getStringExtra("param");
        initView();
        loadData();
    }

    private void initView(){
        emptyView = (EmptyView)findViewById(R.id.emptyView);
        refreshLayout = (RefreshListContainer)findViewById(R.id.refreshLayout);
        refreshLayout.setMode(RefreshMode.NONE);
        listViewEx = refreshLayout.getRefreshableView();
        // adapterList is still null here; the first successful response replaces this adapter with
        // one over the returned list.
        myBaseAdapter = new MyBaseAdapter(mContext, adapterList, R.layout.item_mission_person_focus_layout);
        listViewEx.setAdapter(myBaseAdapter);
    }

    private void loadData(){
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetTenantId", App.getInstance().getLoginInfo().TenantId);
        params.put("targetUserId", App.getInstance().getLoginInfo().Id);
        // Empty JSON arrays for honors and users leave the query narrowed by positions alone.
        params.put("honorIds", "[]");
        params.put("targetUserIds", "[]");
        ArrayList<String> positions = new ArrayList<>();
        positions.add(param);
        // A param of "A_B_2" is sent as the JSON array ["A_B_2"].
        params.put("positions", JsonUtils.toJson(positions));
        HttpUtil.request(mContext, "Honor/GetUserFocus", params, new ListResponseHandler<PersonFocusBean>(PersonFocusBean.class) {
            @Override
            public void onSuccess(List<PersonFocusBean> result) {
                LogManager.warn("ABC:result="+result);
                // First response: adopt the returned list as the backing data and attach a new
                // adapter over it.
                if(adapterList==null){
                    adapterList = (ArrayList<PersonFocusBean>) result;
                    myBaseAdapter = new MyBaseAdapter(mContext, adapterList, R.layout.item_mission_person_focus_layout);
                    listViewEx.setAdapter(myBaseAdapter);
                }else{
                    // Later responses append to the same list so the adapter sees them after the
                    // notify.
                    adapterList.addAll(result);
                    myBaseAdapter.notifyDataSetChanged();
                }
                if(adapterList!=null&&adapterList.size()>0){
                    emptyView.setVisibility(View.GONE);
                    listViewEx.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.VISIBLE);
                    listViewEx.setVisibility(View.GONE);
                }
            }
        });
    }

    class MyBaseAdapter extends BaseListAdapter<PersonFocusBean> {

        public MyBaseAdapter(Context context, List<PersonFocusBean> data, int resId) {
            super(context, data, resId);
        }

        @Override
        public void bindData(ViewHolder holder, PersonFocusBean item, int pos) {
            LinearLayout ll_itemParent = (LinearLayout)holder.findView(R.id.ll_itemParent);
            TextView tv_orderNo = (TextView)holder.findView(R.id.tv_orderNo);
            UserHeadView iv_head = (UserHeadView)holder.findView(R.id.iv_head);
            UserNameView tv_name = (UserNameView)holder.findView(R.id.tv_name);

            // Rank is the 1-based position, so row 0 shows "1".
            tv_orderNo.setText(""+(pos+1));
            // The last flag is true only when the person has a non-empty Id.
            iv_head.bindUser(item.getId(),item.getHead(),item.getName(),!TextUtils.isEmpty(item.getId()));
            tv_name.bindUser(item.getId(),item.getName(),!TextUtils.isEmpty(item.getId()));

            ll_itemParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MissionMedalDescActivity.class);
                    intent.putExtra("targetTenantId", item.getTenantId());
                    intent.putExtra("targetUserId", item.getId());
                    intent.putExtra("userName", item.getName());
                    jumpToActivity(intent);
                }
            });

            RecyclerView recyclerView = (RecyclerView)holder.findView(R.id.recyclerView);
            // Rows are recycled, so a person without honors clears the strip's adapter and does
            // not show the previous person's images.
            if (item.getHonors()!=null&&item.getHonors().size()>0){
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                recyclerView.setAdapter(new MyBaseAdapter2(item.getHonors()));
            }else{
                recyclerView.setAdapter(null);
            }
        }
    }

    private class MyBaseAdapter2 extends RecyclerView.Adapter<RecyclerViewHolder> {
        /**
         * Built only from a non-empty honors list, so getItemCount never sees null.
         */
        List<PersonFocusBean.HonorsBean> list;
        public MyBaseAdapter2(List<PersonFocusBean.HonorsBean> list){
            this.list = list;
        };
        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout's root layout parameters are not applied.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_mission_person_focus_layout_sub, null);
            RecyclerViewHolder holder = new RecyclerViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            PersonFocusBean.HonorsBean item = list.get(position);
            // Each cell shows one honor's picture in list order.
            holder.honorImageSub.setHonorImage(item.getHonorPic());
        }
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public HonorImageView honorImageSub;
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            honorImageSub = (HonorImageView)itemView.findViewById(R.id.honorImageSub);
        }
    }
}
