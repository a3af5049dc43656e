/*
 * Shows the wrong-answer analysis for one exam question. onCreate reads the exam id, paper
 * question id and question type from the launching Intent, sets the header title and binds the
 * views, then loadDetail posts those ids to mExam/GetDetailResultByExamQuestion. When the JSON
 * callback delivers an ExaminationWrongDetailBean, showDetail writes the stem and score, headed by
 * a type icon, into the title view. It also copies the bean's answer users into the shared
 * answerUsers list, which refreshAnswerList hands to the list adapter. Each answer row shows the
 * user's score and answer, and nests a second adapter listing that answer's comments, whose times
 * pass through formatTime.
 */
package com.tormerex.cloud.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.a.CommonAdapter;
import com.tormerex.cloud.a.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.AnswerUser;
import com.tormerex.cloud.bean.ExaminationWrongDetailBean;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.k.JsonCallback;
import com.tormerex.cloud.r.DateUtils;
import com.tormerex.cloud.r.HttpHelper;
import com.tormerex.cloud.view.CenterImageSpan;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 试题错题解析
 */
public class ExaminationSubjectWrongDetailActivity extends BaseActivity {
    /**
     * These three fields are set from Intent extras in onCreate and sent unchanged as request
     * parameters; questionType becomes -1 when its extra is absent.
     */
    private String examinationId;
    private String papersQuestionId;
    private int questionType;

    private ScrollListView listView;
    private WrongDetailAdapter adapter;
    private TextView titleView;

    /**
     * The adapter holds this same list object, so it is cleared and refilled in place; assigning a
     * new list here would leave the adapter showing the old one.
     */
    private List<AnswerUser> answerUsers = new ArrayList<>();

    private ExaminationWrongDetailBean detailBean;

