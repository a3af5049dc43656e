/*
 * Shows exam pass-rate analysis for a tenant as an expandable list, with one group per exam paper.
 * onCreate picks the tenant from the login info or from an ExamAttachment extra. initViews then
 * sets up the adapter and the click handler and starts loadAnalyses. The response is a flat list
 * of per-tenant details, which is bucketed by PapersId into detailsByPapers and turned into one
 * ExaminationAnalysesBean group per paper in analysesBeans, the list the adapter reads. Tapping a
 * tenant row whose State is 1 opens the detail activity for that tenant and paper.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.GroupedListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.exam.ExaminationAnalysesBean;
import com.tormerex.cloud.bean.exam.ExaminationAnalysesDetail;
import com.tormerex.cloud.im.attachment.ExamAttachment;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 类描述：查看分析
 */
public class ExaminationAnalysesActivity extends BaseActivity {
    private String tenantId;
    private String papersId;
    private String title;
    private ExpandableListView expandListView; //总部
    private AnalysesAdapter adapter;
    /**
     * AnalysesAdapter is built on this same list instance, so appending groups here and calling
     * notifyDataSetChanged refreshes the view; replacing the list object would detach it from the
     * adapter.
     */
    public List<ExaminationAnalysesBean> analysesBeans = new ArrayList<>();
    private ExamAttachment attachment;
    /**
     * Buckets of tenant details keyed by PapersId, filled by loadAnalyses; each bucket becomes one
     * group's child list.
     */
    private Map<String, List<ExaminationAnalysesDetail>> detailsByPapers = new HashMap<>();

    private void initHeadBar() {
        getHeadBar().setRightVisible(false);
        getHeadBar().setTitleText("分析");
    }

