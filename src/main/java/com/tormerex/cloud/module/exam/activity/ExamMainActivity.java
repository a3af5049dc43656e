/*
 * Paged exam list filtered by relation extras, with swipe-left delete after a confirmation dialog,
 * a permission check that enables the organise-exam button, and a search entry in the header. On
 * creation it immediately launches ExamMainV2Activity, forwarding its extras, and then destroys
 * itself. A broadcast with action "ExamMainActivity" and onNewIntent both reload the list.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.exam.ExamManListBean;
import com.tormerex.cloud.module.exam.view.ExamListAdapter;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.Map;

/**
 * 考试
 */
public class ExamMainActivity extends RefreshListActivity implements SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator {

    private View headLayout;
    private TextView setButton;
    private TextView practiceButton;

    /**
     * Stays -1 when the launching intent has no "relationType" extra; it drives the request
     * parameters and whether the header bar is shown.
     */
    private int relationType;
    private String relationId;
    private String papersId;

    /**
     * ExamListAdapter subclass that supports both pull-to-refresh and load-more
     * (RefreshMode.BOTH).
     */
    protected ListPage<ExamManListBean> createListProxy(){
        return new ExamListAdapter(this) {
            protected RefreshListConfig createConfig() {
                RefreshListConfig config = new RefreshListConfig(RefreshMode.BOTH, null, ExamManListBean.class, R.layout.exam_activity_exam_main, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
                return config;
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createConfig();
            }

            @Override
            protected PageRequest2<ExamManListBean> initRefreshRequest() {
                return new ListRequest<ExamManListBean>(this, "mExam/GetExaminationList", ExamManListBean.class) {
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        params.put("relationType", String.valueOf(relationType));
                        if (relationType != -1) {
                            params.put("relationId", relationId);
                            params.put("PapersId", papersId);
                            if (relationType == 1) {
                                params.put("apprenticeId", getIntent().getStringExtra("apprenticeId"));
                            }
                        }
                    }
                };
            }
        };
    }