    public ExaminationSubjectWrongDetailActivity() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    private void initTitle() {
        getHeadBar().setTitleText("错题解析");
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ScrollListView) findViewById(R.id.listview);
    }

    /**
     * The adapter is created on the first successful load, so the list has no adapter until data
     * arrives; later calls only notify it, since it already reads answerUsers.
     */
    private void refreshAnswerList() {
        if (adapter == null) {
            adapter = new WrongDetailAdapter(this, answerUsers, R.layout.exam_item_subject_wrong_detail);
            listView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The post is asynchronous; results reach the callback's onSuccess, which runs after onCreate
     * has bound titleView and listView.
     */
    private void loadDetail() {
        RequestParams params = new RequestParams(AppContext.baseUrl);
        params.put("ExaminationId", examinationId);
        params.put("PapersQuestionId", papersQuestionId);
        params.put("questionType", questionType);

        HttpHelper.post(this, "mExam/GetDetailResultByExamQuestion", params, new JsonCallback(ExaminationWrongDetailBean.class) {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            // A null bean is ignored, leaving the screen as it was; a null AnswerUsers keeps the
            // previous answers but still redraws the title.
            public void showDetail(ExaminationWrongDetailBean bean) {
                if (bean != null) {
                    detailBean = bean;
                    if (bean.AnswerUsers != null) {
                        answerUsers.clear();
                        answerUsers.addAll(bean.AnswerUsers);
                    }
                    // Index 0 holds a dash that the icon span covers over the range 0 to 1. For
                    // example, stem "Q" with score 5 builds "-   Q  (5分)", with the icon drawn in
                    // place of the dash.
                    SpannableStringBuilder titleStr = new SpannableStringBuilder("-   " + bean.Stem + "  (" + bean.Score + "分)");
                    //类型1单选，2多选，其余问答
                    if (bean.PapersQuestionType == 2) {
                        titleStr.setSpan(new CenterImageSpan(ExaminationSubjectWrongDetailActivity.this.mContext, R.drawable.exam_ic_examination_multiple_choice, true),0, 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        titleView.setText(titleStr);
                    }else if (bean.PapersQuestionType == 1) {
                        titleStr.setSpan(new CenterImageSpan(ExaminationSubjectWrongDetailActivity.this.mContext, R.drawable.exam_ic_examination_single_choice, true),0, 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        titleView.setText(titleStr);
                    }else {
                        titleStr.setSpan(new CenterImageSpan(ExaminationSubjectWrongDetailActivity.this.mContext, R.drawable.exam_icon_subjectquestion, true),0, 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        titleView.setText(titleStr);
                    }
                    refreshAnswerList();
                }
            }

            @Override
            public void onSuccess(Object bean) {
                // The callback was built with ExaminationWrongDetailBean.class, which is what
                // makes this cast match.
                showDetail((ExaminationWrongDetailBean) bean);
            }

            @Override
            protected void handFinish() {

            }

            @Override
            protected void handStart() {

            }
        });
    }

    /**
     * An inner class, so its rows can use the activity's mContext and formatTime.
     */
    class WrongDetailAdapter extends CommonAdapter {

        public WrongDetailAdapter(Context context, List<AnswerUser> datas, int layoutId) {
            super(context, datas, layoutId);
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public void bindData(ViewHolder vh, Object item, int position) {
            fillItem(vh, (AnswerUser) item, position);
        }

        public void fillItem(ViewHolder vh, AnswerUser item, int position) {
            TextView tv_name = vh.getView(R.id.tv_name);
            TextView tv_Content = vh.getView(R.id.tv_content);
            ScrollListView lv_Comment = vh.getView(R.id.itemScrollView);

            // The row header reads as UserName + "得" + Score + "分,  答案为:", followed by the answer
            // view.
            tv_name.setText(item.UserName + "得" + item.Score + "分,  答案为:");

            // Rows are reused, so both branches set visibility; an empty or null answer hides the
            // content view.
            if (TextUtils.isEmpty(item.Answer)) {
                tv_Content.setVisibility(View.GONE);
            }else {
                tv_Content.setVisibility(View.VISIBLE);
                tv_Content.setText(item.Answer);
            }

            // comment
            if (item.QuestionCommentList != null) {
                // A fresh comment adapter is built on each bind, and the null branch clears it so
                // a reused row does not keep the previous user's comments.
                lv_Comment.setAdapter(new CommonAdapter(mContext, item.QuestionCommentList, R.layout.exam_item_mark_comment) {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(Predicate.class);
                        }
                    }

                    @Override
                    public void bindData(ViewHolder vh, Object item, int position) {
                        fillComment(vh, (AnswerUser.QuestionCommnet) item, position);
                    }

                    public void fillComment(ViewHolder vh, AnswerUser.QuestionCommnet item, int position) {
                        UserHeadView iv_Icon = vh.getView(R.id.iv_head);
                        UserNameView tv_Name = vh.getView(R.id.tv_name);
                        TextView tv_Time = vh.getView(R.id.tv_time);
                        TextView tv_Content = vh.getView(R.id.tv_content);
                        LinearLayout deleteView = vh.getView(R.id.delete);
                        deleteView.setVisibility(View.GONE);//屏蔽删除回复功能

                        // Each comment's CreateTime must be non-null, because formatTime calls
                        // contains on it.
                        tv_Time.setText(formatTime(item.CreateTime));
                        tv_Content.setText(item.Content);

                        iv_Icon.setUserInfo(item.UserId, item.UserIco, item.UserName);
                        tv_Name.setUserInfo(item.UserId, item.UserName);
                    }

                });
            } else {
                lv_Comment.setAdapter(null);
            }

        }

    }

    /**
     * Slashes are replaced with dashes so the input parses with the pattern yyyy-MM-dd HH:mm:ss;
     * the result is reformatted as MM-dd HH:mm, dropping the year and seconds.
     */
    public String formatTime(String time) {
        if (time.contains("/")) time = time.replace("/", "-");
        return DateUtils.format(time, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity_examination_subject_wrong_detail);
        Intent intent = getIntent();
        examinationId = intent.getStringExtra("ExaminationId");
        papersQuestionId = intent.getStringExtra("PapersQuestionId");
        // The ids must be read before loadDetail, because the request sends them.
        questionType = intent.getIntExtra("questionType",-1);
        initTitle();
        // bindViews has to run before loadDetail, because the callback writes to titleView and
        // listView.
        bindViews();
        loadDetail();
    }
}
