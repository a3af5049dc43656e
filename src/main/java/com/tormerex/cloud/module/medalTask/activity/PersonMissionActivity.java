/*
 * Shows one user's tasks for a given tenant and user as date-grouped pages fetched from
 * "Honor/GetUserTaskList", with a tab per task type and batch approval or rejection of selected
 * tasks. onCreate registers a refresh broadcast receiver, then initHeadBar reads the target from
 * the intent and calls initView, which builds the tabs and starts the first refresh. Each refresh
 * or load-more calls loadData, whose response either seeds adapterList and a new adapter through
 * initGrouped or is appended to the existing list. The adapter reports the selected tasks back
 * into taskIds2 and netMap2, which the approve and reject buttons turn into request payloads.
 * Every path that changes the data (tab switch, approval, a rejection result, a created task, the
 * broadcast) resets page to 1, clears adapterList and restarts the refresh.
 */
package com.tormerex.cloud.module.medalTask.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.module.medalTask.adapter.BindingAdapter2;
import com.tormerex.cloud.module.medalTask.bean.MissionRequestBean;
import com.tormerex.cloud.module.medalTask.bean.MyPresidialUserBean;
import com.tormerex.cloud.module.medalTask.bean.PersonMissionBean;
import com.tormerex.cloud.module.medalTask.config.MissionMedalConfig;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DebugLog;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.groupedrecyclerview.widget.StickyLayout;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.RefreshView;
import com.tormerex.cloud.view.refresh.recycler.RecyclerViewEx;
import com.tormerex.cloud.view.refresh.recycler.RefreshRecyclerContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

//任务--个人

public class PersonMissionActivity extends BaseActivity {

    LinearLayout ll_operateLayout;              //底部操作栏
    RecyclerViewEx rvList;
    RefreshRecyclerContainer refreshLayout;
    EmptyView emptyView;

    TextView tv_submitOk, tv_rejectApply;
    StickyLayout stickyLayout;
    BindingAdapter2 adapter;

    /**
     * Date groups currently shown; the same list object is handed to the adapter, so clearing or
     * appending here changes what the adapter displays once it is notified.
     */
    private ArrayList<PersonMissionBean> adapterList;