    // 创建菜单时回调
    @Override
    public void create(SwipeMenu menu) {
        // Only rows whose view type is 1 get a menu. The single item has id 1, which
        // onMenuItemClick matches, and its width is 75 times the screen density, i.e. 75 dp.
        if(menu.getViewType() == 1){
            // 添加删除菜单
            SwipeMenuItem deleteItem = new SwipeMenuItem(this);
            deleteItem.setId(1);
            deleteItem.setBackground(new ColorDrawable(Color.parseColor("#f96268")));
            deleteItem.setWidth((int) (App.getInstance().getScreenDensity() * 75));
            deleteItem.setTitle("删除");
            deleteItem.setTitleSize(15);
            deleteItem.setTitleColor(0xffffffff);
            menu.addMenuItem(deleteItem);
        }
    }

    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
        switch(menu.getMenuItem(index).getId()){

            case 1:

                // The item is read by position when the menu is clicked, before the dialog opens.
                final ExamManListBean item = ((ExamManListBean) adapter.getItem(position));
                DialogBuilderFactory.createBuilder(mContext).setMessage("您确定要删除考试记录吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Deletion starts only from the confirm button; cancelling just
                                // dismisses the dialog.
                                deleteExam(item);
                            }
                        }).setNegativeButton("取消",null).create().show();

                break;
        }
        listView.smoothCloseMenu();
        return true;
    }

    /**
     * Sends the session parameters plus ExamId, showing the progress dialog from start to finish.
     * On success the server's reply text is shown as a toast, and the same bean object is removed
     * from the list before the adapter is notified.
     */
    private void deleteExam(final ExamManListBean item){

        RequestParams params = new RequestParams(App.sessionParams);
        params.put("ExamId", item.Id);

        HttpUtil.request(mContext, "mExam/DeleteExaminationNew", params, new HttpResultHandler(){

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                ToastUtil.show(result);
                getList().remove(item);
                notifyDataSetChanged();
            }

        });

    }

    private void checkPermission2(){

        RequestParams params = new RequestParams(App.sessionParams);

        HttpUtil.request(mContext, "mExam/PermissionValidation", params, new HttpResultHandler(false, false){
            @Override
            public void onSuccess(String result) {
                // Only the reply "1" raises the alpha to 1.0; any other reply leaves the button as
                // it was.
                if(TextUtils.equals(result, "1")){
                    setButton.setAlpha(1.0f);
                }
            }
        });

    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        return createListProxy();
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE;
    }

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();

        relationType = getIntent().getIntExtra("relationType", -1);
        relationId = getIntent().getStringExtra("relationId");
        papersId = getIntent().getStringExtra("papersId");

        getHeadBar().applyCustomTheme(CustomTheme.BLUE);
        getHeadBar().setTitleText("考试");

        headLayout = findViewById(R.id.headLayout);
        setButton = (TextView) findViewById(R.id.tv_set);

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's alpha is the permission flag. The exact comparison holds because
                // checkPermission2 sets the same literal 1.0f.
                if(setButton.getAlpha() == 1.f){
                    jumpToActivity(ExamSetChooseActivity.class);
                }else{
                    ToastUtil.show("抱歉，你没有组织考试的权限");
                }
            }
        });

        // A positive relationType hides the header and skips both the permission check and the
        // search button; 0 and -1 get both.
        if(relationType > 0){
            headLayout.setVisibility(View.GONE);
        }else{
            checkPermission2();
            getHeadBar().setRightVisible(true);
            getHeadBar().setRightIconWithColor(R.drawable.icon_headbar_search, Color.WHITE);
            getHeadBar().setRightListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ExamSearchActivity.class);
                    intent.putExtra("relationType", relationType);
                    intent.putExtra("relationId", relationId);
                    // The search screen receives the papers id under the key "PapersId", while
                    // this screen reads it as "papersId".
                    intent.putExtra("PapersId", papersId);
                    jumpToActivity(intent);
                }
            });
        }

        practiceButton = (TextView) findViewById(R.id.tv_practice);
        practiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity(ExamPracticeChooseActivity.class);
            }
        });

        listView.setMenuCreator(this);
        // Rows swipe left to reveal the delete menu built in create.
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        listView.setOnMenuItemClickListener(this);

        listView.setCloseInterpolator(new BounceInterpolator());
        listView.setItemsCanFocus(true); // 使Item上的控件都获得焦点

        ((RefreshListContainer)refreshLayout).setInterceptHorizontal(true);
    }

    /**
     * Any broadcast with action "ExamMainActivity" reloads the list from the first page.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startRefreshing();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the receiver is registered; onDestroy later unregisters the same receiver.
        openExamMainV2();
        registerReceiver(refreshReceiver, new IntentFilter("ExamMainActivity"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        startRefreshing();
    }

    // 跳转到新版的考试页
    private void openExamMainV2(){
        // Forwards relationType (defaulting to -1), relationId, papersId and apprenticeId.
        Intent intent = new Intent(mContext, ExamMainV2Activity.class);
        intent.putExtra("relationType", getIntent().getIntExtra("relationType", -1));
        intent.putExtra("relationId", getIntent().getStringExtra("relationId"));
        intent.putExtra("papersId", getIntent().getStringExtra("papersId"));
        intent.putExtra("apprenticeId", getIntent().getStringExtra("apprenticeId"));
        // 以下内容为从培训详情跳转进来的 页面跳转及参数
        String fromActivity = getIntent().getStringExtra("fromActivity");
        String queryType = "";
        // When coming from TrainingTaskInfoActivity, that origin is passed on with an empty
        // QueryType. Any other origin is replaced by "ExamMainActivity" with QueryType "1".
        if(!TextUtils.isEmpty(fromActivity) && "TrainingTaskInfoActivity".equals(fromActivity)){
            intent.putExtra("fromActivity", fromActivity);
        }else{
            intent.putExtra("fromActivity", "ExamMainActivity");
            queryType = "1";
        }
        intent.putExtra("QueryType", queryType);
        jumpToActivity(intent);
        // Closes this screen right after launching the new one, so the user never returns to it.
        destroyCurrentActivity();
    }

}
