/*
 * Lists medals from TrainingTask/GetObtainedMedals under a header that shows the total medal count
 * and score. createRefreshProxy builds the ListPage, and its request sends the intent's "type"
 * extra (0 when absent) as the "type" parameter. The list view, header included, starts INVISIBLE
 * and becomes visible once a response is parsed or the empty state is reset. The empty-state
 * handler hides it again while an error is shown with a retry click, so the header totals never
 * sit above an error.
 */
package com.tormerex.cloud.module.training.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.training.TrainingMedalResult;
import com.tormerex.cloud.bean.training.TrainingMedalResult.TrainingMedal;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.refresh.ConvertRequest;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.core.view.TextView;

import java.util.ArrayList;
import java.util.Map;

public class MedalListActivity extends RefreshListActivity {
    TextView countView;
    TextView scoreView;
    /**
     * Read from the intent when the proxy is built and sent unchanged with every page request.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().applyInvertedTheme(getCustomTheme());
        getHeadBar().setTitleText("我的勋章");

        startRefreshing();
        // Tapping the empty or error view restarts a refresh through the list container.
        setEmptyViewController(new EmptyView.EmptyViewStateHandler(true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((RefreshListContainer) refreshLayout).startRefresh(true);
            }
        }) {
            @Override
            public void resetEmpty(View emptyView) {
                super.resetEmpty(emptyView);
                // Undoes the INVISIBLE set before the first load or by showEmpty.
                listView.setVisibility(View.VISIBLE);
            }

            @Override
            public void showEmpty(View emptyView, ErrorInfo errorInfo) {
                super.showEmpty(emptyView, errorInfo);
                if (emptyView instanceof EmptyView) {
                    // hide the list (and its header) while an error is shown
                    listView.setVisibility(clickListener != null && errorInfo != null ? View.INVISIBLE : View.VISIBLE);
                }
            };
        });
    }

    protected ListPage<TrainingMedal> createMedalRefreshHelper() {
        // Callers pass 1 here from TrainingApprenticeActivity; a missing extra gives 0.
        type = getIntent().getIntExtra("type", 0);
        return new ListPage<TrainingMedal>(this) {

            protected RefreshListConfig createRefreshConfig() {
                // RefreshMode.BOTH with the shared empty layout and TrainingMedalResult as the
                // response type.
                return new RefreshListConfig(RefreshMode.BOTH, null, TrainingMedalResult.class, R.layout.view_include_empty_layout);
            }

            protected void bindMedalItem(ViewHolder holder, TrainingMedal medal, int position) {
                ((HonorImageView) holder.findView(R.id.honorView)).setHonorImage(medal.MedalPic);
                holder.setText2(R.id.honorNameView, medal.MedalName);
                holder.setText2(R.id.fromView, "颁发人：" + medal.Awarder);
                holder.setText2(R.id.timeView, "颁发时间：" + medal.AwardTime);
                // Project and class lines are hidden when their names are empty, e.g. an empty
                // TaskName makes taskView GONE while its text is still set.
                holder.setVisibility2(R.id.projectView, TextUtils.isEmpty(medal.TrainingName) ? View.GONE : View.VISIBLE);
                holder.setVisibility2(R.id.taskView, TextUtils.isEmpty(medal.TaskName) ? View.GONE : View.VISIBLE);
                holder.setText2(R.id.projectView, "颁发项目：" + medal.TrainingName);
                holder.setText2(R.id.taskView, "训练班名称：" + medal.TaskName);
                holder.setText2(R.id.scoreView, "获得积分：" + medal.MedalScore);
            }

            @Override
            protected void bindItemData(ViewHolder holder, TrainingMedal item, int position) {
                bindMedalItem(holder, item, position);
            }

            @Override
            protected ViewTypeProvider<TrainingMedal> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<TrainingMedal>(R.layout.training_item_medal_layout);
            }

            @Override
            protected void initListViewBeforeSetAdapter(ListViewEx listView) {
                super.initListViewBeforeSetAdapter(listView);
                headView = LayoutInflater.from(mContext).inflate(R.layout.training_view_medal_head_layout, null);
                listView.addHeaderView(headView);
                countView = (TextView) headView.findViewById(R.id.countView);
                scoreView = (TextView) headView.findViewById(R.id.scoreView);
                // Kept hidden until the first response fills the totals, so the header never shows
                // empty counts.
                listView.setVisibility(View.INVISIBLE);
            }

            View headView;

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createRefreshConfig();
            }

            @Override
            protected PageRequest2<TrainingMedal> initRefreshRequest() {
                return new ConvertRequest<TrainingMedalResult, TrainingMedal>(this, "TrainingTask/GetObtainedMedals", TrainingMedalResult.class) {

                    @Override
                    protected ArrayList<TrainingMedal> parseResult(TrainingMedalResult data) {
                        // Totals are rewritten on every parsed page, so they follow the latest
                        // response.
                        countView.setText("累计获得勋章" + data.Count);
                        scoreView.setText("累计获得积分" + data.Score);
                        // Shows the list once data arrives, even if MedalsList turns out empty.
                        listView.setVisibility(View.VISIBLE);
                        return data.MedalsList;
                    }

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        // Sends the "type" extra read in createMedalRefreshHelper, e.g. "1" when
                        // opened from the apprentice screen.
                        params.put("type", String.valueOf(type));
                    };
                };
            }
        };
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        return createMedalRefreshHelper();
    }

}
