/*
 * Shows a study ranking screen with two tabs, a scrolling list of ranked users and a separate row
 * for the signed-in user's own rank. onCreate wires the tabs, then initViews sets a refresh
 * listener and starts a refresh. Each refresh clears the shown list and calls loadData, which
 * posts the current sourceType to the reading-log endpoint. A tab tap restyles both tabs, sets
 * sourceType and starts another refresh, so sourceType must be set before loadData runs; it is
 * also read again whenever a row is bound. On success the own-rank row is filled and the list is
 * created or refilled, while an error or an empty list shows the empty view.
 */
package com.tormerex.cloud.module.foundation.activity2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.module.foundation.bean.StudyOrderBean;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.refresh.recycler.RecyclerViewEx;
import com.tormerex.cloud.view.refresh.recycler.RefreshRecyclerContainer;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.util.List;

public class StudyOrderActivity extends BaseActivity{

    TextView leftTab, rightTab;//左侧、右侧tab
    //请求参数sourceType：左侧tab为"0"，右侧tab为"1"
    String sourceType ="0";

    /**
     * Latest response, replaced on every successful load.
     */
    StudyOrderBean orderBean;
    RefreshRecyclerContainer refreshContainer;
    RecyclerViewEx recyclerView;
    RankAdapter adapter;
    EmptyView emptyView;
    /**
     * Backs the adapter once the first non-empty response arrives and stays null until then;
     * afterwards it is refilled in place rather than replaced.
     */
    List<StudyOrderBean.ReadingRanksBean> readingRanks;

    /**
     * Own-rank row, hidden when a response carries no own rank.
     */
    LinearLayout selfRankLayout;


    /**
     * Both branches swap the drawables and colours so that only one tab looks selected. They then
     * set sourceType before starting the refresh, because loadData and row binding both read it.
     * Tapping the already selected tab still reloads.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    leftTab.setBackgroundResource(R.drawable.switch_left_corner_blue_ok);
                    leftTab.setTextColor(Color.parseColor("#ffffff"));
                    rightTab.setBackgroundResource(R.drawable.switch_right_corner_blue_no);
                    rightTab.setTextColor(Color.parseColor("#ff2eb3e8"));
                    sourceType="0";
                    refreshContainer.startRefresh(true);
                    break;
                case R.id.tv_right:
                    leftTab.setBackgroundResource(R.drawable.switch_left_corner_blue_no);
                    leftTab.setTextColor(Color.parseColor("#ff2eb3e8"));
                    rightTab.setBackgroundResource(R.drawable.switch_right_corner_blue_ok);
                    rightTab.setTextColor(Color.parseColor("#ffffff"));
                    sourceType="1";
                    refreshContainer.startRefresh(true);
                    break;
            }

        }
    };

    /**
     * 初始化tab按钮
     */

    private void initTabs(){
        leftTab = (TextView) findViewById(R.id.tv_left);
        rightTab = (TextView) findViewById(R.id.tv_right);
        leftTab.setOnClickListener(tabClickListener);
        rightTab.setOnClickListener(tabClickListener);
    }

