/*
 * Shows the exam-management screen: a refreshable list of exams from "mExam/GetExaminationList"
 * with QueryType "3", a search button, and three entries. The entries lead to the marking record
 * and to the two ways of organizing an exam. onCreate reads the "IsCanCreate" extra, then sets up
 * the head bar, builds the list and binds the entries, in that order. The list adapter supplies
 * the layout: setupRefreshView installs it as the content view, so view lookups must come after
 * it. The two organizing entries open only when canCreate is true; otherwise they show a
 * no-permission toast.
 */
package com.tormerex.cloud.module.exam.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.exam.ExamManListBean;
import com.tormerex.cloud.module.exam.activity.ExamLibraryListActivity;
import com.tormerex.cloud.module.exam.activity.ExamPaperListActivity;
import com.tormerex.cloud.module.exam.activity.ExamSearchActivity;
import com.tormerex.cloud.module.exam.view.ExamListAdapter2;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.toast.ToastUtil;

/** 考试管理 */
public class ExamManagerActivity extends BaseActivity {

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
        
        setupHeadBar();
        setupRefreshView();
        // bindViews must stay after setupRefreshView: before setContentView there are no views to
        // find, findViewById returns null and the listener calls would throw.
        bindViews();
    }
    /** 设置标题栏 */
    private void setupHeadBar() {
        getHeadBar().setTitleText("考试管理");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightIcon(R.drawable.icon_headbar_search);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ExamSearchActivity.class);
                // The search screen gets the same QueryType "3" as the list request, plus a
                // fromActivity tag naming this screen.
                intent.putExtra("QueryType", "3");
                intent.putExtra("fromActivity", "ExamManagerActivity");
                jumpToActivity(intent);
            }
        });
    }
    
    /** 设置下拉刷新视图 */
    private void setupRefreshView() {
        // The adapter overrides its config, request and request callbacks in place. Its second
        // argument is the source tag "ExamManagerActivity".
        ExamListAdapter2 adapter = new ExamListAdapter2(this, "ExamManagerActivity") {

            protected RefreshListConfig createRefreshConfig() {
                // RefreshMode.BOTH, no second argument, rows parsed as ExamManListBean, this
                // screen's layout, the refresh container and view stub ids, and the empty-state
                // layout.
                RefreshListConfig config = new RefreshListConfig(RefreshMode.BOTH, null, ExamManListBean.class, R.layout.exam_activity_exam_manager, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
                return config;
            };

            @Override
            protected RefreshConfig initRefreshConfig() {
                // initRefreshConfig only delegates, so createRefreshConfig is the single place to
                // change the list setup.
                return createRefreshConfig();
            }
            
            @Override
            protected PageRequest2<ExamManListBean> initRefreshRequest() {
                return new ListRequest<ExamManListBean>(this, "mExam/GetExaminationList", ExamManListBean.class) {
                    @Override
                    protected void initRequestParams(java.util.Map<String, String> params) {
                        // super fills the base parameters first. QueryType "3" is then added,
                        // replacing any value super put under that key.
                        super.initRequestParams(params);
                        params.put("QueryType", "3");
                    };
                };
            }
            
            @Override
            protected void onRequestFinish(ErrorInfo error, int requestType) {
                super.onRequestFinish(error, requestType);
                // The base handling runs first, then the dialog opened in onRequestStart is
                // closed, so the dialog covers every list load.
                closeMyDialog();
            }
            
            @Override
            protected void onRequestStart() {
                super.onRequestStart();
                showMyDialog();
            }
        };
        // The adapter's layout id becomes the content view. The adapter then attaches to it
        // through getContentView(), which is why this call must come first.
        setContentView(adapter.getLayoutId());
        adapter.onCreateView(getContentView());
        // The empty view gets a handler built with true and a click listener that does nothing, so
        // tapping the empty state triggers no action.
        adapter.setEmptyViewController(new EmptyView.EmptyViewStateHandler(true, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        }));
        // The first load starts only after the adapter is bound to its views.
        adapter.startRefreshing();
    }
    
    /**
     * One listener serves the three entries and tells them apart by view id. Any other id falls to
     * default and does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.ll_readExamRecord:
                Intent intent = new Intent(mContext, ExamRecordActivity.class);
                intent.putExtra("title", "阅卷记录");
                // Opens the record screen in marking-record mode: QueryType "4", its own title and
                // a separate fromActivity tag.
                intent.putExtra("QueryType", "4");
                intent.putExtra("fromActivity", "ExamManagerActivity_readExamRecord");
                jumpToActivity(intent);
                break;
            case R.id.tv_libModel:
                // The check runs on every tap, against the flag read once in onCreate.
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
        LinearLayout readExamRecordView = (LinearLayout) findViewById(R.id.ll_readExamRecord);
        readExamRecordView.setOnClickListener(clickListener);
        libModelView = (TextView) findViewById(R.id.tv_libModel);
        examModelView = (TextView) findViewById(R.id.tv_examModel);
        libModelView.setOnClickListener(clickListener);
        examModelView.setOnClickListener(clickListener);
       
    }
}
