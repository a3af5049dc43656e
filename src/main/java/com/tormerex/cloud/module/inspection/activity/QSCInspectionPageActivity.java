/*
 * Shows one inspection's points as a swipeable pager and, below it, a list of the selected point's
 * check items. A user whose status list contains "1" can use that list to mark items pass or fail,
 * enter scores, reassign duty users and open comments. On create it reads the intent extras, takes
 * the inspection from QscInspectionCache, flattens every point's ItemsList into pointDetails and
 * opens the page that matches pointId; each page change runs refreshPoint, which reloads
 * currentItems and the header. Select-all pass/fail, quick scoring and per-row submit each build
 * result objects and end in submitResults, which queues a background task, updates the cached
 * counters and saves the cache. Picker results and push messages edit the same cached objects and
 * then redraw the list.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.inspection.DutyUser;
import com.tormerex.cloud.bean.inspection.InspectionUpdate;
import com.tormerex.cloud.bean.inspection.QSCInspection;
import com.tormerex.cloud.bean.inspection.QSCInspectionItem;
import com.tormerex.cloud.bean.inspection.QSCInspectionItemResult;
import com.tormerex.cloud.bean.inspection.QSCInspectionPoint;
import com.tormerex.cloud.bean.inspection.QSCInspectionPointDetail;
import com.tormerex.cloud.bean.inspection.QSCInspectionStore;
import com.tormerex.cloud.bean.push.PushMessage;
import com.tormerex.cloud.module.inspection.cache.QscInspectionCache;
import com.tormerex.cloud.module.inspection.cache.StringCache;
import com.tormerex.cloud.module.inspection.task.InspectionCommentTask;
import com.tormerex.cloud.module.inspection.task.UpdateDutyUserTask;
import com.tormerex.cloud.module.inspection.view.zoom.ZoomItem;
import com.tormerex.cloud.module.inspection.view.zoom.ZoomViewPager;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DebugLog;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.AlignedImageSpan;
import com.tormerex.cloud.view.filter.DecimalInputFilter;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the position state (currentPoint, pointId, dutyUserId) and the view references that the
 * page listener, click handlers and inner ItemAdapter all read and write. The cached model objects
 * are edited in place, so list redraws and QscInspectionCache.saveToCache see the same instances.
 */
public class QSCInspectionPageActivity extends BaseActivity implements OnClickListener {
    /**
     * Every point's ItemsList joined in the order of points; it is the pager's data, so a page
     * position indexes straight into this list.
     */
    private ArrayList<QSCInspectionPointDetail> pointDetails = new ArrayList<>();
    /**
     * Backing list of itemAdapter, holding the items of currentPoint; refreshPoint clears and
     * refills it, and updateScore totals over it.
     */
    private ArrayList<QSCInspectionItem> currentItems = new ArrayList<>();

    private ListView listView;
    private TextView scoreView;
    private ZoomViewPager viewPager;
    private ZoomViewPager.ZoomPagerAdapter<QSCInspectionPointDetail> pagerAdapter;
    private BaseListAdapter<QSCInspectionItem> itemAdapter;


    //头部及底部按钮相关
    private View headView, checkAllLayout, buttonLayout, passView, unpassView, quickScoreView, quickSubmitView;
    private CheckBox checkAllBox;
    private TextView checkUserView;

