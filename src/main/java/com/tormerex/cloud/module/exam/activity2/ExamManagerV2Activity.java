/*
 * Shows the same exam-management screen as ExamManagerActivity, but the RefreshListActivity base
 * class hosts the list. The base class gets the list through createRefreshProxy. That returns the
 * ExamListAdapter2 built in createRefreshHelper, which loads "mExam/GetExaminationList" with
 * QueryType "3" and shows the progress dialog around each request. onCreate reads the
 * "IsCanCreate" flag, sets up the search button, binds the three entries and then starts loading.
 * The two organizing entries open only when canCreate is true.
 */
package com.tormerex.cloud.module.exam.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.bean.exam.ExamManListBean;
import com.tormerex.cloud.module.exam.activity.ExamLibraryListActivity;
import com.tormerex.cloud.module.exam.activity.ExamPaperListActivity;
import com.tormerex.cloud.module.exam.activity.ExamSearchActivity;
import com.tormerex.cloud.module.exam.view.ExamListAdapter2;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.toast.ToastUtil;

/** 考试管理 */
public class ExamManagerV2Activity extends RefreshListActivity {

    /** 题库模式 */
    TextView libModelView;
    /** 试卷模式 */
    TextView examModelView;
    /** true:可以组织考试,false:没有这个权限 */
    private boolean canCreate = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves canCreate false, so organizing is refused by default.
        canCreate = getIntent().getBooleanExtra("IsCanCreate", false);
        
        getHeadBar().setTitleText("考试管理");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightIcon(R.drawable.icon_headbar_search);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ExamSearchActivity.class);
                intent.putExtra("QueryType", "3");
                // The search screen gets the same fromActivity tag that ExamManagerActivity sends,
                // so the tag alone does not tell the two screens apart.
                intent.putExtra("fromActivity", "ExamManagerActivity");
                jumpToActivity(intent);
            }
        });
        // bindViews looks its views up in getContentView(), so it runs after super.onCreate.
        // Loading starts only once the entries are bound.
        bindViews();
        startRefreshing();
    }
    
    /**
     * Routes taps by view id. The marking-record entry opens ExamRecordActivity with QueryType
     * "4", and both organizing entries require canCreate.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.ll_readExamRecord:
                Intent intent = new Intent(mContext, ExamRecordActivity.class);
                intent.putExtra("title", "阅卷记录");
                intent.putExtra("QueryType", "4");
                intent.putExtra("fromActivity", "ExamManagerActivity_readExamRecord");
                jumpToActivity(intent);
                break;
            case R.id.tv_libModel:
                if (canCreate) {
                    jumpToActivity(ExamLibraryListActivity.class);
                } else {
                    ToastUtil.show("抱歉,您没有组织考试的权限");
                }
                break;
            case R.id.tv_examModel:
                if (canCreate) {
                    jumpToActivity(ExamPaperListActivity.class);
                } else {
                    ToastUtil.show("抱歉,您没有组织考试的权限");
                }
                break;
            default:
                break;
            }
        }
    };
    
    /** 初始化控件 */
    private void bindViews() {
        // Lookups go through the content view returned by the base class, not through the
        // activity's own findViewById.
        View contentView = getContentView();
        LinearLayout readExamRecordView = (LinearLayout) contentView.findViewById(R.id.ll_readExamRecord);
        readExamRecordView.setOnClickListener(clickListener);
        libModelView = (TextView) contentView.findViewById(R.id.tv_libModel);
        examModelView = (TextView) contentView.findViewById(R.id.tv_examModel);
        libModelView.setOnClickListener(clickListener);
        examModelView.setOnClickListener(clickListener);
       
    }

    /**
     * Builds the list page that the base class drives. The adapter gets the same
     * "ExamManagerActivity" tag as on the other management screen.
     */
    protected ListPage<ExamManListBean> createRefreshHelper() {
        return new ExamListAdapter2(this, "ExamManagerActivity") {

            protected RefreshListConfig createRefreshConfig() {
                // Unlike ExamManagerActivity, the mode here is RefreshMode.NONE and the layout is
                // the v2 one. The container, stub and empty-layout ids are the same.
                RefreshListConfig config = new RefreshListConfig(RefreshMode.NONE, null, ExamManListBean.class, R.layout.exam_activity_exam_manager_v2, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
                return config;
            };

            @Override
            protected RefreshConfig initRefreshConfig() {
                // Only delegates, so createRefreshConfig is the single place to change the list
                // setup.
                return createRefreshConfig();
            }
            
            @Override
            protected PageRequest2<ExamManListBean> initRefreshRequest() {
                return new ListRequest<ExamManListBean>(this, "mExam/GetExaminationList", ExamManListBean.class) {
                    @Override
                    protected void initRequestParams(java.util.Map<String, String> params) {
                        super.initRequestParams(params);
                        // This runs after super fills the base parameters, so any QueryType from
                        // super is replaced by "3".
                        params.put("QueryType", "3");
                    };
                };
            }
            
            @Override
            protected void onRequestFinish(ErrorInfo error, int requestType) {
                super.onRequestFinish(error, requestType);
                // Runs after the base finish handling and closes the dialog that onRequestStart
                // opened.
                closeMyDialog();
            }
            
            @Override
            protected void onRequestStart() {
                super.onRequestStart();
                showMyDialog();
            }
        };
    }
    @Override
    protected RefreshProxy createRefreshProxy() {
        // The same adapter object serves as the ListPage built here and as the RefreshProxy the
        // base class uses.
        return createRefreshHelper();
    }
}
