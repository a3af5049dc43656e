/*
 * Shows the logged-in user's tasks for the current day in a pull-to-refresh list, with tabs for
 * two task types, and lets the user tick eligible tasks and submit them together. onViewCreated
 * fixes the day and reads an optional taskType argument, then initView wires the views and starts
 * a refresh that runs loadData. A successful load refills myMissionItemBeanList, which ReAdapter
 * renders. Ticking a row adds its id to taskIds and its item to netMap, and the two are kept in
 * step; setSubmitStyle shows the submit button only while both are non-empty. Switching tabs,
 * every load result and every load error clear that selection.
 */
package com.tormerex.cloud.module.medalTask.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.medalTask.activity.CalendarMissionActivity;
import com.tormerex.cloud.module.medalTask.activity.MissionMedalMainActivity;
import com.tormerex.cloud.module.medalTask.activity.PublishRecordActivity;
import com.tormerex.cloud.module.medalTask.activity.PublishRecordShowActivity;
import com.tormerex.cloud.module.medalTask.bean.MyMissionItemBean;
import com.tormerex.cloud.module.medalTask.bean.RequestSubmitMissionBean;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DebugLog;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SpanUtils;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.progressbar.MyProgressBar2;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.RadioButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MyMissionListFragment extends BaseFragment {
	
	/**
	 * Set in onAttach by casting the host context, so attaching this fragment to any other
	 * activity type throws a ClassCastException.
	 */
	MissionMedalMainActivity activity;
	
    private View findViewById(View rootView, int resId) {
        return rootView.findViewById(resId);
    }
    /**
     * 下拉刷新控件
     */
    private RefreshListContainer refreshLayout;

    private View v_line;

    /**
     * 列表空时的占位图
     */
    private EmptyView emptyView;

    /**
     * The date string from TimeManager.getCurrentDate, set once in onViewCreated. It is sent as
     * "day" when loading, put into each submitted task and passed to the record screen.
     */
    String currentYMD;

    /**
     * 列表控件
     */
    private ListView recycle;

    /**
     * 提交任务按钮
     */
    private TextView tv_submit;

    /**
     * A single listener shared by clickable views; it acts only on the submit button's id.
     */
    MyOnClickListener myOnClickListener;
    private RadioButton rg_taskType_ext;
    private ReAdapter reAdapter;

    /**
     * 选项卡
     */
    private RadioGroup rg_taskType;
    /**
     * Stays null until the first successful load, which adopts the result list itself. Later loads
     * clear and refill that same object, so the adapter built on it stays valid.
     */
    ArrayList<MyMissionItemBean> myMissionItemBeanList;

    /**
     * Selected items keyed by their id as a decimal string, e.g. id 42 is stored under "42".
     * submitMission looks items up with the same "" + id form, so both sides must keep that key
     * format.
     */
    private Map<String, MyMissionItemBean> netMap = new HashMap<>();
    /**
     * Ids of the ticked rows. Binding reads it to decide each checkbox's state, and submitMission
     * iterates it to build the request.
     */
    private HashSet<Integer> taskIds = new HashSet<>();
    /**
     * 0 for the rg_taskType_post tab and 1 for rg_taskType_ext. It is sent with loads and
     * submissions and passed to the screens opened from a row.
     */
    int taskType = 0;

    /**
     * The adapter is created once, on the first successful load, and bound to
     * myMissionItemBeanList. Later loads change that same list in place, so a notify is needed,
     * and the adapter is attached again to a newly created list view.
     */
    private void initAdapter(ArrayList<MyMissionItemBean> myMissionItemBeanList) {
        if (reAdapter == null) {
            reAdapter = new ReAdapter(getContext(), myMissionItemBeanList, R.layout.item_mytask_layout);
            recycle.setAdapter(reAdapter);
        } else {
            if (recycle.getAdapter() == null) {
                recycle.setAdapter(reAdapter);
            }
            reAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Renders one task per row and lets the row's checkbox add the task to or remove it from the
     * fragment's selection.
     */
    private class ReAdapter extends BaseListAdapter<MyMissionItemBean> {

        public ReAdapter(Context context, List<MyMissionItemBean> dataArray, int layoutId) {
            super(context, dataArray, layoutId);
        }

        @Override
        public void bindData(ViewHolder holder, final MyMissionItemBean item,int position) {
            LinearLayout ll_itemLayout = (LinearLayout) holder.findView(R.id.ll_itemLayout);
            TextView tv_isMustCompleted = (TextView) holder.findView(R.id.tv_isMustCompleted);
            TextView tv_name = (TextView) holder.findView(R.id.tv_name);
            ImageView iv_date = (ImageView) holder.findView(R.id.iv_date);
            TextView tv_content = (TextView) holder.findView(R.id.tv_content);
            ImageView iv_icon = (ImageView) holder.findView(R.id.iv_icon);
            ImageView iv_state = (ImageView) holder.findView(R.id.iv_state);
            TextView tv_currentPort = (TextView) holder.findView(R.id.tv_currentPort);
            TextView tv_endPort = (TextView) holder.findView(R.id.tv_endPort);
            TextView tv_rejectCount = (TextView) holder.findView(R.id.tv_rejectCount);
            TextView tv_commentCount = (TextView) holder.findView(R.id.tv_commentCount);
            ImageView iv_publishTaskRecord = (ImageView) holder.findView(R.id.iv_publishTaskRecord);
            TextView tv_standard = (TextView) holder.findView(R.id.tv_standard);
            if (item.isIsMustCompleted()){
                tv_isMustCompleted.setVisibility(View.VISIBLE);
            }else {
                tv_isMustCompleted.setVisibility(View.GONE);
            }
            tv_name.setText(item.getName());
            tv_content.setText(item.getContent()+"奖励[star]+"+item.getCompleteStars());
            // The text is read back so the span positions match what is shown. For content "Read"
            // and 5 stars it is "Read奖励[star]+5": the icon replaces indices 6 to 12, and the first
            // "+" (index 12) up to length 14 is colored.
            String  money = tv_content.getText().toString().trim();
            // replace the "[star]" marker with the star icon and color the reward part
            SpanUtils.applySpans(context,tv_content,money,money.indexOf("[star]"),money.indexOf("[star]")+6,
                    R.mipmap.ic_star,money.indexOf("+"),money.length(),Color.parseColor("#FFB359"));
            if (!TextUtils.isEmpty(item.getHonorImg())) {
                ImageLoader.getInstance().displayImage(item.getHonorImg(),iv_icon,BitmapUtils.plainOptions());
            }else {
                iv_icon.setImageResource(R.drawable.honor_default);
            }
            tv_standard.setText("任务标准：" + item.getStandard());
            tv_currentPort.setText(item.getCurrentPort() + "");
            tv_endPort.setText(item.getEndPort() + "");
            // The label text is set even when hidden; only a count above zero makes it visible.
            tv_rejectCount.setVisibility(item.getRejectCount() > 0 ? View.VISIBLE : View.GONE);
            tv_rejectCount.setText("已被驳回" + item.getRejectCount() + "次");
            tv_commentCount.setVisibility(item.getCommentCount() > 0 ? View.VISIBLE : View.GONE);
            tv_commentCount.setText(item.getCommentCount() + "");
            // States 2 and 4 show the task_finish image, state 1 shows task_review, and any other
            // state shows no badge.
            if (item.getState() == 2 || item.getState() == 4){
                iv_state.setVisibility(View.VISIBLE);
                iv_state.setImageResource(R.drawable.task_finish);
            }else if (item.getState() == 1){
                iv_state.setVisibility(View.VISIBLE);
                iv_state.setImageResource(R.drawable.task_review);
            }else {
                iv_state.setVisibility(View.GONE);
            }
            final CheckBox cb_select = (CheckBox) holder.findView(R.id.cb_select);
            MyProgressBar2 myProgressBar = (MyProgressBar2) holder.findView(R.id.myProgressBar);
            // Percentage of currentPort over endPort, e.g. 3 of 4 gives 75. An endPort of 0 or
            // less gives 0, so the division never runs with a zero divisor.
            myProgressBar.setProgress(item.getEndPort() > 0 ? (((float) item.getCurrentPort() / (float) item.getEndPort()) * 100) : 0);
            // The box is enabled only for state 0 or 3, and then only if the task needs no image
            // or already has one. For example, state 3 with IsUploadImage true and IsExistsImage
            // false stays disabled.
            if ((item.getState() == 0 && (!item.IsUploadImage || item.IsExistsImage)) || (item.getState() == 3 && (!item.IsUploadImage || item.IsExistsImage))) {
                cb_select.setEnabled(true);
            } else {
                cb_select.setEnabled(false);
            }
            // Rows are recycled, so both branches set the checked state explicitly. A selected id
            // whose row is disabled still shows unchecked.
            if (taskIds.contains(item.getId()) && cb_select.isEnabled()) {
                cb_select.setChecked(true);
            } else {
                cb_select.setChecked(false);
            }
            // A task that still needs an image only shows a toast. Otherwise the click flips
            // membership in taskIds and netMap together, redraws the list and updates the submit
            // button.
            cb_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.IsUploadImage && !item.IsExistsImage){
                        ToastUtil.show("此任务需要先上传图片！");
                    }else {
                        if (taskIds.contains(item.getId())) {
                            cb_select.setChecked(false);
                            taskIds.remove(item.getId());
                            if (netMap.containsKey("" + item.getId())) {
                                netMap.remove("" + item.getId());
                            }
                        } else {
                            cb_select.setChecked(true);
                            taskIds.add(item.getId());
                            netMap.put("" + item.getId(), item);
                        }
                        reAdapter.notifyDataSetChanged();
                        setSubmitStyle();
                    }
                }
            });
            // Tapping the row body does nothing except warn when a required image is missing.
            ll_itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.IsUploadImage && !item.IsExistsImage){
                        ToastUtil.show("此任务需要先上传图片！");
                    }
                }
            });
            iv_publishTaskRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows that already have comments open the show screen; others open the record
                    // screen. Request code 1000 lets onActivityResult reload when that screen
                    // returns RESULT_OK.
                    Intent intent = null;
                    intent = new Intent(context, PublishRecordActivity.class);
                    if (item.getCommentCount() > 0) {
                        intent = new Intent(context, PublishRecordShowActivity.class);
                    } else {
                        intent = new Intent(context, PublishRecordActivity.class);
                    }
                    intent.putExtra("taskId", item.getId() + "");
                    intent.putExtra("currentYMD", currentYMD);
                    intent.putExtra("taskType", taskType + "");
                    intent.putExtra("item", item);
                    intent.putExtra("targetUserId", App.getInstance().getLoginInfo().Id);
                    intent.putExtra("targetTenantId", App.getInstance().getLoginInfo().TenantId);
                    jumpToActivityForResult(intent, 1000);
                }
            });
            // Opens the calendar screen without waiting for a result, so returning from it does
            // not reload the list.
            iv_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), CalendarMissionActivity.class);
                    intent.putExtra("taskId", item.getId() + "");
                    intent.putExtra("taskType", taskType + "");
                    intent.putExtra("taskName", item.Name);
                    jumpToActivity(intent);
                }
            });
            // Runs on every bind, so the button follows the selection even after a full redraw.
            setSubmitStyle();
        }
    }

    private void initView(View view) {
    	myOnClickListener = new MyOnClickListener();
        emptyView = (EmptyView) findViewById(view, R.id.emptyView);
        v_line = findViewById(view, R.id.v_line);
        tv_submit = (TextView) findViewById(view, R.id.tv_submit);
        tv_submit.setOnClickListener(myOnClickListener);
        refreshLayout = (RefreshListContainer) findViewById(view, R.id.refreshLayout);
        // The ListView is owned by the refresh container, and both the adapter and the
        // pull-to-refresh act on it.
        recycle = refreshLayout.getRefreshableView();
        // Only pulling down from the top triggers a reload; there is no load-more at the bottom.
        refreshLayout.setMode(RefreshMode.TOP);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        rg_taskType_ext = (RadioButton) findViewById(view, R.id.rg_taskType_ext);
        rg_taskType = (RadioGroup) findViewById(view, R.id.rg_taskType);
        // Switching tabs sets taskType and drops the selection before reloading, so ids from one
        // type are never submitted under the other.
        rg_taskType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rg_taskType_post){
                    taskType = 0;
                }else if (checkedId == R.id.rg_taskType_ext){
                    taskType = 1;
                }
                taskIds.clear();
                netMap.clear();
                refreshLayout.startRefresh(true);
            }
        });
        // Mirrors a taskType of 1 read from the arguments in the tab selection, so the checked tab
        // matches the type being loaded.
        if (taskType == 1){
            rg_taskType_ext.setChecked(true);
        }
        // Initial load; the refresh listener above must already be registered for this to reach
        // loadData.
        refreshLayout.startRefresh(true);
    }
    
    /**
     * Requests the tasks for currentYMD and the current taskType on behalf of the logged-in user
     * and tenant. Results and errors are handled in the callbacks below.
     */
    private void loadData(){
        RequestParams requestParams = new RequestParams(App.sessionParams);
        requestParams.putInt("taskType",taskType);
        requestParams.put("day", currentYMD);
        requestParams.put("targetTenantId",App.getInstance().getLoginInfo().TenantId);
        requestParams.put("targetUserId",App.getInstance().getLoginInfo().Id);
        HttpUtil.request(getContext(), "Honor/GetUserTasksInDay", requestParams, new ListResponseHandler<MyMissionItemBean>(MyMissionItemBean.class) {
            @Override
            protected void handFinish() {
                // Runs after either outcome and stops the refresh indicator.
                refreshLayout.refreshComplete();
            }

            @Override
            protected void handStart() {
            }

            @Override
            public void onError(ErrorInfo errorInfo, String error) {
                super.onError(errorInfo, error);
                // Retryable errors get a retry action that hides the placeholder and calls
                // loadData again. A SERVER_ERROR shows the server's message, and all other errors
                // show the generic server error view.
                if (errorInfo.isRetryable()){
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            emptyView.setVisibility(View.GONE);
                            loadData();
                        }
                    });
                }else {
                    if (errorInfo.getErrorType() == ErrorType.SERVER_ERROR){
                        emptyView.showError(0, errorInfo.getMessage());
                    }else {
                        emptyView.showServerError();
                    }
                }
                emptyView.setVisibility(View.VISIBLE);
                // After a failure the selection and list are cleared and redrawn, so no stale rows
                // or ticked ids remain behind the error view.
                if (taskIds != null){
                    taskIds.clear();
                }
                if (netMap != null){
                    netMap.clear();
                }
                if (myMissionItemBeanList != null){
                    myMissionItemBeanList.clear();
                }
                if (reAdapter != null){
                    reAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSuccess(List<MyMissionItemBean> result) {
                DebugLog.print("DEV", "result=" + JsonUtils.toJson(result));
                // Every fresh result starts with nothing selected, even if the same tasks come
                // back.
                taskIds.clear();
                netMap.clear();
                if (myMissionItemBeanList == null){
                    // The cast requires the handler to deliver an ArrayList. This list becomes the
                    // adapter's backing data.
                    myMissionItemBeanList = (ArrayList<MyMissionItemBean>)result;
                }else {
                    myMissionItemBeanList.clear();
                    myMissionItemBeanList.addAll(result);
                }
                // An empty result shows the empty placeholder, while the adapter is still bound or
                // notified below.
                if (result == null || result.size() <= 0) {
                    emptyView.showEmptyResult();
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                initAdapter(myMissionItemBeanList);
            }
        });
    }

    /**
     * With nothing selected, the button is gray, unclickable and hidden. With at least one
     * selection, it is blue, clickable and shown.
     */
    private void setSubmitStyle(){
        if (taskIds == null || taskIds.size() <= 0 || netMap.isEmpty() || netMap.size() <= 0){
            tv_submit.setClickable(false);
            tv_submit.setBackgroundResource(R.drawable.mission_btn_corner_gray);
            tv_submit.setVisibility(View.GONE);
        }else {
            tv_submit.setClickable(true);
            tv_submit.setBackgroundResource(R.drawable.mission_btn_corner_blue);
            tv_submit.setVisibility(View.VISIBLE);
        }
    }

    class MyOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_submit) {
                submitMission();
            }
        }
    }
    private void submitMission(){
        // The same emptiness test as setSubmitStyle, so the method is a no-op when nothing is
        // selected.
        if (taskIds == null || taskIds.size() <= 0 || netMap.isEmpty() || netMap.size() <= 0){
            return;
        }
        List<RequestSubmitMissionBean> requestSubmitMissionBeanList = new ArrayList<>();
        // Each selected id is resolved through netMap and sent with the current taskType and day.
        // For example, ids {5, 9} give two request beans.
        for (int i : taskIds) {
            MyMissionItemBean itemBean = netMap.get("" + i);
            RequestSubmitMissionBean requestSubmitMissionBean = new RequestSubmitMissionBean(itemBean.getId(), taskType, currentYMD);
            requestSubmitMissionBeanList.add(requestSubmitMissionBean);
        }
        RequestParams requestParams = new RequestParams(App.sessionParams);
        // The whole selection goes in one request as a JSON array under "tasks".
        requestParams.put("tasks",JsonUtils.toJson(requestSubmitMissionBeanList));
        HttpUtil.request(getContext(), "Honor/SubmitMyTask", requestParams, new HttpResultHandler() {
            @Override
            public void onSuccess(String result) {
                LogManager.warn("result=" + result);
                // Reloading on success also clears the selection through onSuccess of loadData.
                refreshLayout.startRefresh(true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only returns from the record screens, which were started with request code 1000, and
        // only with RESULT_OK trigger a reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000){
            refreshLayout.startRefresh(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MissionMedalMainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mytask_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The day is fixed when the view is created and does not advance while the fragment stays
        // open.
        currentYMD = TimeManager.getCurrentDate();
        Bundle bundle = this.getArguments();
        if (bundle != null){
            // The argument arrives as a string. A missing value falls back to "0", and a
            // non-numeric value throws NumberFormatException.
            taskType = Integer.parseInt(bundle.getString("taskType","0"));
            LogManager.warn("接收taskType=" + taskType);
        }
        // Runs after taskType is set, because initView reads it to pick the tab and starts the
        // first load with it.
        initView(view);
    }
}
