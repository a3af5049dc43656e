/*
 * Lists exam-result analyses, one row per paper, for a single tenant. onCreate takes the tenant
 * id, user id and tenant name from the logged-in user, and an ExamAttachment in the Intent
 * overrides all three. initViews attaches AnalysesAdapter to the shared analysesList, installs a
 * click handler and posts the ids to mExam/GetAnalyseByTenant. The list handler then refills
 * analysesList in place and notifies the adapter. Rows show each paper's pass rate and examinee
 * count, or "未考" when State is 2, and only State 1 rows open ExaminationAnalysesDetailActivity
 * with the tenant and paper.
 */
package com.tormerex.cloud.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.a.CommonAdapter;
import com.tormerex.cloud.a.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.ExaminationAnalysesDetail;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.im.attachment.ExamAttachment;
import com.tormerex.cloud.k.ListResponseHandler;
import com.tormerex.cloud.r.HttpHelper;
import com.tormerex.cloud.r.LogUtil;
import com.tormerex.cloud.view.ScrollListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试结果分析-单店活动
 */
public class ExaminationTenantAnalysesActivity extends BaseActivity {

    private ScrollListView listView;

    /**
     * The adapter keeps a reference to this list, so results are copied into it rather than
     * assigned to the field.
     */
    public List<ExaminationAnalysesDetail> analysesList = new ArrayList<>();
    private AnalysesAdapter adapter;
    /**
     * These three start from the logged-in user and are replaced together when an attachment is
     * passed in.
     */
    private String tenantId;
    private String userId;
    private String tenantName;
    private boolean isFirstLoad = true;//是否第一次加载
    private ExamAttachment attachment;

    public ExaminationTenantAnalysesActivity() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    private void initTitle() {
        getHeadBar().setRightVisible(false);
        getHeadBar().setTitleText("分析");
    }

    private void initViews() {

        LogUtil.print("单店============");
        listView = (ScrollListView) findViewById(R.id.listView);
        // The adapter is attached before the request, so an empty list shows until onSuccess fills
        // it.
        adapter = new AnalysesAdapter(this, analysesList, R.layout.exam_item_exam_analyses_tenant);
        listView.setAdapter(adapter);
        if (analysesList != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                }

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position indexes analysesList, the same list the adapter shows in
                    // order.
                    ExaminationAnalysesDetail analysesDetail = analysesList.get(position);
                    // Only State 1 opens the detail; rows with State 2 (not examined) or any other
                    // state ignore clicks. The extras forward the tenant chosen in onCreate,
                    // including one taken from an attachment.
                    if (analysesDetail.State == 1) {
                        Intent intent = new Intent(ExaminationTenantAnalysesActivity.this, ExaminationAnalysesDetailActivity.class);
                        intent.putExtra("targetTenantId", tenantId);
                        intent.putExtra("tenantName", tenantName);
                        intent.putExtra("papersName", analysesDetail.PapersName);
                        intent.putExtra("papersId", analysesDetail.PapersId);
                        jumpToActivity(intent);
                    }
                }
            });
        }

        // The load starts only after the adapter exists, because onSuccess calls
        // notifyDataSetChanged on it.
        loadAnalyses();

    }

    private void loadAnalyses() {
        RequestParams params = new RequestParams(AppContext.baseUrl);
        params.put("targetTenantId", tenantId);
        params.put("targetUserId", userId);

        HttpHelper.post(this, "mExam/GetAnalyseByTenant", params, new ListResponseHandler<ExaminationAnalysesDetail>(ExaminationAnalysesDetail.class) {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onSuccess(List<ExaminationAnalysesDetail> data) {
                // 单店
                if (data != null) {
                    analysesList.clear();
                    analysesList.addAll(data);
                    adapter.notifyDataSetChanged();
                }

            }
            @Override
            protected void handStart() {}
            @Override
            protected void handFinish() {}
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity_examination_analyses);
        tenantId = AppContext.getInstance().getUser().TenantId;
        userId = AppContext.getInstance().getUser().Id;
        tenantName = AppContext.getInstance().getUser().TenantName;
        // Without an attachment, the logged-in user's own tenant and id are used.
        attachment = (ExamAttachment) getIntent().getSerializableExtra("attachment");
        if (attachment != null) {
            tenantId = attachment.Id;//当前租户Id
            userId = attachment.SubId;//选定的用户Id
            tenantName = attachment.Title;//租户名称也修改一下
        }
        LogUtil.print("tenantId----" + tenantId);
        LogUtil.print("userId----" + userId);
        LogUtil.print("tenantName----" + tenantName);
        initTitle();
        // initViews runs after the ids are set, because loadAnalyses sends tenantId and userId.
        initViews();

    }

    class AnalysesAdapter extends CommonAdapter {

        public AnalysesAdapter(Context context, List<ExaminationAnalysesDetail> datas, int layoutId) {
            super(context, datas, layoutId);
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public void bindData(ViewHolder vh, Object item, int position) {
            fillItem(vh, (ExaminationAnalysesDetail) item, position);
        }

        public void fillItem(ViewHolder vh, ExaminationAnalysesDetail item, int position) {
            TextView tv_tenantName = vh.getView(R.id.tv_tenantName);
            TextView tv_Count = vh.getView(R.id.tv_Count);
            TextView tv_PassRateNum = vh.getView(R.id.tv_PassRateNum);
            TextView tv_PassRateName = vh.getView(R.id.tv_PassRateName);
            ImageView iv_Right = vh.getView(R.id.iv_right);

            // Rows are reused, so each branch sets the visibility of the arrow, count and
            // pass-rate label again.
            if (item.State == 2) {
                iv_Right.setVisibility(View.GONE);
                tv_Count.setVisibility(View.GONE);
                tv_PassRateName.setVisibility(View.GONE);
                tv_PassRateNum.setText("未考");
            }else {
                iv_Right.setVisibility(View.VISIBLE);
                tv_Count.setVisibility(View.VISIBLE);
                tv_PassRateName.setVisibility(View.VISIBLE);
                String string =item.PassRate+"%";
                SpannableStringBuilder ssb = new SpannableStringBuilder(string);
                // The size is 24 in dip, since the second argument is true, and it spans every
                // character but the last. For PassRate 85, the string "85%" shows "85" enlarged
                // while "%" keeps the default size.
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(24,true);
                ssb.setSpan(absoluteSizeSpan,0,string.length()-1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_PassRateNum.setText(ssb);
                // For example, an ExamUserCount of 12 displays "共考核12人次".
                tv_Count.setText("共考核"+item.ExamUserCount+"人次");
            }

            tv_tenantName.setText(item.PapersName);
        }

    }

}
