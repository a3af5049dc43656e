/*
 * Lists per-person performance for one tenant's store in a selected month, fetched from the
 * tenant-performance endpoint as soon as the view is created. Month navigation and caching work as
 * in the forward fragment: an offset i from the current month, limited to two months back, and
 * per-month lists in storesByMonth that changeTenant clears. Each row shows the person, position
 * and score with an up or down marker, plus a comment button that opens the honor screen. Tapping
 * a row opens PerformanceHistoryActivity for that user and the current tenant.
 */
package com.tormerex.cloud.module.performance.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.performance.StorePerformance;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.performance.activity.PerformanceHistoryActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorePerformanceFragment extends BaseFragment implements OnClickListener {
    private ListView listView;
    private TextView dateText;
    private LinearLayout leftArrow,rightArrow;
    private EmptyView emptyView;
    private BaseListAdapter adapter;
    private String todayMonth,selectedMonth;
    /**
     * The shared yyyy-MM pattern makes month keys and the arrow-limit checks plain string
     * comparisons.
     */
    private SimpleDateFormat format=new SimpleDateFormat("yyyy-MM");
    /**
     * Months from the current month: 0 is this month and -1 the previous one. The arrows keep it
     * between -2 and 0.
     */
    private int i=0;
    private String pendingTenantId = "";
    private String  tenantId="";
    /**
     * Lists keyed by yyyy-MM month, valid only for the current tenantId; cleared on a tenant
     * change.
     */
    private Map<String, List<StorePerformance>> storesByMonth;

    public StorePerformanceFragment()
    {

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.performance_fragment_store_performance_layout,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The target tenant starts as the logged-in tenant until changeTenant sets another.
        tenantId = App.getInstance().getLoginInfo().TenantId;
        listView=(ListView) view.findViewById(R.id.pull_refresh_list);
        dateText = (TextView) view.findViewById(R.id.tv_date);

        leftArrow = (LinearLayout) view.findViewById(R.id.ll_left);
        rightArrow = (LinearLayout) view.findViewById(R.id.ll_right);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        todayMonth = format.format(new Date());
        selectedMonth = todayMonth + "";
        dateText.setText(selectedMonth+"");

        storesByMonth = new HashMap<>();

        emptyView = (EmptyView) view.findViewById(R.id.emptyView);

        // The empty message is set in advance, then the view is hidden until handFinish attaches
        // it as the list's empty view.
        emptyView.showEmpty("您的餐厅没有进行绩效考核！");

        emptyView.setVisibility(View.GONE);
        // The current month is requested right away, so changeTenant and the arrows only ever
        // change an already loading or loaded screen.
        loadMonth(selectedMonth);

    }

    /**
     * A null or unchanged id does nothing. A new tenant drops every cached month, since they
     * belong to the old tenant, and refetches the selected month. It must run after onViewCreated,
     * which creates the map.
     */
    public void changeTenant(String targetTenantId){
            if(targetTenantId!=null){
                LogManager.debug("targettenantId----before---"+tenantId);
                if(!TextUtils.equals(tenantId, targetTenantId)){
                    storesByMonth.clear();
                    tenantId = targetTenantId;
                    LogManager.debug("targettenantId----after---"+tenantId);
                    loadMonth(selectedMonth);
                }

            }
    }



    private void showStores(final List<StorePerformance> ls) {
        // The adapter and the row-tap listener are set up once, on the first result; later results
        // only replace the adapter's data.
        if(adapter == null) {
            adapter = new BaseListAdapter(getActivity(), ls, R.layout.performance_item_store_performance_layout) {

                @Override
                public void bindData(ViewHolder holder, Object t, int position) {
                    bindItem(holder, (StorePerformance) t, position);
                }

                public void bindItem(ViewHolder holder, final StorePerformance item, int position) {
                    UserHeadView userHeadView = (UserHeadView) holder.findView(R.id.iv_head);
                    userHeadView.bindUser(item.UserId, item.UserHeadIcon, item.Name, true);
                    holder.setText2(R.id.tv_name, item.Name);
                    holder.setUserInfoClick(StorePerformanceFragment.this.getContext(), R.id.tv_name, item.UserId);
                    holder.setText2(R.id.tv_pos_name, item.PosName);
                    ImageView imageView = (ImageView) holder.findView(R.id.iv_medal);
                    Button button = (Button) holder.findView(R.id.bt_evaluation);
                    // Rows are recycled, so the medal, the button's visibility, label and enabled
                    // state are reset on every bind instead of carrying over from another row.
                    imageView.setVisibility(View.GONE);
                    button.setVisibility(View.VISIBLE);
                    button.setText("点评");
                    button.setEnabled(true);
                    TextView tv_score = (TextView) holder.findView(R.id.tv_score);

                    // Type 1 and Type 2 put an up or down marker to the right of the score; Type 3
                    // and Type 4 remove any marker.
                    if (item.Type == 1) {
                        Drawable drawable = App.getInstance().getResources().getDrawable(R.drawable.performance_ic_upper);
                        // setCompoundDrawables draws using the drawable's own bounds, so the
                        // bounds are set to its minimum size first; without them it would have
                        // empty bounds.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_score.setCompoundDrawables(null, null, drawable, null);
                    } else if (item.Type == 2) {
                        Drawable drawable = App.getInstance().getResources().getDrawable(R.drawable.performance_ic_lower);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_score.setCompoundDrawables(null, null, drawable, null);
                    } else if (item.Type == 3 || item.Type == 4) {
                        tv_score.setCompoundDrawables(null, null, null, null);
                    }
                    tv_score.setText(item.Score);

                    // A new listener per bind captures this row's item, so a recycled view always
                    // opens the honor screen for the person it currently shows.
                    button.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = AppIntents.createActionIntent("AddHonorActivity");
                            intent.putExtra("targetUserId", item.UserId);
                            intent.putExtra("targetUserName", item.Name);
                            intent.putExtra("source", "门店绩效");
                            baseActivity.jumpToActivity(intent);
                        }
                    });
                }
            };
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position is mapped back to its StorePerformance item; null items
                    // are skipped.
                    StorePerformance userInfo = (StorePerformance) parent.getItemAtPosition(position);
                    if (userInfo != null) {
                        Intent intent = new Intent(getContext(), PerformanceHistoryActivity.class);
                        intent.putExtra("targetUserId", userInfo.UserId);
                        // tenantId is read at tap time, so after changeTenant the history screen
                        // opens for the new tenant.
                        intent.putExtra("targetTenantId", tenantId);
                        baseActivity.jumpToActivity(intent);
                    }
                }
            });
            listView.setAdapter(adapter);
        }else {
            adapter.refreshData(ls);
        }
    }

    /**
     * Fetches one month for the current tenantId. The captured month makes the response cache
     * under the requested month even if the selection has moved on before it arrives.
     */
    private void loadMonth(final String month) {
        RequestParams entity=new RequestParams(App.sessionParams);
        entity.put("selectedMonth",month);
        entity.put("targetTenantId",  tenantId);
        LogManager.debug("requestParams.put(\"selectedMonth\")" + month);

        HttpUtil.request(getActivity(), "MyPerformance/GetTenantPerformancesByMonth", entity, new ListResponseHandler<StorePerformance>(StorePerformance.class,false) {

            @Override
            public void onSuccess(List<StorePerformance> response) {
                // A null response is neither cached nor shown. An empty list is cached and shown,
                // replacing the previous rows.
                if (response != null) {
                    storesByMonth.put(month, response);
                    showStores(response);
                }
                // The empty-state message is set whenever no rows are present after a response.
                if (adapter == null || adapter.isEmpty()) {
                    emptyView.showEmpty("您餐厅没有进行绩效考核");
                }
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }
            @Override
            protected void handFinish() {
                // Attached only after the first request ends either way, so the list shows the
                // empty view on its own whenever it has no rows.
                listView.setEmptyView(emptyView);
                closeMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // Retryable errors show a retry button that reloads whatever month is selected
                // when it is tapped. Other errors show the server-error state.
                if (error.isRetryable()) {
                    emptyView.showNetError(true,retryListener);
                }
                else {
                    emptyView.showServerError();
                }
            }
        });
    }

    /**
     * Adds i months to today and formats the result, so monthAt(-2) is two months back. Calendar
     * carries the year, so -2 from the first month of a year lands in the previous year.
     */
    private String monthAt(int i){
        Calendar calendar=Calendar.getInstance();
        calendar.add(Calendar.MONTH, i);
        return format.format(calendar.getTime());
    }

    private OnClickListener retryListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            loadMonth(selectedMonth);
        }
    };

    /**
     * Only the two arrows change the offset. Any other view that reaches this handler just
     * re-renders the current month.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.ll_left)
        {
            // The pre-decrement updates i before computing the month. Moving back always makes the
            // right arrow reachable again.
            selectedMonth=monthAt(--i);
            rightArrow.setVisibility(View.VISIBLE);
        }else if(v.getId()==R.id.ll_right)
        {
            selectedMonth=monthAt(++i);
        }
        dateText.setText(selectedMonth+"");
        // The left arrow hides at two months back and the right arrow hides at the current month.
        // For example, at i = 0 only the left arrow is visible.
        if(TextUtils.equals(monthAt(-2), selectedMonth)){
            leftArrow.setVisibility(View.INVISIBLE);
        }else{
            leftArrow.setVisibility(View.VISIBLE);
        }
        if(TextUtils.equals(selectedMonth, todayMonth)){
            rightArrow.setVisibility(View.INVISIBLE);
        }else{
            rightArrow.setVisibility(View.VISIBLE);
        }
        // Only a non-empty cached list is shown without a request. A missing or empty month is
        // fetched again, so months with no data always reach the server.
        List<StorePerformance> list = storesByMonth.get(selectedMonth);
        if (list != null && !list.isEmpty()) {
            showStores(list);
        } else {
            loadMonth(selectedMonth);
        }

        LogManager.debug("i=======" + i);
        LogManager.debug("selectMonth=======" + selectedMonth);
    }
}
