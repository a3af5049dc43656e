/*
 * Lists target-value change requests, grouped by brand in an expandable list, and lets the user
 * approve or refuse each pending one. The page proxy from createRefreshProxy loads the groups with
 * filterType, targetDate and, in demo mode, IsDemo. onClick changes filterType and reloads. A
 * review is posted to the server; on success the item is updated in place and the list is redrawn
 * without refetching. onCreate reads every intent extra before startRefreshing, so the first
 * request already carries them.
 */
package com.tormerex.cloud.module.report.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DailyReportPush;
import com.tormerex.cloud.bean.report.TargetCheckBean;
import com.tormerex.cloud.bean.report.TargetCheckItem;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ExpandableListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.WindowUtil;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.ExpandableListViewEx;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.toast.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * 目标审核
 *
 */
public class DailyReportTargetCheckActivity extends RefreshActivity implements View.OnClickListener {
    private TextView experienceExitView;
    private ExpandableListViewEx expandableListView;

    /**
     * Changed only in onClick, and sent as the "type" request parameter.
     */
    private int filterType = 0;//0:全部 1:待审核 2:未设置
    /**
     * Comes from the "targetDate" extra, but a push payload's date overrides it. It can be null
     * when neither is given.
     */
    private String targetDate;// 目标日期

    /**
     * When set, both the list request and the review request carry IsDemo, and the demo exit
     * header is shown.
     */
    private boolean isExperience;//演示中心判断标志
    /**
     * Decides where the demo exit button leads.
     */
    private boolean fromNoDataActivity;//是否从无数据页面进来

    private View headView;

    /**
     * 指定审核状态
     * @param targetCheckItem 审核项
     * @param state 1:同意  2:拒绝
     */
    private void updateExamineStatus(final TargetCheckItem targetCheckItem, final int state) {
        LogManager.debug("DailyReportTargetCheckActivity-----state---" + state);
        RequestParams params = new RequestParams(App.sessionParams);
        // The review request sends IsDemo as an int, while the list request puts the string "1".
        if (isExperience) {
            params.putInt("IsDemo", 1);
        }
        params.put("recordId", targetCheckItem.Id);
        params.putInt("type", state);
        HttpUtil.request(mContext, "mDailyReport/HandleTargetValueUpdateExamine", params, new HttpResultHandler() {
            @Override
            protected void handStart() {
                // A blocking dialog covers the request from start to finish, so a second tap
                // cannot be made mid-request.
                showMyDialog();

            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                // The server's result text is shown to the user as is.
                ToastUtil.showToast(result);
                // Setting Status to the submitted state (1 or 2) makes bindChildData draw the row
                // in its agreed or refused branch. The current user's name and id are recorded as
                // the reviewer.
                targetCheckItem.Status = state;
                targetCheckItem.ExamineUserName = App.getInstance().getLoginInfo().UserName;
                targetCheckItem.ExamineUserId = App.getInstance().getLoginInfo().Id;
                ((ExpandableListPage) getRefreshProxy()).notifyDataSetChanged();
            }
        });
    }

    /**
     * All three filter radios route to this activity's onClick.
     */
    private void bindFilterClicks() {
        findViewById(R.id.allRadio).setOnClickListener(this);
        findViewById(R.id.waitRadio).setOnClickListener(this);
        findViewById(R.id.unsetRadio).setOnClickListener(this);
    }

