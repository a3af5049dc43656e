/*
 * Lists exam records, and marking records too, with the query mode, title and source tag taken
 * from the intent. RefreshListActivity hosts the list: createRefreshProxy returns an
 * ExamListAdapter2 that loads "mExam/GetExaminationList" with the intent's QueryType. initViews
 * themes the head bar, adds search and sets up the swipe list. Swiping a row of view type 1 shows
 * a delete item. Confirming the dialog posts "mExam/DeleteExaminationNew", and the row is removed
 * only after the server reports success.
 */
package com.tormerex.cloud.module.exam.activity2;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.exam.ExamManListBean;
import com.tormerex.cloud.module.exam.activity.ExamSearchActivity;
import com.tormerex.cloud.module.exam.view.ExamListAdapter2;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

/**
 * 考试记录列表，阅卷记录也使用此页面
 */
public class ExamRecordActivity extends RefreshListActivity {

    /**
     * onCreate replaces these defaults. queryType and title become null when their extras are
     * missing.
     */
    String queryType = "2";
    String title = "考试记录";
    String fromActivity = "ExamRecordActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// 未传 fromActivity 时使用默认值
    	fromActivity = getIntent().getStringExtra("fromActivity");
    	if(TextUtils.isEmpty(fromActivity)){
    		fromActivity = "ExamRecordActivity";
    	}
        // All extras are read before super.onCreate, so the fields already hold intent values
        // during any setup the base class runs in that call, such as createRefreshHelper reading
        // fromActivity.
        queryType = getIntent().getStringExtra("QueryType");
        title = getIntent().getStringExtra("title");
    	
        super.onCreate(savedInstanceState);
        // The first load starts right after the base setup, and the view with id headLayout is
        // then hidden.
        startRefreshing();
		findViewById(R.id.headLayout).setVisibility(View.GONE);
    }
    
	@Override
	public CustomTheme initCustomTheme() {
		// The blue theme chosen here matches the one applied to the head bar in initViews.
		return CustomTheme.BLUE;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		getHeadBar().applyCustomTheme(CustomTheme.BLUE);
		// A missing or empty "title" extra falls back to the exam-record title.
		getHeadBar().setTitleText(TextUtils.isEmpty(title) ? "考试记录" : title);
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightIcon(R.drawable.icon_headbar_search);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ExamSearchActivity.class);
                // Search keeps this screen's QueryType, so marking-record mode searches with "4".
                // The tag sent is always "ExamRecordActivity", not the fromActivity field.
                intent.putExtra("QueryType", queryType);
                intent.putExtra("fromActivity", "ExamRecordActivity");
                jumpToActivity(intent);
            }
        });
		// MenuCreator builds each row's menu and MenuItemClickListener handles taps on it. Closing
		// uses a bounce animation.
		listView.setMenuCreator(new MenuCreator());
		listView.setSwipeDirection(1);
		listView.setOnMenuItemClickListener(new MenuItemClickListener());
		listView.setCloseInterpolator(new BounceInterpolator());
		// Rows keep focusable children. The cast below requires refreshLayout to be a
		// RefreshListContainer; otherwise it throws ClassCastException.
		listView.setItemsCanFocus(true);
		((RefreshListContainer) refreshLayout).setInterceptHorizontal(true);
	}

    protected ListPage<ExamManListBean> createRefreshHelper() {
        // Logs the resolved tag, either the one from the intent or the default.
        LogManager.warn("fromActivity="+fromActivity);
        // The adapter receives the resolved fromActivity, not the field's initial value.
        return new ExamListAdapter2(this, fromActivity) {

            protected RefreshListConfig createRefreshConfig() {
                // RefreshMode.BOTH with the exam_activity_exam_main_v2 layout; the container, stub
                // and empty-layout ids match the other screens.
                RefreshListConfig config = new RefreshListConfig(RefreshMode.BOTH, null, ExamManListBean.class, R.layout.exam_activity_exam_main_v2, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
                return config;
            };

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createRefreshConfig();
            }
            
            @Override
            protected PageRequest2<ExamManListBean> initRefreshRequest() {
                return new ListRequest<ExamManListBean>(this, "mExam/GetExaminationList", ExamManListBean.class) {
                    @Override
                    protected void initRequestParams(java.util.Map<String, String> params) {
                        super.initRequestParams(params);
                        // The value is read from the intent each time parameters are built, not
                        // from the queryType field. Both come from the same extra, and a missing
                        // extra puts null under the key.
                        params.put("QueryType", getIntent().getStringExtra("QueryType"));
                    };
                };
            }
        };
    }
    @Override
    protected RefreshProxy createRefreshProxy() {
        return createRefreshHelper();
    }
    
    // 删除考试记录
    private void deleteExam(final ExamManListBean bean) {
        // App.sessionParams forms the base of the request, and the record's Id is sent as ExamId.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("ExamId", bean.Id);
        HttpUtil.request(mContext, "mExam/DeleteExaminationNew", params, new HttpResultHandler() {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(final String msg) {
                // The list changes only in this success path, and the toast shows the server's
                // message.
                ToastUtil.show(msg);
                // 删除记录
                getList().remove(bean);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds a red "删除" item 75 units wide, scaled by density, with a 15 sp title. At
     * density 3.0 the item is 225 px wide.
     */
    class MenuCreator implements SwipeMenuCreator {

        @Override
        public void create(SwipeMenu menu) {
            // Only rows of view type 1 get the delete item; other rows get an empty menu.
            if (menu.getViewType() == 1) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                // Id 1 is the value MenuItemClickListener checks to recognise delete.
                deleteItem.setId(1);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#f96268")));
                // set item width
                deleteItem.setWidth((int) (75 * App.getInstance().getScreenDensity()));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(15);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        }
    }

    class MenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
            // The tapped index is mapped to its item id, so only the delete item opens the confirm
            // dialog.
            if (menu.getMenuItem(index).getId() == 1) {
                DialogBuilderFactory.createBuilder(mContext).setMessage("您确定要删除考试记录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is fetched by the position captured at the menu tap, at the
                        // moment the user confirms.
                        ExamManListBean bean = (ExamManListBean) adapter.getItem(position);
                        deleteExam(bean);

                    }
                }).setNegativeButton("取消", null).create().show();
            }
            // The menu is closed on every tap, even before the dialog is answered.
            listView.smoothCloseMenu();
            return true;

        }

    }
}