    /**
     * dutyUserId mirrors the first duty user of the current point, or null when it has none;
     * changeDutyUser compares items against it before overwriting it.
     */
    private String storeId, inspectionId, frequency, inspectionName, tenantName;
    private String dutyUserId, pointId;
    /**
     * Row whose item duty picker (request 3) or comment screen (request 8) was opened last;
     * onActivityResult applies the returned data to it.
     */
    private QSCInspectionItem selectedItem;
    /**
     * scoreType 1 shows pass/fail buttons and counts failed items' scores as deductions; 2 shows
     * per-row score inputs and the quick buttons. inspectionType 2 reads points straight from the
     * inspection instead of from a store.
     */
    private int scoreType, inspectionType;
    // 当前用户的身份列表，包含"1"时可以巡检和修改
    private ArrayList<String> userStatuses;
    private QSCInspection currentInspection;
    private QSCInspectionStore currentStore;
    private QSCInspectionPointDetail currentPoint;
    /**
     * isComplete and inputShowing together decide the bottom buttons: they show only while the
     * point still has work for this user and the soft keyboard is hidden.
     */
    private boolean isComplete, inputShowing;

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_inspection_page_layout);
        // Missing extras fall back to ScoreType 1 and type 0; userStatuses arrives as a serialized
        // list and is checked for "1" throughout the screen.
        Intent intent = getIntent();
        scoreType = intent.getIntExtra("ScoreType", 1);
        storeId = intent.getStringExtra("storeId");
        userStatuses = (ArrayList<String>) intent.getSerializableExtra("userStatus");
        pointId = intent.getStringExtra("pointId");
        frequency = intent.getStringExtra("frequency");
        inspectionId = intent.getStringExtra("inspectionId");
        inspectionName = intent.getStringExtra("inspectionName");
        inspectionType = intent.getIntExtra("type", 0);
        tenantName = intent.getStringExtra("TenantName");
        // The head bar is set up first because initPageViews later overrides its title and the
        // visibility of its right button.
        initHeadBar();
        initPageViews();
    }

    private void initPageViews() {
        // inspectionType 2 takes points from the inspection itself; any other type first finds the
        // store matching storeId inside the inspection. If neither gives any points, the outer
        // else closes the activity.
        currentInspection = QscInspectionCache.getInspection(inspectionId);
        if (inspectionType == 2) {
            if (currentInspection != null) {
                points = currentInspection.Points;
            }
        } else {
            if (currentInspection != null) {
                currentStore = QscInspectionCache.findStoreByTenant(currentInspection.InspectionStores, storeId);
            }
            if (currentStore != null) {
                points = currentStore.Points;
            }
        }
        DebugLog.print("QSC", "QSC:pointList 缓存中数据=" + JsonUtils.toJson(points));
        if (points != null && points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                // pointMap lets onPushReceive find a point by the PointId in a push update; a
                // point with a null ItemsList is still mapped but adds no pages.
                pointMap.put(points.get(i).Id, points.get(i));
                if (points.get(i).ItemsList != null)
                    pointDetails.addAll(points.get(i).ItemsList);
            }

            getHeadBar().setTitleText(inspectionName);
            // The head view holds the select-all box, the score line and the duty user label, and
            // is added to the list as a header below.
            headView = LayoutInflater.from(mContext).inflate(R.layout.inspection_view_qsc_inspection_page_head_layout, null);
            checkAllBox = (CheckBox) headView.findViewById(R.id.checkView);
            checkAllLayout = headView.findViewById(R.id.checkLayout);
            scoreView = (TextView) headView.findViewById(R.id.tv_score);
            checkAllLayout.setOnClickListener(this);
            checkUserView = (TextView) headView.findViewById(R.id.tv_check_user);
            // Only users with status "1" may pick the point's duty user (request code 2) and keep
            // the summary button; others get a plain label with its drawables removed.
            if (userStatuses.contains("1")) {
                getHeadBar().setRightVisible(true);
                checkUserView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = ContactsIntents.createContactsIntent(mContext, "选择责任人");
                        jumpToActivityForResult(intent, getCustomTheme(), 2);
                    }
                });
            } else {
                getHeadBar().setRightVisible(false);
                checkUserView.setCompoundDrawables(null, null, null, null);
            }
            listView = (ListView) findViewById(R.id.listView);
            viewPager = (ZoomViewPager) findViewById(R.id.viewPager);
            buttonLayout = findViewById(R.id.buttonLayout);
            passView = findViewById(R.id.passView);
            unpassView = findViewById(R.id.unpassView);
            quickScoreView = findViewById(R.id.quickScore);
            quickSubmitView = findViewById(R.id.quickSubmit);
            passView.setOnClickListener(this);
            unpassView.setOnClickListener(this);
            quickScoreView.setOnClickListener(this);
            quickSubmitView.setOnClickListener(this);
            // In scoring mode the pass and fail buttons are replaced by quick score and quick
            // submit; all four are wired to onClick either way.
            if (scoreType == 2) {
                quickScoreView.setVisibility(View.VISIBLE);
                quickSubmitView.setVisibility(View.VISIBLE);
                passView.setVisibility(View.GONE);
                unpassView.setVisibility(View.GONE);
            }
            viewPager.setOffscreenPageLimit(3);
            // The head view is added as a list header, so it scrolls with the rows but is not one
            // of currentItems.
            listView.addHeaderView(headView);
            listView.setHeaderDividersEnabled(false);
            pagerAdapter = new ZoomViewPager.ZoomPagerAdapter<QSCInspectionPointDetail>(mContext, pointDetails, R.layout.inspection_item_inspection_page_layout) {
                @Override
                public void bindItem(int position, final QSCInspectionPointDetail detail, View view) {
                    TextView indexView = (TextView) view.findViewById(R.id.indexView);
                    final TextView nameView = (TextView) view.findViewById(R.id.nameView);
                    TextView infoView = (TextView) view.findViewById(R.id.infoView);
                    final TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);
                    // The underlined expand link's visibility is decided by the measurement posted
                    // below.
                    tvInfo.setText(Html.fromHtml("<u>展开</u>"));
                    indexView.setText("" + (position + 1));
                    // The index badge's background steps through levels 0 to 9 by position; for
                    // example the thirteenth page (position 12) uses level 2.
                    indexView.getBackground().setLevel(position % 10);
                    nameView.setText(detail.PointName);
                    infoView.setText("共" + (detail.Items == null ? 0 : detail.Items.size()) + "项检查项");
                    //这段代码用来判断textView 的文字是否超出显示宽度
                    nameView.post(new Runnable() {
                        @Override
                        public void run() {
                            // This runs posted, after layout, when getWidth() is no longer 0.
                            // textLines holds the full name's width in pixels, and when it exceeds
                            // the view's width the expand link shows, so the whole name can be
                            // opened in ShowDescMessageActivity.
                            TextPaint tp = nameView.getPaint();
                            tp.setTextSize(nameView.getTextSize());
                            int textLines = (int) tp.measureText(detail.PointName);
                            LogManager.warn("nameView=" + nameView.getText().toString() + "  mTextViewWidth=" + textLines + "  nameView.getWidth()=" + nameView.getWidth());
                            if (textLines > nameView.getWidth()) {
                                tvInfo.setVisibility(View.VISIBLE);
                            } else {
                                tvInfo.setVisibility(View.GONE);
                            }
                        }
                    });
                    tvInfo.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) { // 查看完整的巡检点名称
                            jumpToActivity(ShowDescMessageActivity.createIntent(QSCInspectionPageActivity.this,
                                    detail.PointName + "", "巡检点"));
                        }
                    });
                }

                @Override
                public void setupHolder(ZoomItem zoomItem, View view) {
                    // Fills the ZoomItem with the page view and its contentLayout child for the
                    // ZoomViewPager to use.
                    View contentLayout = view.findViewById(R.id.contentLayout);
                    zoomItem.view = view;
                    zoomItem.layout = contentLayout;
                }
            };
            viewPager.setAdapter(pagerAdapter);
            // On each page change the previous point's pending score inputs are forgotten before
            // refreshPoint rebuilds the list, so quick submit starts disabled for the new point.
            viewPager.setOnPageChangeListenerDelegate(viewPager.new ZoomPageChangeListener(new ZoomViewPager.ZoomPageSelectedListener() {
                @Override
                public void onPageSelected3(int position) {
                    LogManager.debug("current----------" + position);
                    currentPoint = pointDetails.get(position);
                    pendingInputIds.clear();
                    refreshPoint(currentPoint);
                }
            }));
            itemAdapter = new ItemAdapter(mContext, currentItems, R.layout.inspection_item_inspection_qsc_item_layout);
            listView.setAdapter(itemAdapter);
            // The list stays invisible until a starting point is chosen below, and is shown
            // together with the first refreshPoint.
            listView.setVisibility(View.INVISIBLE);
            // Returning false leaves every touch to the list's own scrolling and click handling.
            listView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            if (pointDetails != null && pointDetails.size() > 0) {
                int cuIndex = 0;
                // Picks the page whose Id equals the pointId extra; the loop does not break, so
                // the last match wins, and with no match page 0 is used. For example, a match at
                // index 3 opens the fourth page.
                for (int i = 0; i < pointDetails.size(); i++) {
                    if (TextUtils.equals(pointId, pointDetails.get(i).Id)) {
                        cuIndex = i;
                    }
                }
                // currentPoint and refreshPoint are applied directly here rather than left to the
                // page listener.
                viewPager.setCurrentItem(cuIndex);
                currentPoint = pointDetails.get(cuIndex);
                listView.setVisibility(View.VISIBLE);
                refreshPoint(currentPoint);
            }
        } else {
            // No cached points for this inspection or store: the activity closes without building
            // its views.
            destroyCurrentActivity();
        }
    }

    // 切换到巡检点，刷新责任人、底部按钮和巡检项列表
    private void refreshPoint(QSCInspectionPointDetail point) {
        // pointId follows the page shown. With an empty duty list the label prompts users with
        // status "1" to choose and tells others none is set; otherwise it shows the first duty
        // user.
        pointId = point.Id;
        if (point.DutyUserList.isEmpty()) {
            checkUserView.setText(userStatuses.contains("1") ? "请选择" : "未选择");
            dutyUserId = null;
        } else {
            dutyUserId = point.DutyUserList.get(0).DutyId;
            checkUserView.setText("" + point.DutyUserList.get(0).DutyName);
        }
        // Users without status "1" always count as complete, so they never see the buttons; others
        // see them until every item has a non-zero Status.
        isComplete = !userStatuses.contains("1") || isAllResulted(point);
        buttonLayout.setVisibility(isComplete || inputShowing ? View.GONE : View.VISIBLE);
        // Quick submit is disabled on every refresh; ItemAdapter.onTextChanged enables it again
        // once a row of this point has input.
        quickSubmitView.setEnabled(false);
        currentItems.clear();
        if (currentPoint.Items != null)
            currentItems.addAll(currentPoint.Items);
        // updateScore also notifies the adapter, which redraws the rows from the refilled
        // currentItems; the header box then shows whether every pending item is checked.
        updateScore();
        checkAllBox.setChecked(isAllPendingChecked());
    }

    // 查看巡检项标准
    private void showItemStandard(final String itemId) {
        // Item standards are cached by item id in StringCache until onDestroy clears it. An empty
        // cached value counts as absent and triggers a request to Inspection/GetRemarkOfItem with
        // the session parameters plus itemId.
        String value = StringCache.getValue(itemId);
        if (TextUtils.isEmpty(value)) {
            showMyDialog();
            RequestParams params = new RequestParams(App.sessionParams);
            params.put("itemId", itemId);
            HttpUtil.request(this, "Inspection/GetRemarkOfItem", params, new HttpResultHandler() {
                @Override
                public void onSuccess(String response) {
                    // The raw response body is both cached and shown as the standard text once the
                    // progress dialog is closed.
                    closeMyDialog();
                    StringCache.putValue(itemId, response);
                    jumpToActivity(ShowDescMessageActivity.createIntent(QSCInspectionPageActivity.this,
                            response + "", "巡检项标准"));
                }
            });
        } else {
            jumpToActivity(ShowDescMessageActivity.createIntent(QSCInspectionPageActivity.this,
                    value + "", "巡检项标准"));
        }
    }

    // 切换巡检点负责人
    private void changeDutyUser(String id, String name, String head) {
        // The label changes at once; the server update is queued as a background task with the new
        // id wrapped in a one-element JSON array, the point id, storeId as targetTenantId and qsc
        // 1.
        checkUserView.setText(name);
        List<String> ids = new ArrayList<>();
        ids.add(id);
        String userIds = JsonUtils.toJson(ids);
        HashMap<String, String> map = new HashMap<>();
        map.put("pointId", currentPoint.Id);
        map.put("dutyUserId", userIds);
        map.put("targetTenantId", storeId);
        map.put("qsc", "1");
        UpdateDutyUserTask updateTask = new UpdateDutyUserTask("InspectionUpDateDutyUser", map);
        BackgroundTaskManager.addTask(updateTask);

        // Locally the point keeps exactly one duty user, replacing any earlier list contents.
        DutyUser dutyUser = new DutyUser(id, name, head);
        if (currentPoint.DutyUserList == null) {
            currentPoint.DutyUserList = new ArrayList<>();
        } else {
            currentPoint.DutyUserList.clear();
        }
        // 巡检点的责任人只维护一条
        currentPoint.DutyUserList.add(dutyUser);

        // 新责任人继承到点位项
        if (currentPoint.Items != null) {
            // Items with a null or empty duty list take the new user. An item whose first duty
            // user is still the old point duty user (dutyUserId, not yet overwritten) is renamed
            // in place. Items assigned to someone else keep that person. Example: old point duty
            // A, items holding A, B and nothing end up as new, B, new.
            for (QSCInspectionItem item : currentPoint.Items) {
                if (item.DutyUserList == null) {
                    item.DutyUserList = new ArrayList<>();
                    item.DutyUserList.add(dutyUser);
                } else {
                    if (item.DutyUserList.isEmpty()) {
                        item.DutyUserList.add(dutyUser);
                    } else {
                        if (TextUtils.equals(item.DutyUserList.get(0).DutyId, dutyUserId)) { // 若点位项的责任人和点位的责任人一致，继承之
                            item.DutyUserList.get(0).DutyId = id;
                            item.DutyUserList.get(0).DutyName = name;
                        }
                    }
                }
            }
        }
        // dutyUserId is updated only after the loop, because the loop needs the old value to
        // recognize inherited assignments.
        dutyUserId = id;
        itemAdapter.notifyDataSetChanged();
        // Redraws the rows and saves the edited cache objects.
        QscInspectionCache.saveToCache();
    }

    // 提交巡检结果
    private void submitResults(List<QSCInspectionItemResult> resultList, List<QSCInspectionItem> actualItems) {
        // An empty result list only shows a "select items" toast. Otherwise one
        // InspectionCommentTask carries all results for the current point as JSON, with PointId,
        // storeId as targetTenantId, qsc 1 and a CreateTime from the device clock. Checkor and
        // CheckTime below use the login user name and TimeManager's server time.
        if (resultList.size() > 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("PointId", currentPoint.Id);
            map.put("targetTenantId", storeId);
            map.put("ItemStatusList", JsonUtils.toJson(resultList));
            map.put("qsc", "1");
            map.put("CreateTime", DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            InspectionCommentTask task = new InspectionCommentTask("QSCInspectionPageActivity", map);
            BackgroundTaskManager.addTask(task);
            // 本地缓存结果改变
            for (QSCInspectionItem item : actualItems) {
                item.Checkor = App.getInstance().getLoginInfo().UserName;
                item.CheckTime = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd HH:mm:ss");
            }
            // The matching cached point's counters grow per submitted item: ResultItem when
            // MarkScore reaches Score, UnResultItem otherwise. Items scored 10 of 10 and 4 of 5
            // add one to each. When the sum reaches ItemsCount the point counts as finished. For
            // Type 2 that bumps the inspection's ResultPointItem and BeginCount. For Type 1 the
            // store is set to Status 1 on any submission, and a finished point bumps
            // CompleteNumber; once that equals CompleteTotal, the store gets Status 2 and the
            // inspection's counters grow.
            for (int i = 0; i < points.size(); i++) {
                QSCInspectionPoint point = points.get(i);
                if (currentInspection != null && TextUtils.equals(point.Id, currentPoint.Id)) {
                    for (QSCInspectionItem item : actualItems) {
                        if (item.MarkScore >= item.Score) {
                            point.ResultItem++;
                        } else {
                            point.UnResultItem++;
                        }
                    }
                    if (currentInspection.Type == 2) {
                        if (point.UnResultItem + point.ResultItem == point.ItemsCount) {
                            currentInspection.ResultPointItem = currentInspection.ResultPointItem + 1;
                            currentInspection.BeginCount++;
                        }
                    } else if (currentInspection.Type == 1) {
                        if (currentStore != null) {
                            currentStore.Status = 1;
                            if (point.UnResultItem + point.ResultItem == point.ItemsCount) {
                                currentStore.CompleteNumber++;
                                LogManager.debug("CompleteNumber---" + currentStore.CompleteNumber + "---CompleteTotal--" + currentStore.CompleteTotal);
                                if (currentStore.CompleteNumber == currentStore.CompleteTotal) {
                                    currentStore.Status = 2;
                                    currentInspection.BeginCount++;
                                    currentInspection.ResultPointItem = currentInspection.ResultPointItem + 1;
                                }
                            }
                        }
                    }
                }
            }
            QscInspectionCache.saveToCache();
            // 当前点位已经巡检完成
            if (isAllResulted(currentPoint)) {
                // When the point has no pending items left, the pager moves to the next page, and
                // that point's refresh comes from the page listener. On the last page the point is
                // marked complete and the buttons are hidden instead. With items still pending,
                // only the button bar and score are refreshed.
                if (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    isComplete = true;
                    buttonLayout.setVisibility(View.GONE);
                    updateScore();
                }
                pagerAdapter.notifyDataSetChanged();
            } else {
                isComplete = !userStatuses.contains("1");
                buttonLayout.setVisibility(isComplete || inputShowing ? View.GONE : View.VISIBLE);
                updateScore();
            }
            // RESULT_OK is set after any non-empty submission, so the calling screen learns that
            // results changed.
            setResult(RESULT_OK);
        } else {
            ToastUtil.show("请选择巡检项");
        }
    }

    // 提交一键通过或不通过
    private void submitChecked(final boolean isPass) {
        // Pass maps to status 1, or to 3 in scoring mode, and fail maps to 2. Only checked pending
        // items are sent, and an item that needs an image it does not have is skipped even when
        // checked. currentPoint.Items must be non-null here.
        int status;
        if (isPass) {
            if (scoreType == 2) {
                status = 3;
            } else {
                status = 1;
            }
        } else {
            status = 2;
        }
        List<QSCInspectionItem> checkItems = new ArrayList<>();
        List<QSCInspectionItemResult> submitList = new ArrayList<>();
        for (int i = 0; i < currentPoint.Items.size(); i++) {
            QSCInspectionItem item = currentPoint.Items.get(i);
            boolean canEdit = true;
            if (item.IsUploadImage && !item.IsExistsImage)
                canEdit = false;
            if (item.Status == 0 && item.Check && canEdit) {
                QSCInspectionItemResult result = new QSCInspectionItemResult();
                result.ItemId = item.Id;
                result.Status = status;
                // The result sent always carries the item's full Score. Locally MarkScore becomes
                // Score on pass and 0 on fail, so a failed item with a positive Score counts as
                // UnResultItem in submitResults.
                result.Score = item.Score;
                item.Status = status; // 本地缓存结果改变
                item.MarkScore = isPass ? item.Score : 0;
                submitList.add(result);
                checkItems.add(item);
            }
        }
        submitResults(submitList, checkItems);
    }

    /**
     * Disables the box and returns false only when an image is required (isUploadImage) but
     * missing; canEdit below applies the same rule without touching a view.
     */
    private boolean setCheckEnabled(CheckBox checkBox, boolean isExistsImage, boolean isUploadImage) {
        boolean canEdit = true;
        if (isUploadImage) {
            if (!isExistsImage) {
                checkBox.setEnabled(false);
                canEdit = false;
            } else {
                checkBox.setEnabled(true);
            }
        } else {
            checkBox.setEnabled(true);
        }
        return canEdit;
    }

    private boolean canEdit(boolean isExistsImage, boolean isUploadImage) {
        boolean canEdit = true;
        if (isUploadImage) {
            if (!isExistsImage) {
                canEdit = false;
            } else {
                canEdit = true;
            }
        } else {
            canEdit = true;
        }
        return canEdit;
    }

    // 全选或取消全选待巡检的巡检项
    private void checkAllItems(boolean checked) {
        // Only pending items (Status 0) get the new Check flag; submitted items keep theirs. With
        // a null item list nothing changes, and the adapter is not notified.
        if (currentPoint.Items != null) {
            for (int i = 0; i < currentPoint.Items.size(); i++) {
                if (currentPoint.Items.get(i).Status == 0) {
                    currentPoint.Items.get(i).Check = checked;
                }
            }
            itemAdapter.notifyDataSetChanged();
        }
    }

    // 检查当前巡检点下巡检项是否全部巡检完成
    private boolean isAllResulted(QSCInspectionPointDetail point) {
        // Counts items with a non-zero Status. A null item list counts as fully resulted, and so
        // does an empty one, since 0 equals 0.
        boolean isAll = true;
        if (point.Items != null) {
            int current = 0;
            for (QSCInspectionItem item : point.Items) {
                if (item.Status != 0)
                    current++;
            }
            isAll = current == point.Items.size();
        }
        return isAll;
    }

    //初始化标题栏
    private void initHeadBar() {
        // The right button opens InspectionSummaryActivity with the same storeId, inspectionId,
        // frequency and name plus qsc 1; initPageViews may hide it again for users without status
        // "1".
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightText("总结");
        getHeadBar().setRightListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, InspectionSummaryActivity.class);
                intent.putExtra("storeId", storeId);
                intent.putExtra("inspectionId", inspectionId);
                intent.putExtra("frequency", frequency);
                intent.putExtra("inspectionName", inspectionName);
                intent.putExtra("qsc", 1);
                jumpToActivity(intent);
            }
        });

    }

    //判断待巡检项是否全部选中
    private boolean isAllPendingChecked() {
        // ANDs the Check flags of pending items only, and needs at least one pending item, so a
        // point with everything submitted gives false. Three pending with two checked gives false;
        // two pending, both checked, gives true.
        int p = 0;
        boolean isAll = true;
        if (currentPoint.Items != null) {
            for (int i = 0; i < currentPoint.Items.size(); i++) {
                if (currentPoint.Items.get(i).Status == 0) {
                    isAll = isAll & currentPoint.Items.get(i).Check;
                    p++;
                }
            }
        }
        return isAll && p > 0;
    }

    // 是否是该点下是否存在待巡检的巡检项中存在需要上传图片但还没上传图片的巡检项
    private boolean hasPendingImage() {
        // True as soon as one pending item requires an image it lacks; select-all is then refused,
        // because such an item cannot be checked.
        boolean result = false;
        if (currentPoint != null && currentPoint.Items != null) {
            for (int i = 0; i < currentPoint.Items.size(); i++) {
                QSCInspectionItem item = currentPoint.Items.get(i);
                if (item.Status == 0 && item.IsUploadImage && !item.IsExistsImage) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public void updateScore() {
        // totalScore sums every item's Score. Scoring example: items worth 10 and 5 scored 12 and
        // 3 give markValue 2 + (-2) = 0, shown as an addition of 0.0. Pass/fail example: the same
        // items with only the 5-point one failed (Status 2) give a deduction of 5.0.
        int totalScore = 0;
        float markValue = 0;
        // 评分方式1：只统计不合格巡检项的扣分；评分方式2：统计打分与分值的差额，正数为加分，负数为扣分
        for (QSCInspectionItem item : currentItems) {
            totalScore += item.Score;
            if (scoreType == 1) {
                if (item.Status == 2) {
                    markValue += item.Score;
                }
            } else {
                if (item.Status != 0) {
                    markValue += item.MarkScore - item.Score;
                }
            }
        }
        // markValue is a float, so it prints with a decimal, such as 5.0; in scoring mode a
        // negative sum is shown as a positive deduction.
        if (scoreType == 2) {
            if (markValue >= 0) {
                scoreView.setText("总分：" + totalScore + "分，加分：" + markValue + "分");
            } else {
                scoreView.setText("总分：" + totalScore + "分，扣分：" + (-markValue) + "分");
            }
        } else {
            scoreView.setText("总分：" + totalScore + "分，扣分：" + Math.abs(markValue) + "分");
        }
        // The rows are redrawn after every score recalculation.
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Keyboard visibility is stored so that refreshPoint and submitResults apply the same rule;
     * the buttons are hidden while the keyboard shows or when the point is complete.
     */
    @Override
    protected void onInputMethodShow(boolean inputVisible) {
        super.onInputMethodShow(inputVisible);
        inputShowing = inputVisible;
        buttonLayout.setVisibility(isComplete || inputShowing ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are handled. Request 2 is the point duty picker,
        // 3 the item duty picker, and 8 the comment screen, whose returned count is added to the
        // selected item's CommentsNumber.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 2: // 切换巡检点责任人
                    SUser user = (SUser) data.getSerializableExtra("selectUser");
                    if (user != null) {
                        LogManager.debug("-----------user.UserName---------------------" + user.Name);
                        changeDutyUser(user.Id, user.Name, user.Head);
                    }
                    break;
                case 8:
                    int count = data.getIntExtra("count", 0);
                    if (selectedItem != null) {
                        selectedItem.CommentsNumber += count;
                        itemAdapter.notifyDataSetChanged();
                        LogManager.debug("count-------" + count);
                    }
                    break;
                case 3:// 切换子巡检项负责人
                    SUser reUser = (SUser) data.getSerializableExtra("selectUser");
                    // The item keeps one duty user: its list is cleared, the new user is added and
                    // shown at once, and the change is queued to the server by updateDutyUser.
                    if (reUser != null && selectedItem != null) {
                        if (selectedItem.DutyUserList == null) {
                            selectedItem.DutyUserList = new ArrayList<>();
                        }
                        selectedItem.DutyUserList.clear();
                        DutyUser dutyUser = new DutyUser(reUser.Id, reUser.Name, reUser.Head);
                        selectedItem.DutyUserList.add(dutyUser);
                        itemAdapter.notifyDataSetChanged();
                        updateDutyUser(selectedItem, dutyUser);
                    }
                    break;
            }
        }
    }

    // 切换子巡检项负责人
    private void updateDutyUser(QSCInspectionItem item, DutyUser dutyUser) {
        // Queues the same InspectionUpDateDutyUser task as changeDutyUser, but with itemId added
        // so it targets one item of the current point.
        List<String> ids = new ArrayList<>();
        ids.add(dutyUser.DutyId);
        String userIds = JsonUtils.toJson(ids);
        HashMap<String, String> map = new HashMap<>();
        map.put("pointId", currentPoint.Id);
        map.put("itemId", item.Id);
        map.put("dutyUserId", userIds);
        map.put("targetTenantId", storeId);
        map.put("qsc", "1");
        UpdateDutyUserTask updateTask = new UpdateDutyUserTask("InspectionUpDateDutyUser", map);
        BackgroundTaskManager.addTask(updateTask);
    }

    @Override
    public void onClick(View v) {
        // Pass and quick score both submit the checked items as passed; in scoring mode that means
        // status 3 with full marks.
        if (v == passView || v == quickScoreView) {
            submitChecked(true);
        } else if (v == unpassView) {
            submitChecked(false);
        } else if (v == checkAllLayout) {
            // Select-all is allowed only for users with status "1" and only when no pending item
            // lacks a required image. The box is toggled here because the click target is the
            // whole layout.
            if (userStatuses.contains("1")) {
                if (!hasPendingImage()) {
                    checkAllBox.setChecked(!checkAllBox.isChecked());
                    checkAllItems(checkAllBox.isChecked());
                } else {
                    ToastUtil.show("不可全选");
                }
            } else {
                ToastUtil.show("只有巡检人可以修改");
            }
        } else if (v == quickSubmitView) {
            // Only pending items with a non-empty inputCache are collected. Each one's mark is set
            // to the parsed score as it is collected, and its status to 3 once confirmed.
            final List<QSCInspectionItem> items = new ArrayList<>();
            final List<QSCInspectionItemResult> resultList = new ArrayList<>();
            // hasGift flags any score below 0 or above the item's Score, which switches the
            // confirmation text. One unparsable input stops the whole batch with a toast before
            // any dialog shows.
            boolean hasGift = false;
            for (QSCInspectionItem item : currentItems) {
                if (item.Status == 0) {
                    if (!TextUtils.isEmpty(item.inputCache)) {
                        QSCInspectionItemResult result = new QSCInspectionItemResult();
                        result.ItemId = item.Id;
                        result.Status = 3;
                        float score;
                        try {
                            score = Float.parseFloat(item.inputCache);
                        } catch (NumberFormatException e) {
                            ToastUtil.show("请输入合理的分数！");
                            return;
                        }
                        item.MarkScore = result.Score = score;
                        resultList.add(result);
                        items.add(item);
                        if (score < 0 || score > item.Score) hasGift = true;
                    }
                }
            }
            // Nothing is sent without confirmation. On confirm each collected item gets status 3
            // and its MarkScore parsed again from inputCache, then all of them go in one
            // submitResults call. With no filled inputs the button does nothing.
            if (items.size() > 0) {
                DialogBuilderFactory.createBuilder(QSCInspectionPageActivity.this)
                        .setMessage(hasGift ? "存在巡检项有超分（负分），是否继续提交？" : "是否确定提交已打分巡检项？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for (QSCInspectionItem item : items) {
                                    item.Status = 3;
                                    item.MarkScore = Float.parseFloat(item.inputCache);
                                }
                                submitResults(resultList, items);
                            }
                        }).setNegativeButton("取消", null).show();

            }
        }
    }

    /**
     * Renders each item row and, as the items' text-length listener, tracks which rows hold score
     * input so quick submit can be enabled.
     */
    public class ItemAdapter extends BaseListAdapter implements QSCInspectionItem.OnTextLengthChangedListener {
        /**
         * Index in currentItems of the score field touched last; when that position is bound again
         * it requests focus, so a recycled row keeps the field being edited focused.
         */
        private int selectedPosition;

        public ItemAdapter(Context context, List<QSCInspectionItem> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void bindData(ViewHolder holder, Object data, int position) {
            renderItem(holder, (QSCInspectionItem) data, position);
        }

        /**
         * A row view may be recycled, so each branch sets visibility, listeners and enabled state
         * explicitly instead of relying on defaults.
         */
        public void renderItem(final ViewHolder holder, final QSCInspectionItem item, final int position) {
            TextView contentView = (TextView) holder.findView(R.id.contentView);//巡检项内容
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int textColor;
            // For key points two spaces are prepended and the first is covered by the centered key
            // icon, leaving a space before the text; key points also get their own text color.
            if (item.KeyPoint == 1) {
                builder.append("  " + item.Content.trim());
                // 重点项前插入与文字居中对齐的图标
                builder.setSpan(new AlignedImageSpan(QSCInspectionPageActivity.this, R.drawable.inspection_icon_qsc_key_point), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textColor = 0xFFF96268;
            } else {
                builder.append(item.Content.trim());
                textColor = 0xFF333333;
            }
            contentView.setTextColor(textColor);
            contentView.setText(builder);
            // In scoring mode every divider shows; otherwise the last row's divider is hidden.
            if (scoreType == 2) {
                holder.findView(R.id.lineView).setVisibility(View.VISIBLE);
            } else {
                holder.findView(R.id.lineView).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            }
            CheckBox checkBox = (CheckBox) holder.findView(R.id.checkView);
            TextView editView = (TextView) holder.findView(R.id.editView);
            TextView tv_score = (TextView) holder.findView(R.id.tv_score);
            tv_score.setText("分值：" + item.Score + "分");
            TextView tv_duty = (TextView) holder.findView(R.id.tv_duty);

            // An item without its own duty user borrows the current point's first one. The
            // borrowed user is written into the item's list during rendering, so later redraws,
            // the comment screen and changeDutyUser treat it as the item's own.
            if (item.DutyUserList != null && !item.DutyUserList.isEmpty()) {
                tv_duty.setText("责任人：" + item.DutyUserList.get(0).DutyName);
            } else {
                if (currentPoint != null && currentPoint.DutyUserList != null && !currentPoint.DutyUserList.isEmpty()) {
                    if (item.DutyUserList == null) {
                        item.DutyUserList = new ArrayList<>();
                    }
                    item.DutyUserList.add(currentPoint.DutyUserList.get(0));
                    tv_duty.setText("责任人：" + item.DutyUserList.get(0).DutyName);
                } else {
                    tv_duty.setText("责任人：未设置");
                }
            }
            final LinearLayout ll_score = (LinearLayout) holder.findView(R.id.ll_score);
            // The score input and row click are reset first; the branches below turn them back on
            // only where allowed.
            ll_score.setVisibility(View.GONE);
            holder.getRootView().setOnClickListener(null);
            // Only users with status "1" get the item duty picker (request 3), the comment button
            // with its count, and checkable rows; others get a disabled box and a toast on row
            // click.
            if (userStatuses.contains("1")) {
                tv_duty.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedItem = item;
                        Intent intent = ContactsIntents.createContactsIntent(mContext, "选择责任人");
                        jumpToActivityForResult(intent, getCustomTheme(), 3);
                    }
                });

                editView.setVisibility(View.VISIBLE);
                if (item.CommentsNumber > 0) {
                    editView.setText("" + item.CommentsNumber);
                } else {
                    editView.setText("");
                }
                editView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedItem = item;
                        Intent intent = new Intent(mContext, InspectionCommentActivity.class);
                        intent.putExtra("storeId", storeId);
                        intent.putExtra("userStatus", userStatuses);
                        if (item.DutyUserList != null && !item.DutyUserList.isEmpty()) {
                            intent.putExtra("userId", item.DutyUserList.get(0).DutyId);
                            intent.putExtra("userName", item.DutyUserList.get(0).DutyName);
                        }
                        intent.putExtra("pointId", currentPoint.Id);
                        intent.putExtra("pointName", currentPoint.PointName);
                        intent.putExtra("itemId", item.Id);
                        // IsOk is true when MarkScore reaches the item's Score, the same test that
                        // colors a submitted row green.
                        intent.putExtra("status", item.Status);
                        if (item.MarkScore >= item.Score) {
                            intent.putExtra("IsOk", true);
                        } else {
                            intent.putExtra("IsOk", false);
                        }
                        intent.putExtra("count", item.CommentsNumber);
                        intent.putExtra("itemName", item.Content);
                        intent.putExtra("inspectionId", inspectionId);
                        intent.putExtra("inspectionName", inspectionName);
                        intent.putExtra("qsc", 1);
                        intent.putExtra("inspectionDataTypeCache", inspectionType);
                        intent.putExtra("TenantName", tenantName);
                        jumpToActivityForResult(intent, CustomTheme.PURPLE, 8);
                    }
                });
                checkBox.setEnabled(true);
                // Submitted rows keep their Check state but are locked. Pending rows are checkable
                // unless a required image is missing, in which case a row click only shows a
                // toast.
                if (item.Status != 0) { //正常、不正常
                    checkBox.setEnabled(false);
                    checkBox.setChecked(item.Check);
                } else { //全部、待检查
                    checkBox.setEnabled(true);
                    checkBox.setChecked(item.Check);
                    boolean canEdit = setCheckEnabled(checkBox, item.IsExistsImage, item.IsUploadImage);
                    if (canEdit) {
                        holder.getRootView().setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                item.Check = !item.Check;
                                // Checking a row re-evaluates the header box, and unchecking
                                // always clears it.
                                if (item.Check) {
                                    checkAllBox.setChecked(isAllPendingChecked());
                                } else {
                                    checkAllBox.setChecked(false);
                                }
                                checkBox.setChecked(item.Check);
                            }
                        });
                    } else {
                        holder.getRootView().setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastUtil.show("该巡检项未上传检查图片!");
                            }
                        });
                    }
                    if (scoreType == 2) {
                        ll_score.setVisibility(View.VISIBLE);
                        // inputCache记录编辑中的巡检数据
                        final androidx.appcompat.widget.AppCompatEditText et_score = (androidx.appcompat.widget.AppCompatEditText) holder.findView(R.id.et_score);
                        if (et_score.getTag() == null) {
                            et_score.setFilters(new InputFilter[]{new DecimalInputFilter(1)});
                            et_score.setOnTouchListener(new OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    selectedPosition = currentItems.indexOf(et_score.getTag());
                                    return false;
                                }
                            });
                        } else {
                            et_score.removeTextChangedListener((TextWatcher) et_score.getTag());
                        }
                        // inputCache is restored before this item's watcher is attached, so
                        // rebinding does not report the restored text as a new edit; the cursor is
                        // then placed at the end.
                        et_score.setText(item.inputCache);
                        et_score.setSelection(et_score.getText().length());

                        // Registering the adapter lets onTextChanged see each item's input length,
                        // and the tag then records the new item for the next rebind.
                        if (scoreType == 2) item.setOnTextLengthChangedListener(this);
                        et_score.addTextChangedListener(item);
                        et_score.setTag(item);

                        if (position == selectedPosition) et_score.requestFocus();

                        holder.findView(R.id.submitView).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A blank field or a lone minus sign is rejected before parsing.
                                if (TextUtils.isEmpty(et_score.getText()) || TextUtils.equals(et_score.getText(), "-")) {
                                    ToastUtil.show("请输入合理的分数！");
                                    return;
                                }
                                try {
                                    final float value = Float.parseFloat(et_score.getText().toString());
                                    // Scores above Score or below 0 need confirming in a dialog,
                                    // while scores in range are submitted at once. Either way the
                                    // item gets status 3 and the entered MarkScore, its inputCache
                                    // is cleared and the field emptied.
                                    if (value > item.Score || value < 0) {
                                        DialogBuilderFactory.createBuilder(mContext)
                                                .setMessage("此巡检项的分值为" + item.Score + "分，确认是否进行" + (value > item.Score ? "打分超分奖励" : "负分打分"))
                                                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        item.Status = 3;
                                                        item.MarkScore = value;
                                                        submitSingleItem(item);
                                                        item.inputCache = null;
                                                        et_score.setText("");
                                                    }
                                                }).setNegativeButton("否", null).show();
                                    } else {
                                        item.Status = 3;
                                        item.MarkScore = value;
                                        item.inputCache = null;
                                        submitSingleItem(item);
                                        et_score.setText("");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.show("请输入合理的分数！");
                                }
                            }
                        });
                        // When a required image is missing, the field cannot take focus, the
                        // submit button is disabled and gray, and clicks on the field or row show
                        // a toast; otherwise the field and purple button are active.
                        if (canEdit(item.IsExistsImage, item.IsUploadImage)) {
                            et_score.setEnabled(true);
                            et_score.setFocusableInTouchMode(true);
                            holder.findView(R.id.submitView).setEnabled(true);
                            holder.findView(R.id.submitView).setBackgroundResource(R.drawable.theme_corner_5_purple);
                            et_score.setOnClickListener(null);
                        } else {
                            et_score.setFocusableInTouchMode(false);
                            holder.findView(R.id.submitView).setEnabled(false);
                            holder.findView(R.id.submitView).setBackgroundResource(R.drawable.theme_corner_5_gray);
                            et_score.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastUtil.show("该巡检项未上传检查图片!");
                                }
                            });
                            holder.findView(R.id.rl_itemAll).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastUtil.show("该巡检项未上传检查图片!");
                                }
                            });
                        }
                    } else {
                        ll_score.setVisibility(View.GONE);
                    }
                }
            } else {
                editView.setVisibility(View.GONE);
                checkBox.setEnabled(false);
                holder.getRootView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.show("只有巡检人可以修改");
                    }
                });
            }
            //status   正常、不正常（给颜色）
            TextView nameView = (TextView) holder.findView(R.id.nameView);//巡检人
            TextView infoView = (TextView) holder.findView(R.id.infoView);//时间
            // Scoring mode colors a submitted row green when MarkScore reaches Score and red
            // otherwise, showing the checker, the score and the HH:mm time. Pass/fail mode colors
            // by Status 1 or 2 and adds a pass or fail label. Pending rows clear these views.
            if (scoreType == 2) {
                if (item.Status != 0) {
                    holder.findView(R.id.statusView).setVisibility(View.VISIBLE);
                    int color;
                    if (item.MarkScore >= item.Score) {
                        color = getResources().getColor(R.color.defaultGreen);
                        holder.findView(R.id.statusView).setBackgroundResource(R.drawable.inspection_ic_hege);
                    } else {
                        color = getResources().getColor(R.color.defaultRed);
                        holder.findView(R.id.statusView).setBackgroundResource(R.drawable.inspection_ic_buhege);
                    }
                    nameView.setText(item.Checkor);
                    infoView.setText(item.MarkScore + "分 " + DateUtil.convertDateFormat(item.CheckTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
                    nameView.setTextColor(color);
                    infoView.setTextColor(color);
                } else {
                    holder.findView(R.id.statusView).setVisibility(View.GONE);
                    nameView.setText("");
                    infoView.setText("");
                }
            } else {
                if (item.Status == 1) {//(1)正常
                    holder.findView(R.id.statusView).setVisibility(View.VISIBLE);
                    holder.findView(R.id.statusView).setBackgroundResource(R.drawable.inspection_ic_hege);
                    nameView.setText(item.Checkor);
                    infoView.setText("合格" + DateUtil.convertDateFormat(item.CheckTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
                    int color = getResources().getColor(R.color.defaultGreen);
                    nameView.setTextColor(color);
                    infoView.setTextColor(color);
                } else if (item.Status == 2) {//(2)不正常
                    holder.findView(R.id.statusView).setVisibility(View.VISIBLE);
                    holder.findView(R.id.statusView).setBackgroundResource(R.drawable.inspection_ic_buhege);
                    nameView.setText(item.Checkor);
                    infoView.setText("不合格" + DateUtil.convertDateFormat(item.CheckTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
                    int color = getResources().getColor(R.color.defaultRed);
                    nameView.setTextColor(color);
                    infoView.setTextColor(color);
                } else {//待检查
                    holder.findView(R.id.statusView).setVisibility(View.GONE);
                    nameView.setText("");
                    infoView.setText("");
                }
            }

            View view_wait = holder.findView(R.id.iv_wait);
            if (item.Change == 1) {
                //待整改
                view_wait.setVisibility(View.VISIBLE);
            } else {
                view_wait.setVisibility(View.GONE);
            }
            // The info icon shows only when HasProcedure is set, and opens the item's standard
            // through showItemStandard.
            holder.findView(R.id.iv_info).setVisibility(item.HasProcedure ? View.VISIBLE : View.GONE);
            holder.findView(R.id.iv_info).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemStandard(item.Id);
                }
            });
        }

        /**
         * pendingInputIds holds ids of this point's items whose input length is above 0. Quick
         * submit is enabled and purple while the set is non-empty, and disabled and gray once it
         * empties; the page listener clears the set on page change.
         */
        @Override
        public void onTextChanged(String id, int length) {
            if (length > 0)
                pendingInputIds.add(id);
            else
                pendingInputIds.remove(id);
            quickSubmitView.setEnabled(!pendingInputIds.isEmpty());
            quickSubmitView.setBackgroundResource(pendingInputIds.isEmpty() ? R.drawable.theme_corner_5_gray : R.drawable.theme_corner_5_purple);
        }
    }

    /**
     * Wraps one already-updated item into a one-element result list, sending its Status and
     * MarkScore as set by the caller.
     */
    private void submitSingleItem(QSCInspectionItem item) {
        List<QSCInspectionItem> checkItems = new ArrayList<>();
        List<QSCInspectionItemResult> resultList = new ArrayList<>();
        QSCInspectionItemResult result = new QSCInspectionItemResult();
        result.ItemId = item.Id;
        result.Status = item.Status;
        result.Score = item.MarkScore;
        resultList.add(result);
        checkItems.add(item);
        submitResults(resultList, checkItems);
    }

    /**
     * These fields are initialized with the instance, so they exist before onCreate; initPageViews
     * replaces points with the cached list.
     */
    private Map<String, QSCInspectionPoint> pointMap = new HashMap<>();
    private List<QSCInspectionPoint> points = new ArrayList<>();
    private Set<String> pendingInputIds = new HashSet<>();

    @Override
    protected void onDestroy() {
        // StringCache holds the fetched item standards and is emptied when this screen is
        // destroyed.
        super.onDestroy();
        StringCache.clearValues();
    }

    @Override
    protected void onPushReceive(int action, String moduleCode, Intent data) {
        super.onPushReceive(action, moduleCode, data);
        // Only push messages with this module code and action 2 are applied.
        if (TextUtils.equals(moduleCode, "P100380000") && action == 2) {
            String content = data.getStringExtra("pushMessage");
            LogManager.debug("update_onPushReceive" + content);

            PushMessage<InspectionUpdate> pushMessage = JsonUtils.toObject(content, new JsonType<PushMessage<InspectionUpdate>>() {
            });
            InspectionUpdate update = pushMessage.getOneModel();
            if (update != null) {
                QSCInspectionPoint point = pointMap.get(update.PointId);
                if (point != null && update.Items != null) {
                    Map<String, InspectionUpdate.Item> itemMap = new HashMap<>();
                    // Each updated item bumps the cached point's ResultItem when its Status is 1
                    // and UnResultItem otherwise. The matching items in every detail of that point
                    // then take the pushed score, status, checker and time.
                    for (InspectionUpdate.Item item : update.Items) {
                        if (item.Status == 1)
                            point.ResultItem++;
                        else
                            point.UnResultItem++;
                        itemMap.put(item.ItemId, item);
                    }
                    if (point.ItemsList != null) {
                        for (QSCInspectionPointDetail pointDetail : point.ItemsList) {
                            for (QSCInspectionItem inspectionItem : pointDetail.Items) {
                                InspectionUpdate.Item updateItem = itemMap.get(inspectionItem.Id);
                                if (updateItem != null) {
                                    inspectionItem.MarkScore = updateItem.Score;
                                    inspectionItem.Status = updateItem.Status;
                                    inspectionItem.Checkor = update.Checkor;
                                    inspectionItem.CheckTime = update.CheckTime;
                                }
                            }
                        }
                    }
                }
                // Rows are redrawn only when the update concerns the displayed point, and only the
                // rows; the header score is not recalculated here.
                if (TextUtils.equals(currentPoint.Id, update.PointId)) {
                    itemAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