    /**
     * 绑定列表item
     */
    private void bindRankItem(ItemAdapter.ViewHolder<StudyOrderBean.ReadingRanksBean> holder, StudyOrderBean.ReadingRanksBean item, int pos) {

        LinearLayout userLayout = (LinearLayout) holder.findView(R.id.ll_user);
        TextView desc = (TextView) holder.findView(R.id.tv_desc1); //已学习多少个课程
        TextView count = (TextView) holder.findView(R.id.tv_count); //总次数
        TextView time = (TextView) holder.findView(R.id.tv_time); //时间
        TextView department = (TextView) holder.findView(R.id.tv_position); //部门 岗位
        UserNameView name = (UserNameView) holder.findView(R.id.tv_name); //姓名
        UserHeadView head = (UserHeadView) holder.findView(R.id.iv_head); //头像
        TextView num = (TextView) holder.findView(R.id.tv_num); //名次
        ImageView imageView = (ImageView) holder.findView(R.id.iv_num);  //名次 1-3名有图标

        // Rows whose id equals the logged-in user's Id get the warm background and all others get
        // white. This is set on every bind, so a recycled view never keeps the highlight.
        userLayout.setBackgroundColor(Color.parseColor(TextUtils.equals(item.getId(), App.getInstance().getLoginInfo().Id) ? "#fffbf7" : "#ffffff"));

        // pos is zero-based: positions 0 to 2 get the medal images with empty text, and later ones
        // get a plain number, e.g. pos 3 shows "4" with a transparent image.
        switch (pos){
            case 0:
                num.setText("");
                imageView.setImageResource(R.drawable.exma_num1);
                break;

            case 1:
                num.setText("");
                imageView.setImageResource(R.drawable.exma_num2);
                break;

            case 2:
                num.setText("");
                imageView.setImageResource(R.drawable.exma_num3);
                break;

            default:
                imageView.setImageResource(R.color.transparent);
                num.setText(String.valueOf(pos+1));
                num.setTextColor(Color.parseColor("#666666"));
                break;

        }


        head.setUser(item.getId(),item.getImgUrl(),item.getName());
        name.setUser(item.getId(),item.getName());
        String positionStr="";

        //有岗位名称
        if (!TextUtils.isEmpty(item.getPosName())) {
            department.setVisibility(View.VISIBLE); //部门+岗位
            if (!TextUtils.isEmpty(item.getOrgName())) {
               positionStr=item.getOrgName()+ "-" + item.getPosName();
            } else {
                positionStr=item.getPosName();
            }

            department.setText(positionStr);

            //没有岗位名称
        }else{
            // Reached only with an empty position name, so the line ends up hidden.
            if (TextUtils.isEmpty(item.getPosName())) {
                department.setText("未设置部门与岗位");
                department.setVisibility(View.GONE);
            } else {
                department.setVisibility(View.VISIBLE);
                department.setText(item.getPosName());
            }

        }

        // sourceType is read at bind time, not stored per row; refreshes clear the list first, so
        // rows of the old tab are not rebound under the new type. readingTime is scaled by 1000
        // before formatting: the left tab uses TimeUtil's elapsed-time formatter and the right tab
        // an hour-minute-second format.
        if ("0".equals(sourceType)){
            desc.setText("已学习"+item.getClassCount()+"个课程");
            String date = TimeUtil.getElapseTimeForShow(item.getReadingTime() * 1000);
            time.setText(date);
        }else{
            desc.setText("已学习"+item.getClassCount()+"个课程");
            String date = DateUtil.formatHourMinuteSecond(item.getReadingTime() * 1000);
            time.setText(date);
        }

        count.setText("共" + item.getReadingCount() + "次");

    }

    /**
     * 显示我的排名
     * @param data 为null时隐藏
     */
    private void bindMyRank(StudyOrderBean.MyRankBean data){
        // loadData only calls this for a non-null response, so null here means the response had no
        // own rank.
        if(data == null){
            selfRankLayout.setVisibility(View.GONE);
            return ;
        }
        selfRankLayout.setVisibility(View.VISIBLE);
        // Views are looked up from the whole activity layout, using the same ids a list row uses.
        TextView desc = (TextView) findViewById(R.id.tv_desc1); //已学习多少个课程
        TextView count = (TextView) findViewById(R.id.tv_count); //总次数
        TextView time = (TextView) findViewById(R.id.tv_time); //时间
        TextView department = (TextView) findViewById(R.id.tv_position); //部门 岗位
        UserNameView name = (UserNameView) findViewById(R.id.tv_name); //姓名
        UserHeadView head = (UserHeadView) findViewById(R.id.iv_head); //头像
        TextView num = (TextView) findViewById(R.id.tv_num); //名次
        ImageView imageView = ( ImageView) findViewById(R.id.iv_num);  //名次 1-3名有图标
        LinearLayout userLayout = (LinearLayout) findViewById(R.id.ll_user);
        // Always highlighted, since this row belongs to the current user.
        userLayout.setBackgroundColor(Color.parseColor("#fffbf7"));
        // Unlike a list row, rank here is one-based and the number is always set. Rank 2 shows "2"
        // beside the second medal, and rank 7 shows "7" with a transparent image.
        num.setText(data.getRank()+"");
        imageView.setImageResource(
                data.getRank()==1?R.drawable.exma_num1:
                    data.getRank()==2?R.drawable.exma_num2:
                            data.getRank()==3?R.drawable.exma_num3:
                                    R.color.transparent);

        num.setTextColor(Color.parseColor("#666666"));
        head.setUser(data.getId(),data.getImgUrl(),data.getName());
        name.setUser(data.getId(),data.getName());

        // The org and position are joined, skipping whichever is empty.
        department.setText(TextUtils.isEmpty(data.getOrgName())
                ? (TextUtils.isEmpty(data.getPosName()) ? "" : data.getPosName())
                : data.getOrgName() + (TextUtils.isEmpty(data.getPosName()) ? "" : "-" + data.getPosName()));
        // Uses the same sourceType-dependent time format as the list rows, so both match after a
        // tab switch.
        if ("0".equals(sourceType)){
            desc.setText("已学习"+data.getClassCount()+"个课程");
            String date = TimeUtil.getElapseTimeForShow(data.getReadingTime() * 1000);
            time.setText(date);
        }else{
            desc.setText("已学习"+data.getClassCount()+"个课程");
            String date = DateUtil.formatHourMinuteSecond(data.getReadingTime() * 1000);
            time.setText(date);
        }


        count.setText("共" + data.getReadingCount() + "次");
    }

