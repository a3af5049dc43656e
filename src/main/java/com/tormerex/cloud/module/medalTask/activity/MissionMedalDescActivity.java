/*
 * Shows the medals a user has received: onCreate reads the target tenant, user and name extras,
 * sets up the header and list views, then loadData requests "Honor/GetReceivedHonorsForUser". When
 * the target ids are empty, the logged-in user's ids are sent instead. The response fills the
 * header's received/total count and supplies the post-task rows. Each row shows a medal with
 * finished/total subtask counts, a ten-column grid of subtask icons that are dimmed until done,
 * and a collapsible detail list with per-subtask progress bars.
 */
package com.tormerex.cloud.module.medalTask.activity;

import android.content.Context;
import android.graphics.Color;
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

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.module.medalTask.bean.MissionMedalDescBean;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.SpanUtils;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.progressbar.MyProgressBar2;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;

import java.util.List;
import java.util.Map;

/**
 * 我的任务勋章 (也是别人主页)
 */
public class MissionMedalDescActivity extends BaseActivity {
    EmptyView emptyView;
    /**
     * Pull-to-refresh is switched off in initView, so this container only hosts the list.
     */
    RefreshListContainer refreshLayout;
    ListViewEx listViewEx;

    BaseListAdapter myBaseAdapter;
    /**
     * Stays null until the first successful response; onSuccess uses that null to choose between
     * building a new adapter and appending to the existing list.
     */
    List<MissionMedalDescBean.PostTasksBean> adapterDataList;

    /**
     * Holds the most recent response that loadData received.
     */
    MissionMedalDescBean missionMedalDescBean;
    String targetTenantId;
    /**
     * Intent extras, any of which may be absent: an empty targetTenantId or targetUserId makes
     * loadData ask for the logged-in user's medals, and an empty userName gives the "my medals"
     * title.
     */
    String targetUserId, userName;

