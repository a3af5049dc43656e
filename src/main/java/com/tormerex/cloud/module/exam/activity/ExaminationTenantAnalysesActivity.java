/*
 * Lists per-paper exam analysis for one tenant and user, and opens the detail screen for a paper.
 * onCreate takes the tenant id, user id and tenant name from the login info. When an
 * ExamAttachment extra is present, its Id, SubId and Title replace all three. initViews attaches
 * TenantAnalysesAdapter to analysesList, sets the click handler and then sends the
 * mExam/GetAnalyseByTenant request. The response replaces the list contents and notifies the
 * adapter, and both row display and click behaviour branch on each item's State.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.exam.ExaminationAnalysesDetail;
import com.tormerex.cloud.im.attachment.ExamAttachment;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.GridView;

import java.util.ArrayList;
import java.util.List;

public class ExaminationTenantAnalysesActivity extends BaseActivity {
    private String targetTenantId;
    private String targetUserId;
    private String tenantName;
    /**
     * Filled in place by loadAnalyses and read by position in the click handler, so a clicked
     * position maps to the item the adapter shows in that row.
     */
    public List<ExaminationAnalysesDetail> analysesList = new ArrayList<>();
    private TenantAnalysesAdapter adapter;
    private ExamAttachment attachment;
    private boolean firstLoad = true;
    private GridView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity_examination_analyses);
        targetTenantId = App.getInstance().getLoginInfo().TenantId;
        targetUserId = App.getInstance().getLoginInfo().Id;
        tenantName = App.getInstance().getLoginInfo().TenantName;
        attachment = (ExamAttachment) getIntent().getSerializableExtra("attachment");
        // An attachment overrides all three targets together; without one, the screen describes
        // the logged-in user's own tenant.
        if (attachment != null) {
            targetTenantId = attachment.Id;
            targetUserId = attachment.SubId;
            tenantName = attachment.Title;
        }
        LogManager.debug("tenantId----" + targetTenantId);
        LogManager.debug("userId----" + targetUserId);
        LogManager.debug("tenantName----" + tenantName);
        setupHeadBar();
        initViews();
    }

    private void setupHeadBar() {
        getHeadBar().setRightVisible(false);
        getHeadBar().setTitleText("分析");
    }

    private void initViews() {
        LogManager.debug("单店============");
        listView = (GridView) findViewById(R.id.listView);
        adapter = new TenantAnalysesAdapter(this, analysesList, R.layout.exam_item_exam_analyses_tenant);
        listView.setAdapter(adapter);
        if (analysesList != null) {
            // A row opens the detail screen only when its State is 1. The tenant id and name
            // passed on are the targets chosen in onCreate, while the paper name and id come from
            // the clicked row.
            listView.setOnItemClickListener(new GridView.OnItemClickListener() {

                @Override
                public void onItemClick(GridView parent, View view, int position) {
                    ExaminationAnalysesDetail detail = analysesList.get(position);
                    if (detail.State == 1) {//状态为1的时候才可以跳转;
                        Intent intent = new Intent(ExaminationTenantAnalysesActivity.this, ExaminationAnalysesDetailActivity.class);
                        intent.putExtra("targetTenantId", targetTenantId);
                        intent.putExtra("tenantName", tenantName);
                        intent.putExtra("papersName", detail.PapersName);
                        intent.putExtra("papersId", detail.PapersId);
                        jumpToActivity(intent);
                    }
                }
            });
        }

        // Sent after the adapter is attached, so the success handler can notify it.
        loadAnalyses();
    }

    private void loadAnalyses() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetTenantId", targetTenantId);
        params.put("targetUserId", targetUserId);
        HttpUtil.request(ExaminationTenantAnalysesActivity.this, "mExam/GetAnalyseByTenant", params, new ListResponseHandler<ExaminationAnalysesDetail>(ExaminationAnalysesDetail.class) {

            @Override
            protected void handFinish() {
            }

            @Override
            public void onSuccess(List<ExaminationAnalysesDetail> data) {
                // A null result keeps whatever the list held; otherwise its contents are replaced
                // wholesale.
                if (data != null) {
                    analysesList.clear();
                    analysesList.addAll(data);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void handStart() {
            }
        });
    }

    class TenantAnalysesAdapter extends BaseListAdapter {

        public TenantAnalysesAdapter(Context context, List<ExaminationAnalysesDetail> list, int layoutId) {
            super(context, list, layoutId);
        }

        public void bindDetail(ViewHolder vh, ExaminationAnalysesDetail detail, int position) {
            TextView tenantName = (TextView) vh.findView(R.id.tv_tenantName);
            TextView Tv_Count = (TextView) vh.findView(R.id.tv_Count);
            TextView PassRateNum = (TextView) vh.findView(R.id.tv_PassRateNum);
            TextView PassRateName = (TextView) vh.findView(R.id.tv_PassRateName);
            ImageView iv_right = (ImageView) vh.findView(R.id.iv_right);
            // State 2 hides the arrow, count and pass-rate label and shows "未考" in the rate slot.
            // Every other state shows the full figures.
            if (detail.State == 2) {
                iv_right.setVisibility(View.GONE);
                Tv_Count.setVisibility(View.GONE);
                PassRateName.setVisibility(View.GONE);
                PassRateNum.setText("未考");
            } else {
                iv_right.setVisibility(View.VISIBLE);
                Tv_Count.setVisibility(View.VISIBLE);
                PassRateName.setVisibility(View.VISIBLE);
                // Only the number is enlarged to 24dp, because the span stops before the final
                // "%". For example, PassRate 85 gives "85%", with "85" large and "%" at the
                // default size.
                String passrateinone = detail.PassRate + "%";
                SpannableStringBuilder builder = new SpannableStringBuilder(passrateinone);
                AbsoluteSizeSpan span = new AbsoluteSizeSpan(24, true);
                builder.setSpan(span, 0, passrateinone.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                PassRateNum.setText(builder);
                Tv_Count.setText("共考核" + detail.ExamUserCount + "人次");
            }
            // The paper name is set for every state, after either branch above.
            tenantName.setText(detail.PapersName);
        }

        @Override
        public void bindData(ViewHolder vh, Object data, int position) {
            bindDetail(vh, (ExaminationAnalysesDetail) data, position);
        }

    }
}