    /**
     * 初始化所有控件
     */
    private void initViews(){
        selfRankLayout = (LinearLayout) findViewById(R.id.ll_self);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        refreshContainer = (RefreshRecyclerContainer) findViewById(R.id.refreshRecyclerContainer);
        recyclerView = refreshContainer.getRefreshableView();
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the shown rows before loading, so a tab switch or pull shows no stale
                // data while the request runs; readingRanks and adapter are both null before the
                // first non-empty load.
                if (readingRanks != null) {
                    readingRanks.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                loadData();
            }
        });
        // Starts the first load through the same listener path a pull would take.
        refreshContainer.startRefresh(true);//手动刷新
    }

    /**
     * 请求接口
     */
    private void loadData() {
        // Session parameters seed the request and sourceType is added, so its value at call time
        // decides which ranking is fetched.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("sourceType", sourceType);
        HttpUtil.request("mVideo/GetReadingLog", params, new ObjectResponseHandler(StudyOrderBean.class) {
            // Not an override: onSuccess casts the result and calls this.
            public void showRankData(StudyOrderBean data) {
                orderBean = data;
                // This local shadows the field, which is reached below through
                // StudyOrderActivity.this.
                List <StudyOrderBean.ReadingRanksBean> readingRanks = data != null ? data.getReadingRanks() : null;
                // A null response leaves the own-rank row as it was.
                if(data!=null) {
                    bindMyRank(data.getMyRank());
                }
                // The refresh indicator stops before the list is touched, on both the filled path
                // and the empty path.
                refreshContainer.refreshComplete();
                if (readingRanks != null && readingRanks.size()>0) {
                    emptyView.setVisibility(View.GONE);
                    if (adapter == null) {
                        // On the first non-empty response its list becomes the field and the
                        // adapter's data, and the layout manager is set only this once.
                        StudyOrderActivity.this.readingRanks= readingRanks;
                        adapter = new RankAdapter(mContext, StudyOrderActivity.this.readingRanks, R.layout.foundation_item_study_order);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);

                    } else{
                        // Later responses append to the field list, which onRefresh already
                        // cleared, so the net effect is a replacement.
                        StudyOrderActivity.this.readingRanks.addAll(readingRanks);
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    // The field list stays cleared, so only the empty view shows.
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            // On failure the refresh stops and the empty view shows; the own-rank row is left
            // unchanged.
            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                refreshContainer.refreshComplete();
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object o) {
                showRankData((StudyOrderBean) o);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foundation_study_order_activity);
        getHeadBar().setTitleText("排行榜");
        initTabs();
        initViews();

    }

    /**
     * Binds rows through the activity's bindRankItem, so each row reads the activity's current
     * sourceType.
     */
    class RankAdapter extends ItemAdapter {

        public RankAdapter(Context context, List<StudyOrderBean.ReadingRanksBean> data, int itemLayout) {
            super(context, data, itemLayout);
        }

        public void bindItem(int pos, ItemAdapter.ViewHolder<StudyOrderBean.ReadingRanksBean> hold, StudyOrderBean.ReadingRanksBean data) {
            bindRankItem(hold, data, pos);
        }

        /**
         * Overrides the untyped base hook and casts each item to a rank entry before delegating.
         */
        @Override
        public void updateView(int pos, ItemAdapter.ViewHolder hold, Object data) {
            bindItem(pos, hold, (StudyOrderBean.ReadingRanksBean) data);
        }
    }
}