    //***************************我/他的勋章 头部信息
    private UserHeadView iv_head;
    private UserNameView tv_name;
    private HonorImageView honorImageView;
    private TextView tv_position,tv_receivedCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before initViewTop and loadData because both use them, and initView
        // runs before loadData so the list and empty view exist when the response arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mission_my_minssion_medal_activity);
        targetTenantId = getIntent().getStringExtra("targetTenantId");
        targetUserId = getIntent().getStringExtra("targetUserId");
        userName = getIntent().getStringExtra("userName");
        initViewTop();
        initView();
        loadData();
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.YELLOW;
    }

    private void initViewTop() {
        // For example, userName "X" gives "X的任务勋章", while a null or empty name gives "我的任务勋章".
        getHeadBar().setTitleText(TextUtils.isEmpty(userName) ? "我的任务勋章" : userName + "的任务勋章");
        iv_head = (UserHeadView) findViewById(R.id.iv_head);
        tv_name = (UserNameView) findViewById(R.id.tv_name);
        honorImageView = (HonorImageView) findViewById(R.id.honorImage);
        tv_position = (TextView) findViewById(R.id.tv_position);
        tv_receivedCount = (TextView) findViewById(R.id.tv_receivedCount);

    }

    private void initView() {
        emptyView = (EmptyView)findViewById(R.id.emptyView);
        refreshLayout = (RefreshListContainer)findViewById(R.id.refreshLayout);
        listViewEx = refreshLayout.getRefreshableView();
        // RefreshMode.NONE disables pulling, so this screen loads data only from onCreate.
        refreshLayout.setMode(RefreshMode.NONE);

        // adapterDataList is still null here; the first response replaces this adapter with one
        // built on the received list.
        myBaseAdapter = new MyBaseAdapter(mContext, adapterDataList, R.layout.item_mission_dedal_desc_layout);
        listViewEx.setAdapter(myBaseAdapter);

    }

    private void loadData() {
        // The progress dialog shown here is closed in onSuccess.
        showMyDialog();
        Map<String, String> params = App.sessionParams;
        RequestParams requestParams = new RequestParams(params);
        // A null or empty targetTenantId falls back to the logged-in TenantId, and the next line
        // does the same for the user id, so opening without extras shows one's own medals.
        requestParams.put("targetTenantId", TextUtils.isEmpty(targetTenantId) ? App.getInstance().getLoginInfo().TenantId : targetTenantId);
        requestParams.put("targetUserId", TextUtils.isEmpty(targetUserId) ? App.getInstance().getLoginInfo().Id: targetUserId);
        // The response body is parsed into a MissionMedalDescBean before onSuccess runs.
        HttpUtil.request(getBaseContext(),"Honor/GetReceivedHonorsForUser",requestParams,new ObjectResponseHandler<MissionMedalDescBean>(MissionMedalDescBean.class) {
            @Override
            public void onSuccess(MissionMedalDescBean missionMedalDescBeanHs) {
                closeMyDialog();
                missionMedalDescBean = missionMedalDescBeanHs;
                showDataTop(missionMedalDescBeanHs);
                // On the first response the bean's list itself becomes adapterDataList, and
                // MyBaseAdapter keeps the same reference in its dataList field.
                if (adapterDataList == null){
                    adapterDataList = missionMedalDescBeanHs.getPostTasks();
                    myBaseAdapter = new MyBaseAdapter(mContext, adapterDataList, R.layout.item_mission_dedal_desc_layout);
                    listViewEx.setAdapter(myBaseAdapter);
                }else {
                    // Later responses append to the shared list, and notifyDataSetChanged redraws
                    // the rows.
                    adapterDataList.addAll(missionMedalDescBeanHs.getPostTasks());
                    myBaseAdapter.notifyDataSetChanged();
                }
                // A null or empty list shows the empty view and hides the list; otherwise the list
                // is shown and the empty view hidden.
                if (adapterDataList != null&&adapterDataList.size()>0){
                    emptyView.setVisibility(View.GONE);
                    listViewEx.setVisibility(View.VISIBLE);
                }else {
                    emptyView.setVisibility(View.VISIBLE);
                    listViewEx.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Skipped entirely for a null response. The last argument of both setUser calls is true only
     * when the response has a non-empty id. For example, received 3 and total 8 show "已获得勋章3/8".
     */
    private void showDataTop(MissionMedalDescBean missionMedalDescBeanHs) {
       if (missionMedalDescBeanHs!=null){
           iv_head.setUser(missionMedalDescBeanHs.getId(), missionMedalDescBeanHs.getHead(), missionMedalDescBeanHs.getName(), !TextUtils.isEmpty(missionMedalDescBeanHs.getId()));
           tv_name.setUser(missionMedalDescBeanHs.getId(), missionMedalDescBeanHs.getName(), !TextUtils.isEmpty(missionMedalDescBeanHs.getId()));
           tv_receivedCount.setText("已获得勋章" + missionMedalDescBeanHs.getReceived() + "/" + missionMedalDescBeanHs.getTotal());
       }
    }

    /**
     * Builds one row per post task, holding the medal summary, the icon grid and the collapsible
     * detail list.
     */
    class MyBaseAdapter extends BaseListAdapter<MissionMedalDescBean.PostTasksBean> {
        List<MissionMedalDescBean.PostTasksBean> dataList;

        public MyBaseAdapter(Context context, List<MissionMedalDescBean.PostTasksBean> dataList, int layoutId) {
            super(context, dataList, layoutId);
            this.dataList = dataList;
        }

        @Override
        public void bindData(final ViewHolder holder, final MissionMedalDescBean.PostTasksBean postTasksBean, int position) {
            final RecyclerView recyclerView3,recyclerView;

            HonorImageView honorImage;
            TextView tv_name;
            TextView tv_finishCount;
            TextView tv_allCount;
            // When the task has no honor, this bind sets neither the medal image, the name nor
            // either counter.
            MissionMedalDescBean.PostTasksBean.HonorBean honorBean = postTasksBean.getHonor();
            ImageView expandView = (ImageView)holder.findView(R.id.expandView);
            honorImage = (HonorImageView)holder.findView(R.id.honorImage);
            tv_name = (TextView)holder.findView(R.id.tv_name);
            tv_finishCount = (TextView)holder.findView(R.id.tv_finishCount);
            tv_allCount = (TextView)holder.findView(R.id.tv_allCount);
            if (honorBean != null){
                honorImage.setHonorImage(honorBean.getHonorPic());
                tv_name.setText(honorBean.getHonorName());
                // The total is the number of subtasks, or "0" when the list is missing or empty;
                // for example, four subtasks show "/4".
                tv_allCount.setText("/" +(postTasksBean==null||  postTasksBean.getSubTasks() == null ||  postTasksBean.getSubTasks() == null || postTasksBean.getSubTasks().size() <=0 ? "0":   postTasksBean.getSubTasks().size() + ""));
                if (postTasksBean != null && postTasksBean.getSubTasks() != null){
                    // A subtask counts as finished when currentCount >= needCount. For example,
                    // subtasks at 2/2, 1/3 and 5/4 give 2, so the row reads 2 next to "/3".
                    int count = 0;
                    for (MissionMedalDescBean.PostTasksBean.SubTasksBean subTasksBean: postTasksBean.getSubTasks()) {
                        if (subTasksBean.getCurrentCount() >= subTasksBean.getNeedCount()){
                            count++;
                        }
                    }
                    tv_finishCount.setText(count + "");
                } else {
                    tv_finishCount.setText("0");
                }
            }
            recyclerView = (RecyclerView) holder.findView(R.id.recyclerView);
                if ( postTasksBean.getSubTasks() != null && postTasksBean.getSubTasks().size() > 0){
                    // Ten columns per grid row, with one icon per subtask supplied by
                    // MyBaseAdapter2.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 10);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    MyBaseAdapter2 myBaseAdapter2 = new MyBaseAdapter2(postTasksBean.getSubTasks());
                    recyclerView.setAdapter(myBaseAdapter2);
                } else {
                    // Clearing the adapter keeps a recycled row from showing the previous task's
                    // icons.
                    recyclerView.setAdapter(null);
                }
                // recyclerView3 holds the detailed subtask list. It starts collapsed on each bind and
                // its visibility is toggled by expandView below.
                recyclerView3 = (RecyclerView) holder.findView(R.id.recyclerView3);
                recyclerView3.setVisibility(View.GONE);
                expandView.setImageResource(R.drawable.arrow_bottom);
                if ( postTasksBean.getSubTasks() != null && postTasksBean.getSubTasks().size() > 0){
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                    recyclerView3.setLayoutManager(layoutManager);
                    // Each subtask becomes one detail row through MyBaseAdapter3.
                    MyBaseAdapter3 myBaseAdapter2 = new MyBaseAdapter3(postTasksBean.getSubTasks());
                    recyclerView3.setAdapter(myBaseAdapter2);
                }
            // Each bind sets a new listener, replacing the old one, so it always toggles this
            // row's recyclerView3. The arrow is chosen from the state after the toggle: arrow_top
            // when expanded, arrow_bottom when collapsed.
            expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recyclerView3.setVisibility(recyclerView3.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                    expandView.setImageResource(recyclerView3.getVisibility()==View.VISIBLE? R.drawable.arrow_top:R.drawable.arrow_bottom);
                }
            });

        }
    }
    /**
     * Adapter for the icon-only grid; getItemCount calls list.size(), so the list passed in must
     * not be null.
     */
    private class MyBaseAdapter2 extends RecyclerView.Adapter  <RecyclerViewHolder>{
        List<MissionMedalDescBean.PostTasksBean.SubTasksBean> list;
        public MyBaseAdapter2(List<MissionMedalDescBean.PostTasksBean.SubTasksBean> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_mission_person_focus_layout_sub,null);
            RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view);
            return recyclerViewHolder;
        }
        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            MissionMedalDescBean.PostTasksBean.SubTasksBean subTasksBean = list.get(position);
            holder.honorImageSub.setHonorImage(subTasksBean.getHonor().getHonorPic());
            // Completed subtasks are drawn fully opaque and unfinished ones at half alpha; for
            // example, current 1 with need 3 gives 0.5.
            holder.honorImageSub.setAlpha(subTasksBean.getCurrentCount() >= subTasksBean.getNeedCount() ? 1f : 0.5f);


        }
    }
    /**
     * Caches the single icon view of a grid cell so binding skips the lookup.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public HonorImageView honorImageSub;
        public RecyclerViewHolder(View view) {
            super(view);
            honorImageSub = (HonorImageView) view.findViewById(R.id.honorImageSub);
        }
    }
    /**
     * Adapter for the detail rows: name, content with a star reward, standard, counts, state icon
     * and progress bar.
     */
    private class MyBaseAdapter3 extends RecyclerView.Adapter  <RecyclerViewHolder3>{
        List<MissionMedalDescBean.PostTasksBean.SubTasksBean> list;
        public MyBaseAdapter3(List<MissionMedalDescBean.PostTasksBean.SubTasksBean> tasksBeans) {
            this.list = tasksBeans;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public RecyclerViewHolder3 onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_mission_dedal_desc_layout_sub, null);
            RecyclerViewHolder3 recyclerViewHolder = new RecyclerViewHolder3(view);
            return recyclerViewHolder;
        }
        @Override
        public void onBindViewHolder(RecyclerViewHolder3 holder, int position) {
            MissionMedalDescBean.PostTasksBean.SubTasksBean subTasksBean = list.get(position);
            holder.honorImageSub.setHonorImage(subTasksBean.getHonor().getHonorPic());
            // The must-complete label is hidden on every detail row.
            holder.tv_isMustCompleted.setVisibility(View.GONE);
            holder.tv_name.setText(subTasksBean.getHonor().getHonorName());
            holder.tv_content.setText(subTasksBean.getContent());
            // The current and needed counts go to separate views; for example, 2 of 5 shows "2"
            // and "5".
            holder.tv_currentPort.setText(subTasksBean.getCurrentCount() + "");
            holder.tv_endPort.setText(subTasksBean.getNeedCount() + "");
            // This text replaces the one set a few lines above, giving content + "奖励[star]+" +
            // completeStars. The offsets of the "[star]" token and of the range from the last "+"
            // to the end go to SpanUtils with the star icon and colour. lastIndexOf takes the last
            // "+", so a "+" inside the content does not move the start of the coloured range into
            // the content.
            holder.tv_content.setText(subTasksBean.getContent() + "奖励[star]" + "+"+ subTasksBean.getCompleteStars());
            // The offsets below are taken on the trimmed string, and that same string is the text
            // passed to applySpans, so they line up.
            String statusStr = holder.tv_content.getText().toString().trim();
            SpanUtils.applySpans(mContext, holder.tv_content, statusStr, statusStr.indexOf("[star]"), statusStr.indexOf("[star]") + "[star]".length(), R.mipmap.ic_star, statusStr.lastIndexOf("+"), statusStr.length(), Color.parseColor("#FFB359"));
            holder.tv_standard.setText("任务标准："+subTasksBean.getStandard());
            // The state icon is approval_icon_agree once currentCount >= needCount, and
            // approval_icon_process before that.
            holder.leftStateView.setBackgroundResource(subTasksBean.getCurrentCount() >= subTasksBean.getNeedCount() ? R.drawable.approval_icon_agree : R.drawable.approval_icon_process);
            // The connector line is hidden only on the last row.
            holder.lineView.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);

            // Progress is the percentage of needCount reached, capped at 100. For example, 3 of 4
            // gives 75, and 6 of 4 gives 150, which is capped to 100. A needCount of 0 skips the
            // division and shows a full bar.
            if (subTasksBean.getNeedCount() != 0) {
                float progress = (float) subTasksBean.getCurrentCount() / (float) subTasksBean.getNeedCount() * 100f;
                if (progress > 100) {
                    progress = 100;
                }
                holder.myProgressBar.setProgress( progress);
            } else {
                holder.myProgressBar.setProgress(100);
            }

        }
    }
    /**
     * Looks up every view of a detail row once, so onBindViewHolder only sets values;
     * honorImageSub is bound to R.id.honorImage in this layout.
     */
    private class RecyclerViewHolder3 extends RecyclerView.ViewHolder {
        public ImageView leftStateView;
        public View lineView;
        public HonorImageView honorImageSub;
        public TextView tv_isMustCompleted,tv_name,tv_content,tv_standard,tv_currentPort,tv_endPort;
        public MyProgressBar2 myProgressBar;
        public RecyclerViewHolder3(View view) {
            super(view);
            leftStateView = (ImageView) view.findViewById(R.id.leftStateView);
            lineView = view.findViewById(R.id.lineView);
            honorImageSub = (HonorImageView) view.findViewById(R.id.honorImage);
            tv_isMustCompleted = (TextView) view.findViewById(R.id.tv_isMustCompleted);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            myProgressBar = (MyProgressBar2) view.findViewById(R.id.myProgressBar);
            tv_standard = (TextView) view.findViewById(R.id.tv_standard);
            tv_currentPort = (TextView) view.findViewById(R.id.tv_currentPort);
            tv_endPort = (TextView) view.findViewById(R.id.tv_endPort);


        }
    }
}
