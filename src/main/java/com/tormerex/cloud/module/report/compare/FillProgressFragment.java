/*
 * Lists the tenants for one report code and date: the ones that have not filled it in (type 1) or
 * the ones that have (any other type). The fragment arguments set type, code, targetDate and the
 * experience flag, and both the list request and the reminder request read them. Loading happens
 * either right away when autoLoad is set or on the first lazyLoad call, and dataLoaded ensures
 * that only one of these starts it. In the not-filled mode a reminder can go to one row or to
 * every loaded tenant. Both go through a confirm dialog and then sendReminder, which posts the
 * chosen tenant ids.
 */
package com.tormerex.cloud.module.report.compare;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.report.FillProgressBean;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FillProgressFragment extends BaseFragment {

    private TextView numTipView;
    private ListView listView;
    private LinearLayout rushToLayout;
    private TextView rushToView;
    private EmptyView emptyView;

    private String targetDate;
    /**
     * dataLoaded becomes true once a load has been issued, not once it succeeds, so a failed first
     * load is retried only through the empty view's retry button.
     */
    private boolean dataLoaded, isExperience;
    /**
     * Besides the row layout, type also decides the rush-to bar, the count text and the empty
     * text, and it is sent as the "type" request parameter.
     */
    private int type;//1：未填报，2：已填报
    private String code;
    private List<FillProgressBean> fillProgressList = new ArrayList<>();
    private BaseListAdapter<FillProgressBean> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_fragment_fill_progress_layout, container, false);
        // A missing "type" argument reads as 0, which takes every not-1 branch and so shows the
        // filled layout.
        type = getArguments().getInt("type");
        code = getArguments().getString("code");
        targetDate = getArguments().getString("targetDate");
        isExperience = getArguments().getBoolean("isExperience", false);

        // initViews runs before any load because the response callbacks use the list, count and
        // empty views.
        initViews(view);
        boolean autoLoad = getArguments().getBoolean("autoLoad", false);
        if (autoLoad) { // 是否自动加载数据，默认false
            loadProgress();
            dataLoaded = true;
        }
        return view;
    }

    private void initViews(View mainView) {
        numTipView = (TextView) mainView.findViewById(R.id.tv_numtip);
        listView = (ListView) mainView.findViewById(R.id.listView);
        rushToLayout = (LinearLayout) mainView.findViewById(R.id.ll_rushto);
        rushToView = (TextView) mainView.findViewById(R.id.tv_rushto);
        emptyView = (EmptyView) mainView.findViewById(R.id.emptyView);
        // bindItem reads the fragment's type field when each row binds.
        adapter = new BaseListAdapter<FillProgressBean>(baseActivity, fillProgressList, R.layout.report_item_fill_progress_layout) {
            public void bindItem(ViewHolder holder, final FillProgressBean bean, int position) {
                holder.setText2(R.id.tv_tenant, bean.TenantName);
                TextView remindView = (TextView) holder.findView(R.id.tv_remind);
                LinearLayout userLayout = (LinearLayout) holder.findView(R.id.ll_user);
                // Rows are recycled, so each branch sets the visibility of both the reminder
                // button and the user block rather than relying on the inflated defaults.
                if (type == 1) {
                    userLayout.setVisibility(View.GONE);
                    remindView.setVisibility(View.VISIBLE);
                    remindView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passing this row's bean limits the reminder to this one tenant.
                            showReminderConfirm(bean);
                        }
                    });
                } else {
                    remindView.setVisibility(View.GONE);
                    userLayout.setVisibility(View.VISIBLE);
                    UserHeadView headView = (UserHeadView) holder.findView(R.id.userHead);
                    UserNameView nameView = (UserNameView) holder.findView(R.id.userName);
                    TextView timeView = (TextView) holder.findView(R.id.tv_time);
                    timeView.setText(bean.LastMakeTime);
                    // The filled mode shows who last made the report and when, taken from the
                    // LastMake fields.
                    headView.bindUser(bean.LastMakeUserId, bean.LastMakeUserImgUrl, bean.LastMakeUserName, true);
                    nameView.bindUser(bean.LastMakeUserId, bean.LastMakeUserName, true);
                }
            }

            @Override
            public void bindData(ViewHolder holder, FillProgressBean bean, int position) {
                bindItem(holder, bean, position);
            }
        };
        listView.setAdapter(adapter);
        // The first visibility depends only on type; after each load, loadProgress also hides the
        // bar when the list is empty.
        rushToLayout.setVisibility(type == 1 ? View.VISIBLE : View.GONE);

        rushToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null bean means "remind every tenant currently in the list".
                showReminderConfirm(null);
            }
        });
    }

    /**
     * 催填报确认框，bean为空时催所有门店
     */
    private void showReminderConfirm(final FillProgressBean bean) {
        // The message wording depends only on whether a single tenant was passed.
        String tip = bean != null ? "确认要催该店的填报人进行填报吗？" : "确认要催所有填报人进行填报吗？";
        DialogBuilderFactory.createBuilder(baseActivity)
                .setTitle("提示").setMessage(tip)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm action always sends reminder type 2, then closes the dialog.
                        sendReminder(bean, 2);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 提醒填报
     */
    private void sendReminder(final FillProgressBean bean, final int reminderType) {
        RequestParams params = new RequestParams(App.sessionParams);
        // The demo flag is added only in experience mode, the same way loadProgress adds it.
        if (isExperience) {
            params.putInt("IsDemo", 1);
        }
        params.putInt("reminderType", reminderType);
        params.put("targetCode", code);
        params.put("makeDate", targetDate);
        List<String> ids = new ArrayList<>();
        // The bulk case collects ids from fillProgressList at confirm time. With three tenants
        // loaded it sends three ids, and with none loaded it sends an empty array.
        if (bean != null) {
            ids.add(bean.Id);
        } else {
            for (FillProgressBean progress : fillProgressList) {
                ids.add(progress.Id);
            }
        }
        // The ids are sent as one JSON array string, not as repeated parameters.
        params.put("targetTenantIds", JsonUtils.toJson(ids));
        HttpUtil.request(baseActivity, "mDailyReport/ReminderMakeByReportAndTenants", params, new HttpResultHandler() {

            @Override
            protected void handStart() {
                // The progress dialog is shown when the request starts and closed in handFinish.
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String json) {
                // Only success gets explicit feedback here; the list is not reloaded afterward.
                ToastUtil.show("提醒成功！");
            }
        });
    }

    private void loadProgress() {
        RequestParams params = new RequestParams(App.sessionParams);
        if (isExperience) {
            params.putInt("IsDemo", 1);
        }
        params.put("targetDate", targetDate);
        params.put("code", code);
        params.putInt("type", type);
        HttpUtil.request(baseActivity, "mDailyReport/GetTenantMakeProgress", params, new ListResponseHandler<FillProgressBean>(FillProgressBean.class,false, false) {
            @Override
            public void onSuccess(List<FillProgressBean> list) {
                // The old rows are cleared before the new ones are added, so a repeated load
                // replaces the rows; a null or empty response leaves the list empty.
                fillProgressList.clear();
                if (list != null && list.size() > 0) {
                    fillProgressList.addAll(list);
                }
                // The count comes from the refilled list. For example, five rows in mode 1 give
                // the not-filled count text with 5.
                numTipView.setText(type == 1 ? ("共" + fillProgressList.size() + "家未填报") : ("共" + fillProgressList.size() + "家已填报"));
                adapter.notifyDataSetChanged();
                // The rush-to bar shows only in mode 1 with at least one tenant, because a bulk
                // reminder to nobody makes no sense.
                rushToLayout.setVisibility(fillProgressList.isEmpty() || type != 1 ? View.GONE : View.VISIBLE);
                if (fillProgressList.isEmpty()) {
                    emptyView.showEmpty(type == 1 ? "暂无未填报门店" : "暂无已填报门店");
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // When rows are already showing, an error keeps them and hides the empty view; the
                // error states appear only over an empty list.
                if (fillProgressList.isEmpty()) {
                    if (error.isRetryable()) {
                        emptyView.showNetError(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                emptyView.setVisibility(View.GONE);
                                loadProgress();
                            }
                        });
                    } else {
                        emptyView.showServerError();
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Starts the first load if autoLoad has not already done so; later calls do nothing.
     */
    public void lazyLoad() {
        if (!dataLoaded) {
            loadProgress();
            dataLoaded = true;
        }
    }
}
