/*
 * Fetches one day's per-store inspection results from the Inspection/GetCalendarDetailByDate
 * request and lists them under a header showing the report content and inspection name.
 * onViewCreated reads the arguments that fix the template, store, user, day, qsc type, score type
 * and starting filter, and loadReport sends them. The response keeps every returned row in
 * allItems and builds a summary text. applyFilter narrows allItems by the selected tenantIds and
 * the pass/fail filter into storeItems, which backs the list adapter, and reports the counts
 * through OnStatsListener. Callers drive it with setFilter and setTenantIds; tapping a row opens
 * that store's report, and tapping the inspector line opens the inspector list.
 */
package com.tormerex.cloud.module.inspection.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.BaseUser;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.inspection.BaseUserDataHolder;
import com.tormerex.cloud.bean.inspection.QscInspectionStoreReport;
import com.tormerex.cloud.bean.inspection.QscInspectionStoreReport.StoreItem;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionReportActivity;
import com.tormerex.cloud.module.inspection.activity.ShowBaseUserActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : qscInspection每日巡检情况
 * </pre>
 */
public class InspectionStoreReportFragment extends BaseFragment {
    /** 上下文 */
    private Context context;
    /** 列表 */
    private ListView listView;
    /**
     * Covers the list when there are no rows or the request fails; it is hidden at the start of
     * each load.
     */
    private
    EmptyView emptyView;
    /** 参数 */
    private String inspectionId;
    private String storeId;
    private String userId;
    /**
     * The day as a long, formatted as yyyy-MM-dd for the request.
     */
    private long day;
    private TextView contentText;
    private TextView inspectionNameText;
    private String qscType;
    private int scoreType;
    /** 数据 */
    private BaseListAdapter<StoreItem> adapter;
    /**
     * Every row of the last successful response, before any filtering; also the source for the
     * stats text and the name getters.
     */
    private List<StoreItem> allItems = new ArrayList<>();
    /**
     * Rows currently shown. The adapter is built on this same list, so it is cleared and refilled
     * instead of replaced.
     */
    private List<StoreItem> storeItems = new ArrayList<>();
    private int filter = 0; // 0 全部 1合格 2 不合格
    private OnStatsListener statsListener;
    private String inspectionName;
    /**
     * Stores to restrict to; an empty list means no restriction, both in the request and in
     * applyFilter.
     */
    private List<String> tenantIds = new ArrayList<>();
    private String statsText;
    /**
     * True until the first successful response, which only calls onDataLoaded; later responses run
     * applyFilter directly.
     */
    private boolean firstLoad = true;

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.emptyView);
        listView = view.findViewById(R.id.listView);
        View headView = LayoutInflater.from(context).inflate(R.layout.inspection_head_qsc_inspection_store_report, null);
        contentText = (TextView) headView.findViewById(R.id.tv_content);
        inspectionNameText = (TextView) headView.findViewById(R.id.tv_inspectionName);
        // The header takes list position 0, so each item position is one higher than its
        // storeItems index.
        listView.addHeaderView(headView);
        listView.setHeaderDividersEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header; position 3, for example, maps to storeItems.get(2).
                if (position > 0) {
                    StoreItem item = storeItems.get(position - 1);
                    Intent intent = new Intent(getContext(), QSCInspectionReportActivity.class);
                    intent.putExtra("title", item.TenantName);
                    intent.putExtra("inspectionId", inspectionId);
                    intent.putExtra("ScoreType", scoreType);
                    // The day is read again from the arguments rather than from the field; both
                    // come from the same key.
                    intent.putExtra("day", getArguments().getLong("day"));
                    intent.putExtra("storeId", item.TenantId);
                    intent.putExtra("reportType", "1");
                    baseActivity.jumpToActivity(intent);
                }
            }
        });
    }

    /**
     * A null items list leaves the list empty. The first call creates the adapter on storeItems
     * and sets it on the ListView; later calls only notify it, which relies on storeItems staying
     * the same list instance.
     */
    private void refreshList(List<StoreItem> items) {
        storeItems.clear();
        if (items != null) {
            storeItems.addAll(items);
        }
        if (adapter == null) {
            adapter = new BaseListAdapter(context, storeItems, R.layout.inspection_item_qsc_inspection_store_report) {
                public void bindItem(ViewHolder holder, final StoreItem item, int position) {
                    TextView tv_store_name = (TextView) holder.findView(R.id.tv_store_name);
                    TextView tv_duty_name = (TextView) holder.findView(R.id.tv_duty_name);
                    TextView tv_inspection_name = (TextView) holder.findView(R.id.tv_inspection_name);
                    TextView tv_num = (TextView) holder.findView(R.id.tv_num);
                    TextView tv_question = (TextView) holder.findView(R.id.tv_question);
                    ImageView iv_tip = (ImageView) holder.findView(R.id.iv_tip);
                    tv_store_name.setText(item.TenantName);
                    // A missing duty shows a not-set text instead of null.
                    tv_duty_name.setText(item.Duty != null ? "门店责任人：" + item.Duty : "门店责任人：" + "未设置");
                    tv_inspection_name.setText("巡检人：" + formatCheckors(item.Checkor));
                    tv_inspection_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With no inspectors a tap does nothing; otherwise the list goes to
                            // BaseUserDataHolder and ShowBaseUserActivity opens with the qsc flag
                            // 1 and the purple theme.
                            if (item.Checkor == null || item.Checkor.size() <= 0) {
                            } else {
                                BaseUserDataHolder.setUserList(item.Checkor);
                                Intent intent = new Intent(baseActivity, ShowBaseUserActivity.class);
                                intent.putExtra("qsc", 1);
                                baseActivity.jumpToActivity(intent, CustomTheme.PURPLE);
                            }
                        }
                    });
                    tv_num.setText(item.TenantScore + "分");
                    // The key-problem line is shown only for a positive count and is removed from
                    // the layout otherwise.
                    if (item.KeyCount > 0) {
                        tv_question.setVisibility(View.VISIBLE);
                        tv_question.setText("重点问题" + item.KeyCount + "个");
                    } else {
                        tv_question.setVisibility(View.GONE);
                    }
                    iv_tip.setImageResource(item.IsOk ? R.drawable.inspection_tip_ok : R.drawable.inspection_tip_no);
                }

                @Override
                public void bindData(ViewHolder holder, Object item, int position) {
                    bindItem(holder, (StoreItem) item, position);
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Joins inspector names with commas. One or two names are shown in full; three or more give
     * the first three names and the total, e.g. four inspectors A, B, C, D give "A,B,C等4人". Null
     * or empty input gives an empty string.
     */
    private String formatCheckors(List<BaseUser> checkor) {
        if (checkor == null || checkor.size() == 0) {
            return "";
        } else if (checkor.size() == 1) {
            return checkor.get(0).Name;
        } else if (checkor.size() == 2) {
            return checkor.get(0).Name + "," + checkor.get(1).Name;
        }
        return checkor.get(0).Name + "," + checkor.get(1).Name + "," + checkor.get(2).Name + "等" + checkor.size() + "人";
    }

    /** 按日查询每日巡检情况 */
    private void loadReport() {
        // Hides any previous empty or error state before the new request.
        emptyView.setVisibility(View.GONE);
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("TemplateId", inspectionId);
        params.put("targetTenantId", storeId);
        params.put("targetUserId", userId);
        params.put("Type", "0");
        params.put("DateNow", DateUtil.formatTime(day, "yyyy-MM-dd"));
        // tenantIds is sent as a JSON array only when a selection exists; an empty selection sends
        // no tenantIds parameter.
        if (!tenantIds.isEmpty()) {
            params.put("tenantIds", JsonUtils.toJson(tenantIds));
        }
        params.put("qsc", qscType);
        HttpUtil.request(context, "Inspection/GetCalendarDetailByDate", params, new ObjectResponseHandler(QscInspectionStoreReport.class) {

            public void handleReport(QscInspectionStoreReport report) {
                // A null report counts as a failure and only shows a toast; the lists and header
                // stay as they were.
                if (report != null) {
                    allItems.clear();
                    inspectionName = report.InspectionName;
                    contentText.setText(report.Content);
                    inspectionNameText.setText(report.InspectionName);
                    if (report.Rows != null) {
                        allItems.addAll(report.Rows);
                    }
                    // Names at most the first five stores in brackets, separated by full-width
                    // commas, then adds the total, with 等 only above five. Example: seven stores
                    // give [A]，[B]，[C]，[D]，[E]等7个门店; three give [A]，[B]，[C]3个门店.
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < allItems.size(); i++) {
                        if (i > 0) {
                            sb.append("，");
                        }
                        sb.append("[").append(allItems.get(i).TenantName).append("]");
                        // Stops after index 4, the fifth name.
                        if (i == 4) {
                            break;
                        }
                    }
                    statsText = sb.append(allItems.size() <= 5 ? "" : "等").append(allItems.size()).append("个门店").toString();
                    // statsListener must be set before the first response, since it is called here
                    // without a null check; on this path the list is not filled by this method.
                    if (firstLoad) {
                        statsListener.onDataLoaded();
                        firstLoad = false;
                    } else {
                        applyFilter();
                    }
                    // showEmptyResult picks the empty content, and the next line shows or hides
                    // the view by the same condition.
                    if (allItems.isEmpty()) {
                        emptyView.showEmptyResult();
                    }
                    emptyView.setVisibility(allItems.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    ToastUtil.show("数据请求失败");
                }
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // Retryable errors get a retry action that hides the view and calls loadReport
                // again; server errors show their own message; any other error shows the generic
                // server error.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadReport();
                        }
                    });
                } else if (error.getErrorType() == ErrorType.SERVER_ERROR) {
                    emptyView.showError(0, error.getMessage());
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object returnValue) {
                handleReport((QscInspectionStoreReport) returnValue);
            }
        });
    }

    /**
     * Counts cover only stores that pass the tenantIds check and are taken before the status
     * filter, so the three numbers stay the same whichever status row is chosen. Example: 6
     * selected stores with 4 ok and filter 2 report 6, 4, 2 and list the 2 failing stores.
     */
    private void applyFilter() {
        LogManager.debug("selectIds------------------" + tenantIds.size());
        LogManager.debug("filter------------------" + filter);
        int allNum = 0, okNum = 0, noNum = 0;
        List<StoreItem> items = new ArrayList<>();
        for (StoreItem m : allItems) {
            if (tenantIds.isEmpty() || tenantIds.contains(m.TenantId)) {
                allNum++;
                if (m.IsOk) {
                    okNum++;
                } else {
                    noNum++;
                }
                if (filter == 0 ||
                        (filter == 1 && m.IsOk) ||
                        (filter == 2 && !m.IsOk)) {
                    items.add(m);
                }
            }
        }
        if (statsListener != null) {
            LogManager.debug("allNum----" + allNum + "----okNum---" + okNum + "----noNum-----" + noNum);
            statsListener.onCountsChanged(allNum, okNum, noNum);
        }
        refreshList(items);
    }

    public String getInspectionName() {
        return inspectionName;
    }

    /**
     * Re-filters the rows already loaded; no request is sent.
     */
    public void setFilter(int filter) {
        this.filter = filter;
        applyFilter();
    }

    /**
     * Replaces the tenantIds list itself, not its contents, and re-filters locally without a new
     * request.
     */
    public void setFilter(int filter, List<String> tenantIds) {
        this.filter = filter;
        this.tenantIds = tenantIds;
        applyFilter();
    }

    public void setStatsListener(OnStatsListener statsListener) {
        this.statsListener = statsListener;
    }

    /*** 设置筛选门店 */
    public void setTenantIds(List<String> tenantIds) {
        this.tenantIds = tenantIds;
        loadReport();
    }

    /** 获取描述文本 */
    public String getStatsText() {
        return statsText;
    }

    /**
     * Joins every loaded store name with commas, ignoring the current filter and store selection.
     */
    public String getStoreNames() {
        StringBuffer sb = new StringBuffer();
        for (StoreItem m : allItems) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(m.TenantName);
        }
        return sb.toString();
    }

    /**
     * Like getStoreNames, but skips rows with a null or empty duty, so no empty entries appear
     * between commas.
     */
    public String getDutyNames() {
        StringBuffer sb = new StringBuffer();
        for (StoreItem m : allItems) {
            if (!TextUtils.isEmpty(m.Duty)) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(m.Duty);
            }
        }
        return sb.toString();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used to inflate the header and for the adapter and request; onAttach sets it before
        // onCreateView and onViewCreated run.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.inspection_fragment_qsc_inspection_store_report, null);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be present; missing int and long keys read as 0, so the filter starts at
        // 0 (all) unless one is given.
        Bundle bundle = getArguments();
        inspectionId = bundle.getString("inspectionId");
        storeId = bundle.getString("storeId");
        userId = bundle.getString("userId");
        day = bundle.getLong("day");
        qscType = bundle.getString("qsc");
        filter = bundle.getInt("filter");
        scoreType = bundle.getInt("ScoreType");
        initViews(view);
        // The views must exist before loadReport, since the response writes to the header text
        // views and the empty view.
        loadReport();
    }

    /** 统计回调 */
    public interface OnStatsListener {
        /**
         * Called once, after the first successful load.
         */
        void onDataLoaded();

        /**
         * 统计
         * @param allNum
         * @param okNum
         * @param noNum
         */
        void onCountsChanged(int allNum, int okNum, int noNum);
    }
}