    boolean CanAddExtra = false;//是否显示额外任务
    String title = "任务";
    private TabLayout tabLayout;
    /**
     * Sent as taskType on every request and switched by the tab tags "0" and "1"; it keeps "0"
     * unless the intent or a tab changes it.
     */
    private String taskType = "0";
    private String targetTenantId, targetUserId;
    /**
     * One-based page index: reset to 1 on every reload and incremented only by load-more; rows is
     * the requested page size, also used to decide whether more pages exist.
     */
    private int page = 1;
    private int rows = 15;
    /**
     * Position of the selected tab; the create button is shown after a successful load only when
     * this is 1.
     */
    int tabIndex = 0;
    private MyReceiver myReceiver;
    private MyPresidialUserBean myPresidialUserBean;
    /**
     * Selection reported by the adapter: taskIds2 holds selected item keys and netMap2 maps those
     * keys to their tasks; both stay null until the adapter first reports and are read only by the
     * approve and reject buttons.
     */
    private HashSet<String> taskIds2;
    private Map<String, PersonMissionBean.TasksBean> netMap2;
    private ImageView ib_create;
    private View vline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mission_person_activity);
        // Registered before any view is looked up, so the receiver null-checks the views it
        // touches.
        registerMyReceiver();
        initHeadBar();
    }

    private void initGrouped() {//初始化分组列表
        if (adapterList != null && adapterList.size() > 0) {
            // Only built when there is at least one date group; with an empty first response no
            // adapter is created and the empty view is shown instead.
            adapter = new BindingAdapter2(this, adapterList, taskType);
            rvList.setAdapter(adapter);
            adapter.setOnMyItemClickListener(new BindingAdapter2.OnMyItemClickListener() {
                @Override
                public void onMyItemClick(PersonMissionBean.TasksBean bean) {
                    Intent intent;
                    // Tasks that already have comments open the read-only record screen; the rest
                    // open the screen for publishing a record.
                    if (bean.getCommentCount() > 0) {
                        intent = new Intent(mContext, PublishRecordShowActivity.class);
                    } else {
                        intent = new Intent(mContext, PublishRecordActivity.class);
                    }
                    intent.putExtra("taskId", "" + bean.getId());//任务Id
                    intent.putExtra("currentYMD", TimeManager.getCurrentDate());// 时间
                    intent.putExtra("taskType", "" + taskType);//任务类型
                    intent.putExtra("targetUserId", targetUserId);//当前人员Id
                    intent.putExtra("targetTenantId", targetTenantId);//企业Id
                    intent.putExtra("item", bean);
                    jumpToActivityForResult(intent, 1000);
                }
            });

            adapter.setOperateStyleListener(new BindingAdapter2.OperateStyleListener() {
                @Override
                public void isShowOperateLayout(boolean isShow, boolean isRemove, boolean isCheckCount) {
                    // The adapter decides visibility: isRemove controls the approve button and
                    // isCheckCount the reject button; the isShow flag is not used here.
                    tv_submitOk.setVisibility(isRemove ? View.VISIBLE : View.GONE);
                    tv_rejectApply.setVisibility(isCheckCount ? View.VISIBLE : View.GONE);
                }
            });
            adapter.setUpdateSelectDataListener(new BindingAdapter2.UpdateSelectDataListener() {
                @Override
                public void updateSelectDate(HashSet<String> taskIds, Map<String, PersonMissionBean.TasksBean> netMap) {
                    // Stores whatever the adapter passes, replacing any earlier selection, so the
                    // buttons always act on the adapter's latest report.
                    taskIds2 = taskIds;
                    netMap2 = netMap;
                }
            });
        }
    }

    private void initHeadBar() {
        // Two entry paths: a serialized user bean, where taskType stays "0" and the extra-task
        // flag comes from the bean, or separate extras, where taskType may be preset and the
        // extra-task tab is always offered.
        myPresidialUserBean = (MyPresidialUserBean) getIntent().getSerializableExtra("item");
        if (myPresidialUserBean != null) {
            targetTenantId = myPresidialUserBean.getTenantId();
            targetUserId = myPresidialUserBean.getId();
            title = myPresidialUserBean.getName() + "的任务";
            CanAddExtra = myPresidialUserBean.isCanAddExtra();
        } else {
            targetTenantId = getIntent().getStringExtra("targetTenantId");
            targetUserId = getIntent().getStringExtra("targetUserId");
            title = getIntent().getStringExtra("title") + "的任务";
            // An empty or missing taskType extra keeps the default "0".
            taskType = !TextUtils.isEmpty(getIntent().getStringExtra("taskType")) ? getIntent().getStringExtra("taskType") : taskType;
            CanAddExtra = true;
        }

        getHeadBar().setTitleText(title);
        getHeadBar().setRightIcon(R.mipmap.task_history);
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightEnable(true);//右边功能按钮可用
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PersonMissionCalendarActivity.class);//任务--个人日历
                intent.putExtra("targetTenantId", targetTenantId);
                intent.putExtra("targetUserId", targetUserId);
                intent.putExtra("CanAddExtra", CanAddExtra);
                jumpToActivity(intent);
            }
        });
        initView();
    }


    private void initView() {
        ib_create = (ImageView) findViewById(R.id.ib_create);
        tabLayout = findViewById(R.id.tabLayout);
        vline = findViewById(R.id.v_line);
        refreshLayout = findViewById(R.id.refreshLayout);
        emptyView = findViewById(R.id.emptyView);
        // Tab tags are the taskType values sent to the server, so the tag of a selected tab
        // becomes taskType directly.
        tabLayout.addTab(tabLayout.newTab().setText("岗位任务").setTag("0"));
        if (CanAddExtra) {
            tabLayout.addTab(tabLayout.newTab().setText("额外任务").setTag("1"));
            if ("1".equals(taskType)) {
                // This selection happens before the listener below is set, so onTabSelected does
                // not run and tabIndex is set by hand.
                tabLayout.getTabAt(1).select();
                tabIndex = 1;
            }
            tabLayout.setSelectedTabIndicatorHeight(5);
            vline.setVisibility(View.GONE);
        } else {
            // With a single tab the selection indicator is hidden by giving it zero height, and
            // the divider line is shown in its place.
            tabLayout.setSelectedTabIndicatorHeight(0);
            vline.setVisibility(View.VISIBLE);
        }


        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabIndex = tab.getPosition();
                taskType = tab.getTag().toString();
                LogManager.warn("tab taskType=" + taskType);
                page = 1;
                // Emptying adapterList sends the next successful response down the rebuild branch
                // of loadData, which replaces the list and creates a new adapter.
                if (adapterList != null) {
                    adapterList.clear();
                }
                tv_rejectApply.setVisibility(View.INVISIBLE);
                tv_submitOk.setVisibility(View.INVISIBLE);
                // The reload is started through the refresh view rather than by calling loadData
                // directly; the same pattern is used after every data change.
                refreshLayout.startRefresh(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        ib_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CreateExtraMissionActivity.class);//创建额外任务
                intent.putExtra("targetTenantId", targetTenantId);
                intent.putExtra("targetUserId", targetUserId);
                // Request code 1001 is handled in onActivityResult by a full reload.
                jumpToActivityForResult(intent, 1001);
            }
        });

        refreshLayout.setMode(RefreshMode.BOTTOM);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {//刷新
                LogManager.warn("DBG:刷新");
                if (adapterList != null) {
                    adapterList.clear();
                }
                if (adapter != null) {
                    // Clearing the adapter's states here drops any selection before the list is
                    // refilled.
                    adapter.clearStates();
                }
                // These buttons are looked up after the first refresh is started, so they may
                // still be null when this listener first runs.
                if (tv_submitOk != null) {
                    tv_submitOk.setVisibility(View.GONE);
                }
                if (tv_rejectApply != null) {
                    tv_rejectApply.setVisibility(View.GONE);
                }

                page = 1;
                loadData();
            }

        });
        //进入页面时自动刷新
        refreshLayout.startRefresh(true);

        refreshLayout.setOnLoadListener(new RefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                LogManager.warn("DBG:加载更多");
                // The page is advanced before the request, so loadData fetches the next page and
                // its onSuccess appends to adapterList.
                page++;
                loadData();
            }
        });


        ll_operateLayout = findViewById(R.id.ll_operateLayout);
        tv_rejectApply = findViewById(R.id.tv_rejectApply);
        tv_submitOk = findViewById(R.id.tv_submitOk);
        tv_rejectApply.setOnClickListener(new MyOnClickListener());
        tv_submitOk.setOnClickListener(new MyOnClickListener());

        rvList = refreshLayout.getRefreshableView();
        rvList.setLayoutManager(new LinearLayoutManager(this));

    }

    /**
     * Shared by both batch buttons; each turns the current selection into MissionRequestBean
     * payloads, skipping selected keys that have no entry in netMap2.
     */
    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_rejectApply://驳回
                    if (taskIds2 != null && taskIds2.size() > 0 && netMap2 != null && netMap2.size() > 0) {
                        ArrayList<MissionRequestBean> payLoadsList = new ArrayList<>();
                        for (String id : taskIds2) {
                            if (netMap2.containsKey(id)) {
                                PersonMissionBean.TasksBean tasksBean = netMap2.get(id);
                                // The selection key is split on underscores and its third part is
                                // sent with the task Id, so keys need at least three parts; for a
                                // key "a_b_c" the value sent is "c".
                                MissionRequestBean missionRequestBean = new MissionRequestBean(id.split("_")[2], "" + tasksBean.Id);
                                payLoadsList.add(missionRequestBean);
                            }
                        }

                        DebugLog.print("DBG", "DBG:驳回：" + JsonUtils.toDebugJson(payLoadsList));
                        //跳转
                        Intent intent = new Intent(mContext, PublishRecordRejectPassActivity.class);
                        intent.putExtra("title", "驳回理由");
                        intent.putExtra("hint", "请输入驳回理由...");
                        // State "2" marks rejection; the reason is entered on the next screen,
                        // which receives the payload as JSON, and request code 1002 triggers a
                        // reload on success.
                        intent.putExtra("state", "2");
                        intent.putExtra("targetTenantId", targetTenantId);
                        intent.putExtra("targetUserId", targetUserId);
                        intent.putExtra("tasks", JsonUtils.toJson(payLoadsList));
                        intent.putExtra("taskType", "" + taskType);//任务类型
                        jumpToActivityForResult(intent, 1002);
                    }
                    break;

                case R.id.tv_submitOk://批量通过,state（1：审核通过，2：驳回）
                    if (taskIds2 != null && taskIds2.size() > 0 && netMap2 != null && netMap2.size() > 0) {
                        ArrayList<MissionRequestBean> payLoadsList = new ArrayList<>();
                        for (String id : taskIds2) {
                            if (netMap2.containsKey(id)) {
                                PersonMissionBean.TasksBean tasksBean = netMap2.get(id);
                                MissionRequestBean missionRequestBean = new MissionRequestBean(id.split("_")[2], "" + tasksBean.Id);
                                payLoadsList.add(missionRequestBean);
                            }
                        }
                        DebugLog.print("DBG", "DBG:通过：" + JsonUtils.toDebugJson(payLoadsList));
                        // Approval needs no reason, so state "1" is sent at once.
                        HandleUserTasks("1", payLoadsList);

                    }

                    break;
            }
        }
    }

    //加载数据
    private void loadData() {
        // Builds on the shared session parameters and adds the target, task type and paging
        // values.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetTenantId", targetTenantId);
        params.put("targetUserId", targetUserId);
        params.put("taskType", taskType);//0：岗位的任务，1：额外任务
        params.putInt("page", page);
        params.putInt("rows", rows);
        LogManager.warn("DBG：参数=" + JsonUtils.toDebugJson(params));

        HttpUtil.request(mContext, "Honor/GetUserTaskList", params, new ListResponseHandler<PersonMissionBean>(PersonMissionBean.class) {
            @Override
            public void onFinish() {
                super.onFinish();
                // refreshComplete is called here and again at the end of onSuccess, so the refresh
                // indicator stops whether the request succeeds or fails.
                refreshLayout.refreshComplete();
            }

            @Override
            public void onSuccess(List<PersonMissionBean> list) {

                // The page counts tasks, not date groups: groups of 10 and 5 tasks give 15, which
                // equals rows, so another page is offered; 14 or fewer ends paging.
                int resultCount = 0;
                if (list != null) {
                    for (PersonMissionBean item : list) {
                        resultCount += item.getTasks().size();
                    }
                }
                refreshLayout.setHasMore(resultCount >= rows);
                ib_create.setVisibility(tabIndex == 1 ? View.VISIBLE : View.GONE);
                // Appending needs both a non-empty list and an adapter; after any reset the list
                // is empty, so the response goes to the rebuild branch instead.
                if (adapterList != null && adapterList.size() > 0 && adapter != null) {//追加
                    if (list != null && list.size() > 0) {
                        PersonMissionBean lastSizeItem = adapterList.get(adapterList.size() - 1);
                        PersonMissionBean firstItem = list.get(0);
                        // When the new page starts with the same date as the last shown group, its
                        // tasks are merged into that group and the duplicate group is dropped, so
                        // a date never appears as two headers.
                        if (lastSizeItem.getDate().equals(firstItem.getDate())) {
                            lastSizeItem.getTasks().addAll(firstItem.getTasks());
                            list.remove(0);
                        }
                    }

                    if (list != null) {
                        adapterList.addAll(list);
                    }
                    adapter.notifyDataSetChanged();
                } else {//初始化
                    LogManager.warn("adapterList=null");
                    if (list != null && list.size() > 0) {
                        // The cast requires the handler to deliver an ArrayList; the response list
                        // itself becomes the backing list of the new adapter.
                        adapterList = (ArrayList<PersonMissionBean>) list;
                        initGrouped();
                    }
                }

                //数据为空
                if (adapterList != null && adapterList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    // With an empty response the old adapter, if any, still holds the cleared
                    // list, so notifying it removes the stale rows.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                }

                refreshLayout.refreshComplete();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // Retryable errors show a retry button that hides the empty view and calls
                // loadData again with the current page value.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadData();
                        }
                    });
                } else {
                    // Server errors show the server's message; other non-retryable errors show a
                    // generic server error view.
                    if (error.getErrorType() == ErrorType.SERVER_ERROR) {
                        emptyView.showError(0, error.getMessage());
                    } else {
                        emptyView.showServerError();
                    }
                }
                emptyView.setVisibility(View.VISIBLE);

                // Any failure, including a load-more failure, empties the whole list, and the
                // create button is hidden until a later success.
                if (adapterList != null) {
                    adapterList.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                ib_create.setVisibility(View.GONE);
            }
        });
    }

    //批量审核
    public void HandleUserTasks(String state, ArrayList<MissionRequestBean> payLoadsList) {
        showMyDialog();
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetTenantId", targetTenantId);
        params.put("targetUserId", targetUserId);
        params.put("state", state);//1：审核通过，2：驳回
        params.put("tasks", JsonUtils.toJson(payLoadsList));
        params.put("taskType", taskType);//任务类型(0:岗位任务 1:额外任务)
        HttpUtil.request("Honor/HandleUserTasks", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String data) {
                // The dialog is closed on both success and error, matching the showMyDialog call
                // above.
                closeMyDialog();
                page = 1;
                if (adapterList != null) {
                    adapterList.clear();
                }
                // Dropping the adapter together with clearing the list makes the next successful
                // load create a fresh adapter, which also discards the old selection.
                adapter = null;
                tv_rejectApply.setVisibility(View.INVISIBLE);
                tv_submitOk.setVisibility(View.INVISIBLE);
                refreshLayout.startRefresh(true);
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                closeMyDialog();
            }
        });
    }

    private void registerMyReceiver() {
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction(MissionMedalConfig.Broadcast_Action_Refresh);
        // The receiver is registered in onCreate and unregistered in onDestroy, so it listens only
        // while this screen exists.
        registerReceiver(myReceiver, filter);
    }

    private void unRegisterMyReceiver() {
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogManager.warn("某某的任务 接收到广播");
            page = 1;
            adapter = null;
            if (adapterList != null) {
                adapterList.clear();
            }
            if (tv_rejectApply != null) {
                tv_rejectApply.setVisibility(View.INVISIBLE);
            }
            if (tv_submitOk != null) {
                tv_submitOk.setVisibility(View.INVISIBLE);
            }
            if (refreshLayout != null) {
                refreshLayout.startRefresh(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results reload; cancelled screens leave the list and selection as they
        // are.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {//创建额外任务
                page = 1;
                if (adapterList != null) {
                    adapterList.clear();
                }
                if (adapter != null) {
                    adapter = null;
                }
                if (refreshLayout != null) {
                    refreshLayout.startRefresh(true);
                }

            }

            if (requestCode == 1002) {//驳回
                page = 1;
                if (adapterList != null) {
                    adapterList.clear();
                }
                adapter = null;
                tv_rejectApply.setVisibility(View.INVISIBLE);
                tv_submitOk.setVisibility(View.INVISIBLE);

                // Unlike the other branch these views are used without null checks, since they are
                // set in initView during onCreate.
                refreshLayout.startRefresh(true);

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering after super.onDestroy still runs while the receiver is registered, so no
        // broadcast reaches this screen after it is destroyed.
        unRegisterMyReceiver();
    }
}
