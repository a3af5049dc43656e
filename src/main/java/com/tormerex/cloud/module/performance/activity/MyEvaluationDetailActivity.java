/*
 * Shows one assessment item's detail and the score each checker gave it, and lets a row start an
 * appeal. onCreate reads workId, dateNow and an optional targetUserId from the intent and clears
 * the matching red dot. loadDetail then fetches the detail from the server. Its success callback
 * fills the header texts and passes CheckScores to showCheckUsers, which refills the shared
 * checkUsers list behind the grid adapter. An appeal click stores the row index in clickPosition
 * and opens the appeal screen with request code 3; onActivityResult uses that index to mark the
 * row appealed without reloading.
 */
package com.tormerex.cloud.module.performance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.performance.PerformanceDetail;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 考核详情
 * 传入:workId,dateNow,可选targetUserId
 */
public class MyEvaluationDetailActivity extends BaseActivity {

    private TextView contentView;
    private TextView standView;
    private GridView scoreGrid;
    private TextView fullScoreView;

    private String workId;
    private String targetUserId;
    private String dateNow;
    private LinearLayout allLayout;

    /**
     * Last detail returned by the server, null until loadDetail succeeds; each row's appeal click
     * reads its Content to pass on as the work content.
     */
    private PerformanceDetail detail;

