/*
 * Shows a numbered grid of inspection points with each point's progress, lets the user open a
 * point, and reports back whether any point page returned a change. A top-only pull-to-refresh
 * container drives loadData. loadData first shows points cached through InspectionHelper, but only
 * if the cached inspection is dated today, and then fetches the list from the server when the
 * device is online. Each server response replaces the grid and is merged into the cache, then
 * saved: into the inspection's own point list when type is 2, otherwise into the matching store's
 * list. A RESULT_OK from a point page reloads the grid and marks the screen as changed.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.QSCInspection;
import com.tormerex.cloud.bean.QSCInspectionPoint;
import com.tormerex.cloud.bean.QSCInspectionStore;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.inspection.helper.InspectionHelper;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.sortkey.DateUtils;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.NetworkUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.view.refresh.ChildScrollController;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.RefreshViewContainer;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门店点位一览表
 */

public class QSCInspectionBySingleStoreActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Backing list shared with pointAdapter; it is cleared and refilled in place so the adapter
     * keeps the same reference and only needs notifyDataSetChanged.
     */
    private List<QSCInspectionPoint> points = new ArrayList<QSCInspectionPoint>();
    /**
     * Read from the launching intent and passed unchanged to the calendar and point pages.
     */
    private ArrayList<String> userStatus;
    private String inspectionId, storeId;
    /**
     * Type 2 switches caching from per-store point lists to the inspection's own point list and
     * adds the log button; both values are forwarded to the point page.
     */
    private int type, scoreType;
    private GridView gridView;
    private RefreshViewContainer refreshContainer;
    private CommonAdapter<QSCInspectionPoint> pointAdapter;
    private String frequency, inspectionName;
    /**
     * Set once a point page returns RESULT_OK and never cleared, so onBackPressed can tell its
     * caller to refresh.
     */
    private boolean changed;

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_singlestore_layout);
        initViews();
    }

    private void initViews() {
        getHeadBar().applyTheme(CustomTheme.PURPLE);
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Intent intent = getIntent();
        // Missing extras fall back to type 0 and ScoreType 1; missing string extras stay null.
        type = intent.getIntExtra("type", 0);
        scoreType = intent.getIntExtra("ScoreType", 1);
        storeId = intent.getStringExtra("storeId");
        frequency = intent.getStringExtra("frequency");
        inspectionId = intent.getStringExtra("inspectionId");
        inspectionName = intent.getStringExtra("inspectionName");
        userStatus = (ArrayList<String>) intent.getSerializableExtra("userStatus");
        getHeadBar().setTitleText(inspectionName + "概况");
        // Only type 2 gets the right-hand button, which opens InspectionCalendarActivity with qsc
        // fixed at 1.
        if(type==2){
            getHeadBar().setRightText("巡检日志");
            getHeadBar().setRightVisible(true);
            getHeadBar().setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, InspectionCalendarActivity.class);
                    intent.putExtra("storeId", storeId);
                    intent.putExtra("inspectionId", inspectionId);
                    intent.putExtra("inspectionName", inspectionName);
                    intent.putExtra("userStatus", userStatus);
                    intent.putExtra("type", 2);
                    intent.putExtra("qsc", 1);
                    jumpToActivity(intent, CustomTheme.PURPLE);
                }
            });
        }
        gridView = (GridView) findViewById(R.id.gridView);
        refreshContainer = (RefreshViewContainer) findViewById(R.id.refreshLayout);
        // Pulls are allowed only from the top, and the grid is registered as the container's
        // scrolling child.
        refreshContainer.setMode(RefreshMode.TOP);
        refreshContainer.setOnRefreshListener(this);
        refreshContainer.setRefreshChildController(new ChildScrollController(gridView));

        pointAdapter = new CommonAdapter<QSCInspectionPoint>(mContext, points, R.layout.item_inspection_point_layout) {
            @Override
            public void bindData(ViewHolder holder, QSCInspectionPoint item, int position) {
                TextView indexView = (TextView) holder.getView(R.id.indexView);
                TextView nameView = (TextView) holder.getView(R.id.nameView);
                TextView infoView = (TextView) holder.getView(R.id.infoView);
                // Positions are zero-based, so the badge shows position + 1, with the first point
                // numbered 1.
                indexView.setText((position + 1) + "");
                // The badge background level reflects item state: any UnResultItem gives level 10,
                // otherwise any ResultItem gives 11, and neither gives 12.
                if(item.UnResultItem>0){
                    indexView.getBackground().setLevel(10);
                }else if(item.ResultItem > 0){
                    indexView.getBackground().setLevel(11);
                }else{
                    indexView.getBackground().setLevel(12);
                }
                nameView.setText(item.Name);
                // Progress is capped at ItemsCount. For example, ResultItem 3 and UnResultItem 2
                // with ItemsCount 4 give num 5, which is shown as "进度4/4".
                int num = item.ResultItem + item.UnResultItem;
                infoView.setText("进度"+ (num>item.ItemsCount?item.ItemsCount:num) +"/"+item.ItemsCount);
            }
        };
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(pointAdapter);
        // Asks the container for an automatic refresh, the path by which the first load is meant
        // to start.
        refreshContainer.autoRefresh(100, true);
    }

    private void loadData() {
        QSCInspection inspection = InspectionHelper.getInspection(inspectionId);
        if(inspection!=null){
            // Cached points count as current only if the stored Date string exactly matches
            // today's session time formatted as yyyy-MM-dd.
            boolean isToday = TextUtils.equals(inspection.Date, DateUtils.format(AppSession.getInstance().getCurrentTime(), "yyyy-MM-dd"));
            if (type == 2) {
                // Unlike the store branch, this branch does not require a non-empty list, so an
                // empty cached list clears the grid.
                if (inspection != null && inspection.Points != null && isToday) {
                    points.clear();
                    points.addAll(inspection.Points);
                    pointAdapter.notifyDataSetChanged();
                    // Ends the spinner as soon as cached data is shown; the server request below
                    // still runs, and its finish hook calls finishRefresh again.
                    refreshContainer.finishRefresh();
                }
            } else {
                QSCInspectionStore is = InspectionHelper.findStore(inspection.InspectionStores, storeId);
                if (is != null && is.Points != null && is.Points.size() > 0 && isToday) {
                    points.clear();
                    points.addAll(is.Points);
                    pointAdapter.notifyDataSetChanged();
                    refreshContainer.finishRefresh();
                }
            }
        }
        // The network is checked even after cached points were shown, so a connected device always
        // refreshes from the server.
        if (NetworkUtil.isConnected(mContext)) {
            requestPointList();
        } else {
            // When offline, the spinner is stopped and the toast shown after a 200 ms delay rather
            // than at once.
            refreshContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshContainer.finishRefresh();
                    ToastUtil.show("网络未连接 请检查网络设置");
                }
            }, 200);
        }
    }

    private void requestPointList() {
        // Starts from a copy of the shared common parameters and adds this screen's inspection and
        // store keys.
        RequestParams params = new RequestParams(AppContext.commonParams);
        params.put("InspectionId", inspectionId);
        // targetTenantId is sent only for a non-empty storeId; otherwise the request is scoped by
        // InspectionId alone.
        if (!TextUtils.isEmpty(storeId)) {
            params.put("targetTenantId", storeId);
        }
        params.put("qsc", 1);
        HttpHelper.request(mContext, "Inspection/GetInspectionPointList", params, new ListResponseHandler<QSCInspectionPoint>(QSCInspectionPoint.class) {
            @Override
            public void onDataLoaded(List<QSCInspectionPoint> data) {
                // A null response leaves both the grid and the cache untouched.
                if (data != null) {
                    points.clear();
                    points.addAll(data);
                    pointAdapter.notifyDataSetChanged();
                    QSCInspection inspection = InspectionHelper.getInspection(inspectionId);
                    if (inspection != null) {
                        // Maps each server point by Id for lookup during the merge, and records
                        // its position in the server list in index.
                        Map<String, QSCInspectionPoint> ips = new HashMap<String, QSCInspectionPoint>();
                        for (int i = 0; i < data.size(); i++) {
                            data.get(i).index = i;
                            ips.put(data.get(i).Id, data.get(i));
                        }
                        if (type == 2) {
                            // With no cached list, the server list itself becomes the cache.
                            if (inspection.Points == null) {
                                inspection.Points = data;
                            } else {
                                // The merge keeps cached point objects. Ones whose Id is absent
                                // from the server are removed, with i decremented so the element
                                // shifted into slot i is checked next. Ones still present are
                                // passed to Copy together with the matching server point.
                                for (int i = 0; i < inspection.Points.size(); i++) {
                                    QSCInspectionPoint p = ips.get(inspection.Points.get(i).Id);
                                    if (p != null) {
                                        QSCInspectionPoint.Copy(p, inspection.Points.get(i));
                                    } else {
                                        inspection.Points.remove(i);
                                        i--;
                                    }
                                }
                                // New server points are appended only when the cache is now
                                // shorter. For example, cached [A,B,C] and server [B,C,D] drop A
                                // and copy B and C, leaving 2 < 3, so D is added before sorting.
                                if (inspection.Points.size() < data.size()) {
                                    for (int i = 0; i < data.size(); i++) {
                                        if (!inspection.Points.contains(data.get(i))) {
                                            inspection.Points.add(data.get(i));
                                        }
                                    }
                                }
                                Collections.sort(inspection.Points);
                            }
                        } else {
                            // Same merge as above, but applied to the cached store that matches
                            // storeId.
                            QSCInspectionStore is = InspectionHelper.findStore(inspection.InspectionStores, storeId);
                            if (is == null) {
                                // No cached store matches storeId, so there is nothing to merge into.
                            } else if (is.Points == null) {
                                is.Points = data;
                            } else {
                                for (int i = 0; i < is.Points.size(); i++) {
                                    QSCInspectionPoint p = ips.get(is.Points.get(i).Id);
                                    if (p != null) {
                                        QSCInspectionPoint.Copy(p, is.Points.get(i));
                                    } else {
                                        is.Points.remove(i);
                                        i--;
                                    }
                                }
                                if (is.Points.size() < data.size()) {
                                    for (int i = 0; i < data.size(); i++) {
                                        if (!is.Points.contains(data.get(i))) {
                                            is.Points.add(data.get(i));
                                        }
                                    }
                                }
                                Collections.sort(is.Points);
                            }
                        }
                        // Saves whether or not a store matched, as long as a cached inspection
                        // exists.
                        InspectionHelper.save();
                    }
                }
            }

            @Override
            protected void handFinish() {
                // Handler hook that ends the refresh indicator once the request completes.
                refreshContainer.finishRefresh();
            }

            @Override
            protected void handStart() {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes points directly because the adapter is built on that same
        // list.
        QSCInspectionPoint item = points.get(position);
        Intent intent = new Intent(mContext, QSCInspectionPageActivity.class);
        intent.putExtra("storeId", storeId);
        intent.putExtra("pointId", item.Id);
        intent.putExtra("frequency", frequency);
        intent.putExtra("inspectionId", inspectionId);
        intent.putExtra("inspectionName", inspectionName);
        intent.putExtra("userStatus", userStatus);
        intent.putExtra("ScoreType", scoreType);
        intent.putExtra("type", type);
        // Request code 100 is the one onActivityResult checks for.
        jumpToActivityForResult(intent, 100);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads so progress updated on the point page shows up here, and marks the screen
        // changed for the caller.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadData();
            changed=true;
        }
    }

    @Override
    public void onBackPressed() {
        LogUtil.log("isChange-----"+changed);
        // RESULT_OK is set only if some point page reported a change; otherwise the activity's
        // result is left as it was.
        if(changed){
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}
