/*
 * Shows the analysis of one exam question: its stem and score with an icon for the question type,
 * then each answering user's score, answer and attached comments. onCreate reads the examination
 * id, paper question id and question type from the intent, binds the views and requests
 * mExam/GetDetailResultByExamQuestion. A successful response refills answerUsers in place and
 * builds the title. refreshAnswers then either installs AnswerUserAdapter over that list or
 * notifies it. Each answer row builds its own nested adapter for that user's comment list.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.exam.AnswerUser;
import com.tormerex.cloud.bean.exam.ExaminationWrongDetailBean;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.AlignedImageSpan;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;

import java.util.ArrayList;
import java.util.List;

public class ExaminationSubjectWrongDetailActivity extends BaseActivity {

    private TextView titleView;
    private GridView listView;

    private int questionType;
    private String examinationId;
    private String papersQuestionId;
    /**
     * Cleared and refilled in place rather than reassigned, because the adapter is constructed
     * from this same object on the first refresh.
     */
    private List<AnswerUser> answerUsers = new ArrayList<>();

    private ExaminationSubjectWrongDetailActivity.AnswerUserAdapter adapter;
    private ExaminationWrongDetailBean wrongDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity_examination_subject_wrong_detail);
        Intent intent = getIntent();
        examinationId = intent.getStringExtra("ExaminationId");
        papersQuestionId = intent.getStringExtra("PapersQuestionId");
        // -1 is sent to the server when the extra is absent.
        questionType = intent.getIntExtra("questionType", -1);
        setupTitle();
        bindViews();
        loadDetail();
    }

    private void setupTitle() {
        getHeadBar().setTitleText("错题解析");
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (GridView) findViewById(R.id.listview);
    }

    private void refreshAnswers() {
        // The first call creates the adapter and attaches it to the grid. Later calls only notify
        // it that answerUsers has changed.
        if (adapter == null) {
            adapter = new AnswerUserAdapter(ExaminationSubjectWrongDetailActivity.this, answerUsers, R.layout.exam_item_subject_wrong_detail);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    private void loadDetail() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("ExaminationId", examinationId);
        params.put("PapersQuestionId", papersQuestionId);
        params.putInt("questionType", questionType);
        HttpUtil.request(ExaminationSubjectWrongDetailActivity.this, "mExam/GetDetailResultByExamQuestion", params, new ObjectResponseHandler<ExaminationWrongDetailBean>(ExaminationWrongDetailBean.class) {

            @Override
            protected void handStart() {
            }

            @Override
            public void onSuccess(ExaminationWrongDetailBean bean) {
                if (bean != null) {
                    wrongDetail = bean;
                    // A null AnswerUsers leaves the previous entries in place rather than clearing
                    // them.
                    if (wrongDetail.AnswerUsers != null) {
                        answerUsers.clear();
                        answerUsers.addAll(wrongDetail.AnswerUsers);
                    }
                    // The leading "-" is a placeholder: the span set on index 0 to 1 draws the
                    // type icon in its place, and the spaces after it separate the icon from the
                    // stem.
                    SpannableStringBuilder title = new SpannableStringBuilder("-   " + bean.Stem + "  (" + bean.Score + "分)");
                    // PapersQuestionType 2 picks the multiple-choice icon, 1 picks the
                    // single-choice icon, and any other value picks the subjective-question icon.
                    AlignedImageSpan imgSpan = bean.PapersQuestionType == 2 ? new AlignedImageSpan(mContext, R.drawable.exam_ic_examination_multiple_choice, true) :
                            bean.PapersQuestionType == 1 ? new AlignedImageSpan(mContext, R.drawable.exam_ic_examination_single_choice, true) :
                                    new AlignedImageSpan(mContext, R.drawable.exam_icon_subjectquestion, true);
                    title.setSpan(imgSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleView.setText(title);
                    refreshAnswers();
                }
            }

            @Override
            protected void handFinish() {

            }
        });
    }
    /**
     * Slashes become dashes so that a slash-separated timestamp matches the dash pattern. The
     * result keeps only month, day, hour and minute, dropping the year and seconds.
     */
    public String formatCreateTime(String dateString) {
        String oldPattern = "yyyy-MM-dd HH:mm:ss";
        String newPattern = "MM-dd HH:mm";
        if (dateString.contains("/")) {
            dateString = dateString.replace("/", "-");
        }
        String formatDate = DateUtil.convertDateFormat(dateString, oldPattern, newPattern);
        return formatDate;
    }

    class AnswerUserAdapter extends BaseListAdapter {

        public AnswerUserAdapter(Context context, List<AnswerUser> list, int layoutId) {
            super(context, list, layoutId);
        }

        public void bindAnswerUser(ViewHolder vh, AnswerUser answerUser, int position) {
            TextView tv_name = (TextView) vh.findView(R.id.tv_name);
            TextView tv_content = (TextView) vh.findView(R.id.tv_content);
            GridView listView = (GridView) vh.findView(R.id.itemScrollView);
            // The line reads as the user name and their score, followed by a label for the answer
            // shown in tv_content.
            tv_name.setText(answerUser.UserName + "得" + answerUser.Score + "分,  答案为:");
            // An empty or null answer hides the content view instead of showing a blank line.
            if (TextUtils.isEmpty(answerUser.Answer)) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(answerUser.Answer);
            }
            if (answerUser.QuestionCommentList != null) {
                // A fresh adapter is built for each bound row to wrap that user's comments. Each
                // comment shows avatar, name, time shortened by formatCreateTime, and text, and
                // its delete control is always hidden.
                BaseListAdapter commentAdapter = new BaseListAdapter(mContext, answerUser.QuestionCommentList, R.layout.exam_item_mark_comment) {

                    @Override
                    public void bindData(ViewHolder vh, Object data, int position) {
                        AnswerUser.QuestionCommnet questionComment = (AnswerUser.QuestionCommnet) data;
                        UserHeadView iv_head = (UserHeadView) vh.findView(R.id.iv_head);
                        UserNameView tv_name1 = (UserNameView) vh.findView(R.id.tv_name);
                        TextView tv_time = (TextView) vh.findView(R.id.tv_time);
                        TextView tv_content1 = (TextView) vh.findView(R.id.tv_content);
                        LinearLayout delete = (LinearLayout) vh.findView(R.id.delete);
                        delete.setVisibility(View.GONE);
                        tv_time.setText(formatCreateTime(questionComment.CreateTime));
                        tv_content1.setText(questionComment.Content);
                        iv_head.setUser(questionComment.UserId, questionComment.UserIco, questionComment.UserName);
                        tv_name1.setUser(questionComment.UserId, questionComment.UserName);
                    }
                };
                listView.setAdapter(commentAdapter);
            } else {
                // Clears any comment adapter left on a reused row view, so a user without comments
                // shows none.
                listView.setAdapter(null);
            }

        }

        @Override
        public void bindData(ViewHolder vh, Object data, int position) {
            bindAnswerUser(vh, (AnswerUser) data, position);
        }

    }
}