    @Override
    protected ExpandableListPage<TargetCheckBean, TargetCheckItem> createRefreshProxy() {
        return new ExpandableListPage<TargetCheckBean, TargetCheckItem>(this) {
            @Override
            protected PageRequest2<TargetCheckBean> initRefreshRequest() {
                return new ListRequest<TargetCheckBean>(this, "mDailyReport/GetTargetValueUpdateExamineList", TargetCheckBean.class) {
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        if (isExperience) {
                            params.put("IsDemo", "1");
                        }
                        // Sent as text, e.g. filterType 1 becomes "1".
                        params.put("type", filterType + "");
                        params.put("targetDate", targetDate);
                    }
                };
            }

            @Override
            protected RefreshListConfig initRefreshConfig() {
                // Only pull-from-top refresh is enabled. The content, refresh layout and empty
                // layout ids are given here.
                return new RefreshListConfig(RefreshMode.TOP, null, TargetCheckBean.class,
                        R.layout.report_activity_daily_report_target_check_layout, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
            }

            @Override
            public void onCreateView(View contentView) {
                super.onCreateView(contentView);
                expandableListView = refreshLayout.getRefreshableView();
            }

            @Override
            protected List<TargetCheckItem> getChilds(TargetCheckBean group) {
                // The children of each brand group are the items in its Data list.
                return group.Data;
            }

            @Override
            protected void refreshAdapter() {
                super.refreshAdapter();
                // Every refresh expands all groups again, so any groups the user collapsed open up
                // after a reload.
                expandAll();
            }

            @Override
            protected void bindGroupData(final ViewHolder holder, final TargetCheckBean item, final int groupPosition, final boolean isGroupExpanded) {
                holder.setText2(R.id.tv_brand, item.BrandName);
                final TextView toggleView = holder.findView(R.id.tv_show);
                // The label follows the expansion state at bind time: "收起" when expanded, "展开"
                // when collapsed.
                toggleView.setText(isGroupExpanded ? "收起" : "展开");
                toggleView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The branch uses the state captured when the row was bound and updates
                        // the label directly, without waiting for a rebind.
                        if (isGroupExpanded) {
                            listView.collapseGroup(groupPosition);
                            toggleView.setText("展开");
                        } else {
                            listView.expandGroup(groupPosition);
                            toggleView.setText("收起");
                        }
                    }
                });
            }

            @Override
            protected void bindChildData(final ViewHolder holder, final TargetCheckItem item, int groupPosition, int childPosition) {
                TextView tenant = holder.findView(R.id.tv_tenant);
                TextView content = holder.findView(R.id.tv_content);
                RelativeLayout rl_state = holder.findView(R.id.rl_state);
                LinearLayout ll_set = holder.findView(R.id.ll_set);
                TextView tv_agree = holder.findView(R.id.tv_agree);
                TextView tv_refuse = holder.findView(R.id.tv_refuse);
                TextView tv_state = holder.findView(R.id.tv_state);
                tenant.setText(item.TenantName + "");
                // Only pending items show the agree and refuse buttons. Their listeners are set
                // again on every bind, because rows are reused for other items.
                if (item.Status == 0) {//待审核
                    content.setText(item.Desc + "");
                    rl_state.setVisibility(View.VISIBLE);
                    ll_set.setVisibility(View.VISIBLE);
                    tv_state.setVisibility(View.GONE);
                    tv_agree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Agree sends state 1; refuse below sends state 2.
                            updateExamineStatus(item, 1);
                        }
                    });
                    tv_refuse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateExamineStatus(item, 2);
                        }
                    });
                } else if (item.Status == 1) {//已同意
                    content.setText(item.Desc + "");
                    rl_state.setVisibility(View.VISIBLE);
                    ll_set.setVisibility(View.GONE);
                    tv_state.setVisibility(View.VISIBLE);
                    // Agreed rows show the reviewer's name in green; refused rows below use
                    // yellow.
                    tv_state.setTextColor(getResources().getColor(R.color.defaultGreen));
                    tv_state.setText(item.ExamineUserName + "已同意");
                } else if (item.Status == 2) {//已拒绝
                    content.setText(item.Desc + "");
                    rl_state.setVisibility(View.VISIBLE);
                    ll_set.setVisibility(View.GONE);
                    tv_state.setVisibility(View.VISIBLE);
                    tv_state.setTextColor(getResources().getColor(R.color.defaultYellow));
                    tv_state.setText(item.ExamineUserName + "已拒绝");
                } else {
                    content.setText(item.Desc + "");
                    rl_state.setVisibility(View.GONE);
                }
            }

            @Override
            protected int initGroupLayout() {
                return R.layout.report_daily_item_target_check_layout;
            }

            @Override
            protected int initChildLayout() {
                return R.layout.report_daily_item_target_check_item;
            }
        };
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }


    @Override
    public void onClick(View view) {
        // Tapping the filter already in use returns without a reload. For example, with filterType
        // 0, tapping waitRadio sets 1 and refreshes. Clicks from any other view are ignored.
        if (view.getId() == R.id.allRadio) {
            if (filterType == 0) {
                return;
            }
            filterType = 0;
        } else if (view.getId() == R.id.waitRadio) {
            if (filterType == 1) {
                return;
            }
            filterType = 1;
        } else if (view.getId() == R.id.unsetRadio) {
            if (filterType == 2) {
                return;
            }
            filterType = 2;
        }else{
            return;
        }
        startRefreshing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().applyCustomTheme(CustomTheme.RED);
        getHeadBar().setTitleText("目标审核");

        // The demo header is added to every screen but starts hidden. It becomes visible only in
        // demo mode.
        headView = addTopView(R.layout.report_experience_head);
        experienceExitView = (TextView) headView.findViewById(R.id.experience_exit);
        headView.setVisibility(View.GONE);

        targetDate = getIntent().getStringExtra("targetDate");
        isExperience = getIntent().getBooleanExtra("isExperience", false);
        fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);

        // A push payload, when present, supplies the date instead of the "targetDate" extra.
        DailyReportPush dailyReportPush = (DailyReportPush) getIntent().getSerializableExtra("serializable");
        if (null != dailyReportPush) {
            targetDate = dailyReportPush.date;
        }
        if (isExperience) {
            headView.setVisibility(View.VISIBLE);
            // setStatusBarColor exists only from Lollipop on, so older devices keep their default
            // status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
                WindowUtil.setStatusBarLightMode(getWindow(), true);
            }
        } else {
            headView.setVisibility(View.GONE);
        }

        experienceExitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit closes this screen, then opens the no-data screen if the user came from
                // there. Otherwise it opens the main screen that fits the account's tenancy.
                destroyCurrentActivity();
                if (fromNoDataActivity) {
                    jumpToActivity(DailyReportNoDataActivity.class);
                } else {
                    jumpToActivity(App.getInstance().getLoginInfo().IsMultiTenant() ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class);

                }
            }
        });

        bindFilterClicks();

        // The first load starts only after the date and demo flags are read, because the request
        // parameters are built from them.
        startRefreshing();
        BaseApplication.getInstance().putBoolean(true, "DailyReportTargetCheck", false);

    }
}
