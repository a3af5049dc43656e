/*
 * Shows, for one tenant and one month, the work items returned by the forward-performance
 * endpoint, and lets the user push them as notice content. The selected month is kept as an offset
 * i from the current month, limited to between two months back and now. Each response is cached
 * per yyyy-MM key and cleared when the tenant changes. Nothing loads until lazyLoad or
 * changeTenant is called, and both rely on onViewCreated having created the views and the cache
 * map. Pushing builds the text from the cached response on a background step, then opens the
 * notice screen.
 */
package com.tormerex.cloud.module.performance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity.OperationCallback;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.performance.Supplement;
import com.tormerex.cloud.bean.performance.Supplement.OrgPoorWorksEntity;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForwardPerformanceFragment extends BaseFragment implements OnClickListener {
    private ListView listView;
    private TextView monthHint;
    private Button pushButton;
    private TextView dateText;
    private LinearLayout leftArrow, rightArrow;
    private EmptyView emptyView;
    private BaseListAdapter adapter;
    private String todayMonth, selectedMonth;
    /**
     * Month keys, the displayed date and the arrow-limit checks all use this yyyy-MM pattern, so
     * cache lookups and limit tests are plain string equality.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");

    /**
     * Offset in months from the current month: 0 is this month and -1 the previous one. The arrows
     * keep it between -2 and 0.
     */
    private int i = 0;
    /**
     * Shared text buffer for the push content; prepare empties it before each push so text from
     * earlier pushes does not pile up.
     */
    private StringBuilder builder = new StringBuilder();
    /**
     * Server responses keyed by yyyy-MM month, valid only for the current tenantId; changeTenant
     * clears it.
     */
    private Map<String, Supplement> supplementsByMonth;
    /**
     * Becomes true once the first lazy load has been started, so later lazyLoad calls send no
     * request.
     */
    private boolean loaded;

    private String tenantId="";
    public ForwardPerformanceFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.performance_fragment_forward_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The target tenant starts as the logged-in tenant and keeps that value until changeTenant
        // replaces it.
        tenantId = App.getInstance().getLoginInfo().TenantId;
        listView = (ListView) view.findViewById(R.id.pull_refresh_list);
        monthHint = (TextView) view.findViewById(R.id.tv_month_hint);
        pushButton = (Button) view.findViewById(R.id.bt_push);
        pushButton.setOnClickListener(this);
        dateText = (TextView) view.findViewById(R.id.tv_date);
        leftArrow = (LinearLayout) view.findViewById(R.id.ll_left);
        rightArrow = (LinearLayout) view.findViewById(R.id.ll_right);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        todayMonth = format.format(new Date());
        selectedMonth = todayMonth + "";
        dateText.setText(selectedMonth + "");
        monthHint.setText(selectedMonth + "高于满分项,做的最好的工作项");
        supplementsByMonth = new HashMap<String, Supplement>();

        emptyView = (EmptyView) view.findViewById(R.id.emptyView);
        // Stays hidden until handFinish of the first request attaches it as the list's empty view.
        emptyView.setVisibility(View.GONE);

    }

    /**
     * A null or unchanged tenant id does nothing. A new tenant empties the cache, because cached
     * months belong to the previous tenant, and then refetches the selected month. It must run
     * after onViewCreated, which creates the map.
     */
    public void changeTenant(String targetTenantId){
        if(targetTenantId!=null){
            LogManager.debug("targettenantId----before---"+tenantId);
            if (!TextUtils.equals(tenantId, targetTenantId)) {
                supplementsByMonth.clear();
                tenantId = targetTenantId;
                LogManager.debug("targettenantId----after---"+tenantId);
                loadMonth(selectedMonth);
            }
        }
    }

    /**
     * Adds i months to the current date and formats the result, so monthAt(0) is this month and
     * monthAt(-2) is two months earlier. Calendar carries across years, so -2 from the first month
     * of a year gives the eleventh month of the previous year.
     */
    private String monthAt(int i) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, i);
        return format.format(calendar.getTime());
    }

    private void showWorks(final List<OrgPoorWorksEntity> ls) {
        // The adapter and its row binding are built from the first result only; later results just
        // replace the adapter's data.
        if (adapter == null) {
            adapter = new BaseListAdapter(getActivity(), ls, R.layout.performance_item_forward_layout) {

                @Override
                public void bindData(ViewHolder holder, Object t, int position) {
                    bindItem(holder, (OrgPoorWorksEntity) t, position);
                }

                public void bindItem(ViewHolder holder, OrgPoorWorksEntity work, int i) {
                    holder.setText2(R.id.tv_work, work.WorkContent);
                    // A blank score shows nothing, rather than a unit with no number.
                    holder.setText2(R.id.tv_score, TextUtils.isEmpty(work.Score) ? "" : work.Score + " 分");
                    // Type 1 and Type 2 each set their own label; any other Type sets no text in
                    // this view.
                    if (work.Type == 1) {
                        holder.setText2(R.id.tv_type, "日");
                    } else if (work.Type == 2) {
                        holder.setText2(R.id.tv_type, "月");
                    }
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.refreshData(ls);
        }
    }

    public void lazyLoad() {
        // The flag is set as soon as the request starts, not when it succeeds. A failed first load
        // is therefore retried only through the error view's retry button or a tenant change.
        if (!loaded) {
            loadMonth(selectedMonth);
            loaded = true;
        }
    }



    /**
     * Fetches one month for the current tenantId. The month parameter is captured, so the response
     * is cached under the month that was requested even if the user has since moved to another
     * month.
     */
    private void loadMonth(final String month) {
        RequestParams entity = new RequestParams(App.sessionParams);
        entity.put("selectedMonth", month);
        entity.put("targetTenantId", tenantId);
        LogManager.debug("requestParams.put(\"selectedMonth\"" + month);
        HttpUtil.request(getActivity(), "MyPerformance/GetForwardPerformancesByMonth", entity,
                new ObjectResponseHandler(Supplement.class, false) {
                    public void handleSupplement(Supplement response) {
                        // A response Type of 0 marks the month as already pushed, so the button is
                        // disabled and shows the pushed label.
                        boolean pushed = response.Type == 0;
                        if (pushed) {
                            pushButton.setEnabled(false);
                            pushButton.setClickable(false);
                            pushButton.setText("已推");
                        } else {
                            pushButton.setEnabled(true);
                            pushButton.setClickable(true);
                            pushButton.setText("未推");
                        }
                        supplementsByMonth.put(month, response);
                        List<OrgPoorWorksEntity> list = response.OrgPoorWorks;
                        // With no work items there is nothing to push, so the push button and hint
                        // are hidden, though they keep their layout space.
                        if (list == null || list.isEmpty()) {
                            pushButton.setVisibility(View.INVISIBLE);
                            monthHint.setVisibility(View.INVISIBLE);
                        } else {
                            pushButton.setVisibility(View.VISIBLE);
                            monthHint.setVisibility(View.VISIBLE);
                        }
                        // A null list is shown as an empty list, so no previous rows remain.
                        if (list != null) {
                            showWorks(list);
                        } else {
                            showWorks(new ArrayList<OrgPoorWorksEntity>());
                        }
                        // After showWorks the adapter exists, so this shows the empty-state
                        // message whenever the list just shown has no rows.
                        if (adapter == null || adapter.isEmpty()) {
                            emptyView.showEmpty("您的餐厅没有进行绩效考核！");
                        }
                    }

                    @Override
                    public void onSuccess(Object t) {
                        handleSupplement((Supplement) t);
                    }

                    @Override
                    protected void handStart() {
                        showMyDialog();
                    }

                    @Override
                    protected void handFinish() {
                        // The empty view is attached here, after the first request ends either
                        // way, so the list shows it on its own whenever it has no rows.
                        listView.setEmptyView(emptyView);
                        closeMyDialog();
                    }

                    @Override
                    public void onError(ErrorInfo error, String msg) {
                        super.onError(error, msg);
                        // Retryable errors offer a retry button, which reloads whatever month is
                        // selected at the time of the tap. Other errors show the server-error
                        // state.
                        if (error.isRetryable()) {
                            emptyView.showNetError(true, retryListener);
                        } else {
                            emptyView.showServerError();
                        }

                    }
                });

    }



    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loadMonth(selectedMonth);
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_push) {
            // Pushing works only from a cached response, so a click before the selected month has
            // loaded does nothing.
            final Supplement cached = supplementsByMonth.get(selectedMonth);
            if (cached == null) {
                return;
            }

            baseActivity.asyOperation(new OperationCallback() {

                @Override
                public void prepare() {
                    builder.setLength(0);
                }

                @Override
                public void runInBackground() {
                    List<OrgPoorWorksEntity> ls = cached.OrgPoorWorks;
                    if (ls != null && !ls.isEmpty()) {
                        // Numbers items from 1, giving one line per item: two spaces, the number,
                        // a comma, the content, a space, the sort score, then the score unit, a
                        // semicolon and a newline.
                        for (int i = 1; i <= ls.size(); i++) {
                            builder.append("  " + i + "," + ls.get(i - 1).WorkContent + " " + ls.get(i - 1).SortScore
                                    + "分;\n");
                        }
                    }
                }

                @Override
                public void onComplete() {
                    Intent intent = AppIntents.createActionIntent("NoticeCreateActivity");
                    // trim removes the leading spaces of the first item and the final newline
                    // before the hint text is put in front.
                    intent.putExtra("content", selectedMonth + "高于满分项,做的最好的工作项\n" + builder.toString().trim());
                    intent.putExtra("selectedMonth", selectedMonth);
                    intent.putExtra("importantStoreId", tenantId);
                    intent.putExtra("type", 3);
                    jumpToActivity(intent);
                }
            });
            // Returns early so the month navigation below runs only for the arrows.
            return;
        } else if (v.getId() == R.id.ll_left) {
            // The pre-decrement changes i before the month is computed. Moving back from any month
            // makes the right arrow reachable again.
            selectedMonth = monthAt(--i);
            rightArrow.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.ll_right) {
            selectedMonth = monthAt(++i);
        }

        dateText.setText(selectedMonth + "");
        monthHint.setText(selectedMonth + "高于满分项,做的最好的工作项");

        // The left arrow hides at monthAt(-2), the earliest reachable month, and the right arrow
        // hides at the current month. For example, at i = -2 only the right arrow shows.
        if (TextUtils.equals(monthAt(-2), selectedMonth)) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }
        if (TextUtils.equals(selectedMonth, todayMonth)) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }
        Supplement sup = supplementsByMonth.get(selectedMonth);
        if (sup != null) {
            // A cached Type of 0 again means already pushed; the button state is restored from the
            // cache without a request.
            int Type = sup.Type;
            boolean pushed = Type == 0;
            pushButton.setEnabled(!pushed);
            pushButton.setText(pushed ? "已推" : "推送");
            pushButton.setClickable(!pushed);
            List<OrgPoorWorksEntity> list = sup.OrgPoorWorks;
            if (list == null || list.isEmpty()) {
                pushButton.setVisibility(View.INVISIBLE);
                monthHint.setVisibility(View.INVISIBLE);
            } else {
                pushButton.setVisibility(View.VISIBLE);
                monthHint.setVisibility(View.VISIBLE);
            }
            // A month cached with no items is fetched again rather than shown from cache. Only
            // non-empty cached lists are displayed without a request.
            if(list==null||list.isEmpty()) {
                loadMonth(selectedMonth);
            }else{
                showWorks(list);
            }
        } else {
            // For an uncached month, the success handler of the request updates the button, the
            // hint and the list.
            loadMonth(selectedMonth);
        }

        LogManager.debug("i=======" + i);
        LogManager.debug("selectMonth=======" + selectedMonth);

    }


}