    private void initViews() {
        LogManager.debug("总店=-=============");
        expandListView = (ExpandableListView) findViewById(R.id.expandListView);
        // Group rows use the paper layout and child rows use the tenant layout; the list is empty
        // here and fills once loadAnalyses succeeds.
        adapter = new AnalysesAdapter(mContext, analysesBeans, R.layout.exam_item_exam_analyses_hq_parent, R.layout.exam_item_exam_analyses_tenant);
        expandListView.setAdapter(adapter);
        expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // Checks that the group exists and has tenant rows before indexing into it;
                // getDetail and getChildrenCount make the same checks.
                if (analysesBeans == null || analysesBeans.get(groupPosition) == null || analysesBeans.get(groupPosition).TenantList == null || analysesBeans.get(groupPosition).TenantList.size() <= 0) {
                    return false;
                }
                int state = analysesBeans.get(groupPosition).TenantList.get(childPosition).State;
                // only tenants that have taken the exam open the detail page
                if (state != 1) {
                    return false;
                }
                // The extras carry the tenant, the paper and both names, which the detail activity
                // reads to build its request and its title.
                ExaminationAnalysesDetail analysesDetail = analysesBeans.get(groupPosition).TenantList.get(childPosition);
                Intent intent = new Intent(ExaminationAnalysesActivity.this, ExaminationAnalysesDetailActivity.class);
                intent.putExtra("targetTenantId", analysesDetail.TenantId);
                intent.putExtra("papersId", analysesDetail.PapersId);
                intent.putExtra("tenantName", analysesDetail.TenantName);
                intent.putExtra("papersName", analysesDetail.PapersName);
                jumpToActivity(intent);
                // Returning false leaves the click unconsumed, after the detail page has already
                // been started.
                return false;
            }
        });
        loadAnalyses();
    }

    class AnalysesAdapter extends GroupedListAdapter {
        public AnalysesAdapter(Context context, List<ExaminationAnalysesBean> datas, int groupResource, int chileResource) {
            super(context, datas, groupResource, chileResource);
        }

        @Override
        public void bindGroup(ViewHolder holder, Object data, int groupPosition, boolean isExpanded) {
            // Casts the raw group object to the bean and hands it to the typed overload below.
            bindGroup(holder, (ExaminationAnalysesBean) data, groupPosition, isExpanded);
        }

        public void bindGroup(ViewHolder holder, ExaminationAnalysesBean analysesBean, int groupPosition,
                              boolean isExpanded) {
            TextView tv_examName = holder.findView(R.id.tv_examName);
            TextView button = holder.findView(R.id.button);
            if (analysesBean != null) {
                tv_examName.setText(analysesBean.Name);
                // The label follows the expanded flag the list passes in, so it changes on the
                // rebind after a group is opened or closed.
                button.setText(isExpanded ? "收起" : "展开");
            }
        }

        @Override
        public void bindChild(ViewHolder holder, Object data, int groupPosition, int childPosition) {
            bindChild(holder, (ExaminationAnalysesDetail) data, groupPosition, childPosition);
        }

        public void bindChild(ViewHolder holder, ExaminationAnalysesDetail data, int groupPosition, int childPosition) {
            if (data != null) {
                TextView tv_tenantName = holder.findView(R.id.tv_tenantName);
                TextView tv_Count = holder.findView(R.id.tv_Count);
                TextView tv_PassRateNum = holder.findView(R.id.tv_PassRateNum);
                TextView tv_PassRateName = holder.findView(R.id.tv_PassRateName);
                ImageView iv_right = (ImageView) holder.findView(R.id.iv_right);
                // State 2 marks a tenant that has not sat the exam, so only a fixed text is shown.
                // Any other state shows the rate and head count, and the views are made visible
                // again because rows are recycled.
                if (data.State == 2) {
                    tv_Count.setVisibility(View.GONE);
                    tv_PassRateName.setVisibility(View.GONE);
                    iv_right.setVisibility(View.GONE);
                    tv_PassRateNum.setText("未考");
                } else {
                    iv_right.setVisibility(View.VISIBLE);
                    tv_Count.setVisibility(View.VISIBLE);
                    tv_PassRateName.setVisibility(View.VISIBLE);
                    String string = data.PassRate + "%";
                    SpannableStringBuilder ssb = new SpannableStringBuilder(string);
                    AbsoluteSizeSpan span = new AbsoluteSizeSpan(24, true);
                    // The span covers everything but the trailing percent sign. For PassRate 85
                    // the text "85%" has length 3, so indices 0 to 2 ("85") are drawn at 24dp and
                    // "%" keeps the view's own size.
                    ssb.setSpan(span, 0, string.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_PassRateNum.setText(ssb);
                    tv_Count.setText("共考核" + data.ExamUserCount + "人次");
                }
                tv_tenantName.setText(data.TenantName);
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            return getDetail(groupPosition, childPosititon);
        }

        public ExaminationAnalysesDetail getDetail(int groupPosition, int childPosititon) {
            // Returns null instead of indexing when the group is missing or has no tenants;
            // getChildrenCount reports 0 in those cases.
            if (items == null || items.get(groupPosition) == null || ((ExaminationAnalysesBean) items.get(groupPosition)).TenantList == null || ((ExaminationAnalysesBean) items.get(groupPosition)).TenantList.size() <= 0) {
                return null;
            }
            return ((ExaminationAnalysesBean) items.get(groupPosition)).TenantList.get(childPosititon);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The child count is the size of the group's TenantList, or 0 when the group or its
            // list is null or empty.
            if (items == null || items.get(groupPosition) == null || ((ExaminationAnalysesBean) items.get(groupPosition)).TenantList == null || ((ExaminationAnalysesBean) items.get(groupPosition)).TenantList.size() <= 0) {
                return 0;
            }
            return ((ExaminationAnalysesBean) items.get(groupPosition)).TenantList.size();
        }

    }

    /**
     * Fetches the head-office analysis for tenantId, with the loading dialog shown between
     * handStart and handFinish.
     */
    private void loadAnalyses() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetTenantId", tenantId);
        HttpUtil.request(this, "mExam/GetAnalyseByHqTenant", params, new ListResponseHandler<ExaminationAnalysesDetail>(ExaminationAnalysesDetail.class) {
            @Override
            public void onSuccess(List<ExaminationAnalysesDetail> list) {
                if (list != null) {
                    // Groups the flat response by paper. For details with PapersId A, B, A, the
                    // map becomes A→[first, third] and B→[second], which gives two groups.
                    for (ExaminationAnalysesDetail detail : list) {
                        String key = detail.PapersId;
                        if (!detailsByPapers.containsKey(key)) {
                            detailsByPapers.put(key, new ArrayList<ExaminationAnalysesDetail>());
                        }
                        detailsByPapers.get(key).add(detail);
                    }

                    // Group order follows HashMap iteration, not the order of the response.
                    for (Map.Entry<String, List<ExaminationAnalysesDetail>> entry : detailsByPapers.entrySet()) {
                        ExaminationAnalysesBean bean = new ExaminationAnalysesBean();
                        String key = entry.getKey();
                        List<ExaminationAnalysesDetail> detailsList = entry.getValue();
                        // A bucket is created only when a detail is added to it, so each bucket
                        // has at least one entry; the group title comes from the first entry's
                        // PapersName.
                        bean.Name = detailsList.get(0).PapersName;
                        bean.TenantList = detailsList;
                        bean.PapersId = key;
                        analysesBeans.add(bean);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity_examination_hq_analyses);
        // Defaults come from the logged-in account; an ExamAttachment extra, when present,
        // overrides all three.
        tenantId = App.getInstance().getLoginInfo().TenantId;
        papersId = App.getInstance().getLoginInfo().Id;
        title = App.getInstance().getLoginInfo().TenantName;
        attachment = (ExamAttachment) getIntent().getSerializableExtra("attachment");
        if (attachment != null) {
            tenantId = attachment.Id;
            papersId = attachment.SubId;
            title = attachment.Title;
        }
        initHeadBar();
        // initViews must follow setContentView and the tenant lookup, because it finds the list
        // view and sends the request with tenantId at once.
        initViews();
    }

}
