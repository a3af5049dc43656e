/*
 * Shows the inspection points of one inspection in a pull-to-refresh grid, with each tile giving a
 * progress count and a coloured state. A refresh first fills the grid from the local inspection
 * cache when the cached entry is dated today by server time, then always asks the server for the
 * point list. A successful response replaces the grid contents, rebuilds the id lookup, and merges
 * the points into the cached inspection: into its own Points when type is 2, otherwise into the
 * store entry matching storeId. Tapping a point opens its page with request code 100, and an OK
 * result triggers a reload and marks the screen changed so back navigation reports RESULT_OK.
 * Matching push messages patch point counters and item results in memory.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.inspection.InspectionUpdate;
import com.tormerex.cloud.bean.inspection.QSCInspection;
import com.tormerex.cloud.bean.inspection.QSCInspectionItem;
import com.tormerex.cloud.bean.inspection.QSCInspectionPoint;
import com.tormerex.cloud.bean.inspection.QSCInspectionPointDetail;
import com.tormerex.cloud.bean.inspection.QSCInspectionStore;
import com.tormerex.cloud.bean.push.PushMessage;
import com.tormerex.cloud.module.inspection.cache.QscInspectionCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.GridViewRefreshController;
import com.tormerex.cloud.view.refresh.view.RefreshViewContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QSCInspectionBySingleStoreActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Backing list of the adapter, so it is always cleared and refilled in place, then followed by
     * notifyDataSetChanged.
     */
    private List<QSCInspectionPoint> pointList = new ArrayList<>();
    /**
     * Point Id to point, filled only from server responses and not from cache loads; push updates
     * can reach only points found here.
     */
    private Map<String, QSCInspectionPoint> pointMap = new HashMap<>();
    private GridView gridView;
    private BaseListAdapter<QSCInspectionPoint> pointAdapter;
    private ArrayList<String> userStatuses;
    private String inspectionId;
    private String inspectionName;
    private String storeId;
    private String tenantName;
    /**
     * Read from the intent with a default of 0. A value of 2 keeps points on the inspection itself
     * and adds the log button; any other value uses the store entry for storeId.
     */
    private int type;
    private String frequency;
    private EmptyView emptyView;
    private RefreshViewContainer refreshContainer;
    /**
     * Set when a point page returns RESULT_OK; onBackPressed turns it into this screen's own
     * RESULT_OK.
     */
    private boolean changed;
    private int scoreType;//评分方式

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_inspection_singlestore_layout);
        initViews();
    }

    private void initViews() {
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        // Defaults to 1 when absent; it is only passed on to the point page.
        scoreType = intent.getIntExtra("ScoreType", 1);
        storeId = intent.getStringExtra("storeId");
        frequency = intent.getStringExtra("frequency");
        // Unchecked cast; null when the extra is missing, and forwarded unchanged to the
        // activities opened from here.
        userStatuses = (ArrayList<String>) intent.getSerializableExtra("userStatus");
        inspectionId = intent.getStringExtra("inspectionId");
        inspectionName = intent.getStringExtra("inspectionName");
        tenantName = intent.getStringExtra("TenantName");
        getHeadBar().setTitleText(inspectionName + "概况");
        // Only mode 2 gets the header button that opens the inspection calendar for this store.
        if (type == 2) {
            getHeadBar().setRightText("巡检日志");
            getHeadBar().setRightVisible(true);
            getHeadBar().setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, InspectionCalendarActivity.class);
                    intent.putExtra("storeId", storeId);
                    intent.putExtra("inspectionId", inspectionId);
                    intent.putExtra("inspectionName", inspectionName);
                    intent.putExtra("userStatus", userStatuses);
                    intent.putExtra("type", 2);
                    intent.putExtra("qsc", 1);
                    // storeId doubles as the target tenant id, the same way requestPoints sends
                    // it.
                    intent.putExtra("targetTenantId", storeId);
                    jumpToActivity(intent, CustomTheme.PURPLE);
                }
            });
        }
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        gridView = (GridView) findViewById(R.id.gridView);
        refreshContainer = (RefreshViewContainer) findViewById(R.id.refreshLayout);
        // Pull-down refresh only; the list is never paged.
        refreshContainer.setMode(RefreshMode.TOP);
        refreshContainer.setOnRefreshListener(this);
        refreshContainer.setRefreshController(new GridViewRefreshController(gridView));
        pointAdapter = new BaseListAdapter<QSCInspectionPoint>(mContext, pointList, R.layout.inspection_item_inspection_point_layout) {

            public void bindItem(ViewHolder holder, QSCInspectionPoint item, int position) {
                TextView indexView = (TextView) holder.findView(R.id.indexView);
                TextView nameView = (TextView) holder.findView(R.id.nameView);
                TextView infoView = (TextView) holder.findView(R.id.infoView);
                nameView.setText(item.Name);
                // Tiles are numbered from 1 in grid order.
                indexView.setText(position + 1 + "");
                int count = item.ResultItem + item.UnResultItem;
                // Background level: any unfinished item gives 10; otherwise all items done gives
                // 11; else 12. For example, ResultItem 2, UnResultItem 0, ItemsCount 3 gives level
                // 12.
                if (item.UnResultItem > 0) {
                    indexView.getBackground().setLevel(10);
                } else if (item.ResultItem >= item.ItemsCount) {
                    indexView.getBackground().setLevel(11);
                } else {
                    indexView.getBackground().setLevel(12);
                }
                // Progress is capped at ItemsCount. For example, ResultItem 4, UnResultItem 1 and
                // ItemsCount 4 give count 5, shown as 4/4.
                infoView.setText("进度" + (count > item.ItemsCount ? item.ItemsCount : count) + "/" + item.ItemsCount);
            }

            @Override
            public void bindData(ViewHolder holder, QSCInspectionPoint item, int position) {
                bindItem(holder, item, position);
            }
        };
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(pointAdapter);
        refreshContainer.startRefresh(100L, true);
    }

    @Override
    public void onRefresh() {
        loadLocalData();
    }

    /**
     * 加载本地数据
     */
    private void loadLocalData() {
        // Cached inspection, if any, used to show points before the network answers.
        QSCInspection exitInspection = QscInspectionCache.getInspection(inspectionId);
        if (exitInspection != null) {
            // Cached data from an earlier day is ignored; today's date comes from the server time
            // formatted as yyyy-MM-dd.
            boolean isToday = TextUtils.equals(exitInspection.Date, DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd"));//是否符合存储巡检数据的时间要求
            if (type == 2) {
                // In mode 2 an empty cached list is still shown, while the store branch below
                // requires at least one point.
                if (exitInspection.Points != null && isToday) {
                    pointList.clear();
                    pointList.addAll(exitInspection.Points);
                    pointAdapter.notifyDataSetChanged();
                    // Stops the refresh indicator as soon as cached data is on screen; the request
                    // below still runs.
                    refreshContainer.refreshComplete();
                }
            } else {
                QSCInspectionStore inspectionStore = QscInspectionCache.findStoreByTenant(exitInspection.InspectionStores, storeId);
                if (inspectionStore != null && inspectionStore.Points != null && inspectionStore.Points.size() > 0 && isToday) {
                    pointList.clear();
                    pointList.addAll(inspectionStore.Points);
                    pointAdapter.notifyDataSetChanged();
                    refreshContainer.refreshComplete();
                }
            }
        }
        // Runs whether or not the cache had usable data.
        requestPoints();
    }

    /**
     * 请求点位列表
     */
    private void requestPoints() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("InspectionId", inspectionId);
        // The tenant filter is sent only when a store id was passed in.
        if (!TextUtils.isEmpty(storeId)) {
            params.put("targetTenantId", storeId);
        }
        params.putInt("qsc", 1);
        HttpUtil.request(mContext, "Inspection/GetInspectionPointList", params, new ListResponseHandler<QSCInspectionPoint>(QSCInspectionPoint.class, false, false) {

            @Override
            protected void handFinish() {
                // Stops the refresh indicator after both success and error.
                refreshContainer.refreshComplete();
            }

            @Override
            protected void handStart() {
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // An error replaces the grid with an error view only when nothing is displayed;
                // otherwise the cached or earlier list stays visible.
                if (pointList.size() == 0) {
                    if (error.isRetryable()) {
                        // Retry hides the error view and calls requestPoints directly, bypassing
                        // the refresh container.
                        emptyView.showNetError(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                emptyView.setVisibility(View.GONE);
                                requestPoints();
                            }
                        });
                    } else {
                        // Server errors show the server's own message; other non-retryable errors
                        // show the generic server error view.
                        if (error.getErrorType() == ErrorType.SERVER_ERROR) {
                            emptyView.showError(0, error.getMessage());
                        } else {
                            emptyView.showServerError();
                        }
                    }
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(List<QSCInspectionPoint> _pointList) {
                // A null body leaves the current list untouched but still reaches the empty check
                // below.
                if (_pointList != null) {
                    pointList.clear();
                    pointList.addAll(_pointList);
                    for (QSCInspectionPoint point : pointList) {
                        pointMap.put(point.Id, point);
                    }
                    pointAdapter.notifyDataSetChanged();
                    // Merging happens only when an inspection is already cached; nothing here
                    // creates a cache entry.
                    QSCInspection exitInspection = QscInspectionCache.getInspection(inspectionId);
                    if (exitInspection != null) {
                        Map<String, QSCInspectionPoint> pointsMap = new HashMap<>();
                        // Records each point's position in server order and indexes the fresh
                        // points by Id for the merge.
                        for (int i = 0; i < _pointList.size(); i++) {
                            _pointList.get(i).index = i;
                            pointsMap.put(_pointList.get(i).Id, _pointList.get(i));
                        }
                        if (type == 2) {
                            if (exitInspection.Points == null) {
                                // The cache adopts the response list itself, whose elements are
                                // the same objects now held by pointList.
                                exitInspection.Points = _pointList;
                            } else {
                                QSCInspectionPoint point;
                                // Each cached point still present gets fresh values copied in,
                                // with the server point passed as the first argument. A missing
                                // one is removed, and i is stepped back so the element shifted
                                // into its slot is checked. For example, cached [A,B,C] with
                                // server [A,C] removes B at i=1 and then examines C at i=1.
                                for (int i = 0; i < exitInspection.Points.size(); i++) {
                                    point = pointsMap.get(exitInspection.Points.get(i).Id);
                                    if (point != null) {
                                        QSCInspectionPoint.Copy(point, exitInspection.Points.get(i));
                                    } else {
                                        exitInspection.Points.remove(i);
                                        i--;
                                    }
                                }
                                // New server points are appended only when the cache holds fewer
                                // than the response; contains depends on QSCInspectionPoint's
                                // equals.
                                if (exitInspection.Points.size() < _pointList.size()) {
                                    for (int i = 0; i < _pointList.size(); i++) {
                                        if (!exitInspection.Points.contains(_pointList.get(i))) {
                                            exitInspection.Points.add(_pointList.get(i));
                                        }
                                    }
                                }
                                // Restores the natural ordering of QSCInspectionPoint after
                                // removals and appends.
                                Collections.sort(exitInspection.Points);
                            }
                        } else {
                            // The store branch repeats the same merge on the store entry found by
                            // storeId.
                            QSCInspectionStore store = QscInspectionCache.findStoreByTenant(exitInspection.InspectionStores, storeId);
                            // When no store entry matches, nothing is merged, but the cache is
                            // still saved below.
                            if (store != null) {
                                if (store.Points == null) {
                                    store.Points = _pointList;
                                } else {
                                    QSCInspectionPoint inspectionPoint;
                                    for (int i = 0; i < store.Points.size(); i++) {
                                        inspectionPoint = pointsMap.get(store.Points.get(i).Id);
                                        if (inspectionPoint != null) {
                                            QSCInspectionPoint.Copy(inspectionPoint, store.Points.get(i));
                                        } else {
                                            store.Points.remove(i);
                                            i--;
                                        }
                                    }
                                    if (store.Points.size() < _pointList.size()) {
                                        for (int i = 0; i < _pointList.size(); i++) {
                                            if (!store.Points.contains(_pointList.get(i))) {
                                                store.Points.add(_pointList.get(i));
                                            }
                                        }
                                    }
                                    Collections.sort(store.Points);
                                }
                            }
                        }
                        // Persists the merged inspection so the next loadLocalData can read it.
                        QscInspectionCache.saveToCache();
                    }
                }
                // Shows the empty-result view when neither the cache nor the server supplied any
                // points.
                if (pointList.size() == 0) {
                    emptyView.showEmptyResult();
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position indexes pointList directly, since the adapter is bound to that list.
        QSCInspectionPoint point = pointList.get(position);
        Intent intent = new Intent(mContext, QSCInspectionPageActivity.class);
        intent.putExtra("storeId", storeId);
        intent.putExtra("pointId", point.Id);
        intent.putExtra("frequency", frequency);
        intent.putExtra("inspectionId", inspectionId);
        intent.putExtra("inspectionName", inspectionName);
        intent.putExtra("userStatus", userStatuses);
        intent.putExtra("ScoreType", scoreType);
        intent.putExtra("type", type);
        intent.putExtra("TenantName", tenantName);
        // Request code 100 is matched in onActivityResult.
        jumpToActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // Reloads cache and server so the tile progress reflects the work just saved.
                loadLocalData();
                changed = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        LogManager.debug("isChange-----" + changed);
        if (changed) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onPushReceive(int msgType, String code, Intent intent) {
        super.onPushReceive(msgType, code, intent);
        // Only this push code with message type 2 is handled; all others go only to the base
        // class.
        if (TextUtils.equals(code, "P100380000") && msgType == 2) {
            String model = intent.getStringExtra("pushMessage");
            LogManager.debug("update_onPushReceive" + model);
            PushMessage<InspectionUpdate> pushMessage = JsonUtils.toObject(model, new JsonType<PushMessage<InspectionUpdate>>() {
            });
            InspectionUpdate update = pushMessage.getOneModel();
            if (update != null) {
                QSCInspectionPoint point = pointMap.get(update.PointId);
                // Updates apply only to a point already loaded from the server and only when the
                // push carries items.
                if (point != null && update.Items != null) {
                    Map<String, InspectionUpdate.Item> pintItemMap = new HashMap<>();
                    for (InspectionUpdate.Item item : update.Items) {
                        // Status 1 counts as a result item; any other status counts as unresolved.
                        // Each pushed item adds one to a counter.
                        if (item.Status == 1) {
                            point.ResultItem += 1;
                        } else {
                            point.UnResultItem += 1;
                        }
                        // Indexed by item id for the lookup below; a repeated ItemId keeps the
                        // last entry.
                        pintItemMap.put(item.ItemId, item);
                    }
                    if (point.ItemsList != null) {
                        for (QSCInspectionPointDetail detail : point.ItemsList) {
                            // Every nested item whose id appears in the push takes its score,
                            // status, checker and check time.
                            for (QSCInspectionItem item : detail.Items) {
                                InspectionUpdate.Item pushItem = pintItemMap.get(item.Id);
                                if (pushItem != null) {
                                    item.MarkScore = pushItem.Score;
                                    item.Status = pushItem.Status;
                                    item.Checkor = update.Checkor;
                                    item.CheckTime = update.CheckTime;
                                }
                            }
                        }
                    }
                }
                // Redraws the tiles even when no matching point was found.
                pointAdapter.notifyDataSetChanged();
            }
        }
    }
}