    /**
     * Handed to the adapter by reference, so showCheckUsers refills it in place instead of
     * replacing it; clickPosition is an index into this list.
     */
    private List<PerformanceDetail.CheckUser> checkUsers = new ArrayList<PerformanceDetail.CheckUser>();
    private BaseListAdapter<PerformanceDetail.CheckUser> adapter;

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the row index of an appeal started before the screen was recreated, so the
        // result delivered afterwards targets the same row.
        if (savedInstanceState != null)
            clickPosition = savedInstanceState.getInt("clickPosition");
        setContentView(R.layout.performance_activity_my_evaluation_detail_layout);
        workId = getIntent().getStringExtra("workId");// 必须会带的参数 ,考核id
        targetUserId = getIntent().getStringExtra("targetUserId");
        dateNow = getIntent().getStringExtra("dateNow");
        // The red dot keyed by this workId is cleared as soon as the screen opens, before the
        // detail has loaded.
        RedDotCache.removeDot(DotType.WORK_HAVE_B_CHECK, workId);//业绩被考核红点,进入即移除
        LogManager.debug("workId                   " + workId);
        if (TextUtils.isEmpty(workId))
            destroyCurrentActivity();
        initTitle();
        initViews();
        loadDetail();
    }

    //点击申诉的位置,刷新的时候需要知道刷新哪个
    private int clickPosition;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("clickPosition", clickPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 matches the one every appeal click passes to jumpToActivityForResult;
        // only a successful result changes the row.
        if (resultCode == RESULT_OK && requestCode == 3) {
            LogManager.debug("clickPosition   " + clickPosition + "    申诉成功");
            // clickPosition is the row index saved by the row's click listener. Setting IsAppeal
            // to 0 makes that row show "已申诉" (disabled) on the next bind, without reloading from
            // the server.
            // If the list is not loaded yet (screen recreated), the reload already started in
            // onCreate brings the current state from the server.
            if (clickPosition >= checkUsers.size())
                return;
            checkUsers.get(clickPosition).IsAppeal = 0;//根据点击时传入adapter中的position去更新对象
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    private void initTitle() {
        getHeadBar().setTitleText("考核详情");
        getHeadBar().applyCustomTheme(CustomTheme.RED);
    }

    /**
     * 有考核人数据
     */
    private void showCheckUsers(List<PerformanceDetail.CheckUser> data) {
        // Building the adapter only on the first call works because later calls change the same
        // list object the adapter already holds, so a notify is enough.
        checkUsers.clear();
        checkUsers.addAll(data);
        if (adapter == null) {
            // Each row shows the score, or 未打 when it is empty, then the position and name, the
            // check time, and an appeal button whose text and enabled state depend on IsAppeal.
            adapter = new BaseListAdapter<PerformanceDetail.CheckUser>(this, checkUsers, R.layout.performance_item_my_evaluation_detail_layout) {
                @Override
                public void bindData(ViewHolder holder, final PerformanceDetail.CheckUser o, final int position) {
                    holder.setText2(R.id.tv_score, TextUtils.isEmpty(o.Score) ? "未打" : o.Score + "");
                    // With position name P and user name U the line reads "P - U"; with no
                    // position name it is just U.
                    holder.setText2(R.id.tv_position_and_name, (TextUtils.isEmpty(o.UserPositionName) ? "" : (o.UserPositionName + " - ")) + o.UserName);
                    if (TextUtils.isEmpty(o.CheckTime)) {
                        holder.setText2(R.id.tv_time, "");
                    } else {
                        // A server time in yyyy-MM-dd HH:mm:ss form is shortened to MM-dd HH:mm,
                        // dropping the year and the seconds.
                        holder.setText2(R.id.tv_time, "" + DateUtil.convertDateFormat(o.CheckTime + "", "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
                    }
                    TextView evaluationView = holder.findView(R.id.tv_evaluation);

                    // IsAppeal 0 shows 已申诉 and 2 shows 不可申诉, both disabled; only 1 can offer a
                    // live appeal button.
                    if (0 == o.IsAppeal) {
                        evaluationView.setText("已申诉");
                        evaluationView.setEnabled(false);
                        return;
                    } else if (1 == o.IsAppeal) {
                        // With no targetUserId the appeal button is always live; with one, it is
                        // live only when that id equals the signed-in user's Id, and otherwise it
                        // shows 未申诉 disabled.
                        if (TextUtils.isEmpty(targetUserId)) {
                            evaluationView.setText("申诉");
                            evaluationView.setEnabled(true);
                            evaluationView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clickPosition = position;//记录点击的索引,成功后刷新数据
                                    // The appeal screen gets the checker name, the score, the work
                                    // content from detail and this row's WorkResultsId.
                                    Intent intent = new Intent(MyEvaluationDetailActivity.this, UpdateMyPerformanceAcvtivity.class);
                                    intent.putExtra("CheckorName", o.UserName);
                                    intent.putExtra("Score", o.Score);
                                    intent.putExtra("WorkContent", detail.Content);
                                    intent.putExtra("workResultId", o.WorkResultsId);
                                    jumpToActivityForResult(intent, 3);
                                }
                            });
                        } else {
                            // Compares the passed targetUserId with the Id in App's login info.
                            if (targetUserId.equals(App.getInstance().getLoginInfo().Id)) {
                                evaluationView.setText("申诉");
                                evaluationView.setEnabled(true);
                                evaluationView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clickPosition = position;//记录点击的索引,成功后刷新数据
                                        Intent intent = new Intent(MyEvaluationDetailActivity.this, UpdateMyPerformanceAcvtivity.class);
                                        intent.putExtra("CheckorName", o.UserName);
                                        intent.putExtra("Score", o.Score);
                                        intent.putExtra("WorkContent", detail.Content);
                                        intent.putExtra("workResultId", o.WorkResultsId);
                                        jumpToActivityForResult(intent, 3);
                                    }
                                });
                            } else {
                                evaluationView.setText("未申诉");
                                evaluationView.setEnabled(false);
                            }
                        }
                        return;
                    } else if (2 == o.IsAppeal) {
                        evaluationView.setText("不可申诉");
                        evaluationView.setEnabled(false);
                        return;
                    }
                }
            };
            // The adapter is attached to the grid once; later loads go through the else branch and
            // only refresh it.
            scoreGrid.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
    }

    private void loadDetail() {
        // Starts from App.sessionParams, so the session values are sent along with the work id and
        // date.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("workId", workId + "");
        params.put("DateNow", dateNow + "");
        // targetUserId is added only when the intent supplied one.
        if (!TextUtils.isEmpty(targetUserId))
            params.put("targetUserId", targetUserId + "");
        HttpUtil.request(this, "MyWork/GetCheckWorkDetail", params, new ObjectResponseHandler<PerformanceDetail>(PerformanceDetail.class) {

            @Override
            protected void handStart() {
                // A progress dialog covers the request, shown at start and closed when it
                // finishes.
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(PerformanceDetail result) {
                // A null result leaves the views unfilled.
                if (result != null) {
                    allLayout.setVisibility(View.VISIBLE);
                    detail = result;
                    fillDetail();
                    List<PerformanceDetail.CheckUser> datas = detail.CheckScores;
                    // When CheckScores is null, the grid keeps whatever rows it already had.
                    if (datas != null) {
                        showCheckUsers(datas);
                    }
                    allLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void fillDetail() {
        // Concatenating with "" turns Content and the numeric FullScore into strings for setText.
        contentView.setText(detail.Content + "");
        fullScoreView.setText(detail.FullScore + "");
        // An empty Note shows 暂无 instead.
        standView.setText(TextUtils.isEmpty(detail.Note) ? "暂无" : detail.Note + "");
    }

    private void initViews() {
        allLayout = (LinearLayout) findViewById(R.id.ll_all);
        contentView = (TextView) findViewById(R.id.tv_content);
        standView = (TextView) findViewById(R.id.tv_stand);
        fullScoreView = (TextView) findViewById(R.id.tv_full_score);
        scoreGrid = (GridView) findViewById(R.id.lv_score);
        // The 0.5 dp value is converted to pixels for the current screen density before setLayout
        // receives it.
        scoreGrid.setLayout(1, DensityUtil.dip2px(this, 0.5f), 0, 0xffdddddd);
    }
}
