/*
 * Shows the wrong-answer list for one examinee in one exam, loaded from
 * "mExam/GetExamErrorByExamAndUser", and opens a detail screen for a tapped question.
 * buildRefreshHelper reads the fragment arguments into fields, and initView then uses those fields
 * to decide between showing a fixed empty message and starting a load, so the presenter must be
 * built before initView runs. Each loaded page passes through onLoadResult: the listener gets the
 * full page, and the list shows only the questions that survive the filter.
 */
package com.tormerex.cloud.module.exam.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.exam.ExaminationQuestion;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.module.exam.activity.ExamExecutorErrorDeatilActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  Description :  错题解析fragment
 */
public class WrongRecordFragment2 extends BaseListFragment {

    private String papersId;
    private String examId;
    private String targetUserId;//考生id
    private boolean isFullScore;
    /**
     * Compared as a string: "0" gives the not-taken message; null or any value other than "1" also
     * gives that text in the empty-state adapter.
     */
    private String isNotTakeTheTest;//是否参加考试
    /**
     * Milliseconds compared against TimeManager's server time; it stays 0 when the argument is
     * absent, so the time gate never blocks.
     */
    private long endTime;//考试结束时间

    /**
     * Receives the unfiltered copy of every loaded page, before answered-right questions are
     * removed.
     */
    private OnResultListener resultListener;
    private OnEmptyListener emptyListener;
    /**
     * Defaults to true when the argument is missing, but stays false if there is no argument
     * bundle at all.
     */
    private boolean showAnsBeforeEnd;//考试结束前显示答案

    public interface OnEmptyListener{
    }

    public interface OnResultListener{
        void onResult(List<ExaminationQuestion> data);
    }

    @Override
    protected boolean shouldShowEmptyView() {
        return false;
    }

    @Override
    protected RefreshProxy createPresenter() {
        return buildRefreshHelper();
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), ExamExecutorErrorDeatilActivity.class);
                // The position indexes getList(), and the item is sent as Serializable so the
                // detail activity can read it back under "result".
                intent.putExtra("result", (Serializable) getList().get(position));
                intent.putExtra("isExercise", false);//从错题本进去，不是随机考试
                baseActivity.jumpToActivity(intent);
            }
        });
        EmptyView emptyView = (EmptyView) ((ListPage) getPresenter()).getEmptyView();
        // The checks run in order: full score, then not taken, then the end-time gate. Only the
        // last branch calls refreshData, so the first three cases never send a request.
        if (isFullScore) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.showEmpty("暂无错题记录");
        } else if (TextUtils.equals("0", isNotTakeTheTest)) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.showEmpty("您未参加本次考核");
        } else {
            // Example: with showAnsBeforeEnd false, endTime 1000 and server time 900, the wait
            // message shows; at server time 1000 or later, data loads.
            if (!showAnsBeforeEnd && TimeManager.getInstance().getServerTime() < endTime) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showEmpty("考试时间未结束，稍后查看。");
            } else {
                refreshData();
            }
        }
        // Decides what the empty view shows after a load: a null errorInfo means the load
        // succeeded but left nothing to show. Retryable errors get a retry button that reloads,
        // server errors show their own message, and anything else shows a generic server error.
        setEmptyViewController(new EmptyView.EmptyViewStateAdapter() {
            @Override
            public void onEmptyViewStateChanged(EmptyView emptyView, ErrorInfo errorInfo) {
                if (errorInfo == null) {
                    String text = isFullScore ? "暂无错题记录"
                            : TextUtils.equals("1", isNotTakeTheTest) ? "暂无错题记录" : "您未参加本次考核";
                    emptyView.showEmpty(text);
                } else if (errorInfo.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshData();
                        }
                    });
                } else if (errorInfo.getErrorType() == ErrorType.SERVER_ERROR) {
                    emptyView.showError(0, errorInfo.getMessage());
                } else {
                    emptyView.showServerError();
                }
            }
        });
    }

    public void setResultListener(OnResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setEmptyListener(OnEmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    protected ListPage<ExaminationQuestion> buildRefreshHelper() {

        // Without a bundle, every field keeps its Java default: null ids, false flags and an
        // endTime of 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            examId = bundle.getString("id");
            papersId = bundle.getString("PapersId");
            targetUserId = bundle.getString("targetUserId");
            isFullScore = bundle.getBoolean("isFullScore");
            isNotTakeTheTest = bundle.getString("isNotTakeTheTest");
            endTime = bundle.getLong("endTime", 0);
            showAnsBeforeEnd = bundle.getBoolean("showAnsBeforeEnd", true);
        }
        return new ListPage(baseActivity) {

            protected RefreshListConfig createRefreshConfig() {
                return new RefreshListConfig(RefreshMode.NONE, null, ExaminationQuestion.class, R.layout.view_include_empty_layout);
            }

            protected void bindQuestion(ViewHolder holder, ExaminationQuestion data, int position) {
                TextView mTextView = holder.findView(R.id.tv_quesType);
                mTextView.setCompoundDrawablePadding(5);
                Drawable image;
                // A type of 1 gets the single-choice icon, 2 gets the multiple-choice icon, and
                // any other value gets the subjective-question icon.
                if (data.PapersQuestionType==1) {
                    image = WrongRecordFragment2.this.getResources().getDrawable(R.drawable.exam_ic_examination_single_choice);
                } else if (data.PapersQuestionType==2) {
                    image = WrongRecordFragment2.this.getResources().getDrawable(R.drawable.exam_ic_examination_multiple_choice);
                } else {
                    image = WrongRecordFragment2.this.getResources().getDrawable(R.drawable.exam_icon_subjectquestion);
                }
                // setCompoundDrawables draws a drawable only within the bounds it already has, so
                // without this line the icon would not appear.
                image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                mTextView.setCompoundDrawables(image, null, null, null);
                holder.setText2(R.id.ques_content,data.Stem);
            }

            @Override
            protected void bindItemData(ViewHolder holder, Object item, int position) {
                bindQuestion(holder,(ExaminationQuestion)item,position);
            }

            @Override
            protected ViewTypeProvider<ExaminationQuestion> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<>(R.layout.exam_item_exam_wrong_record_layout);
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createRefreshConfig();
            }

            @Override
            protected PageRequest2<ExaminationQuestion> initRefreshRequest() {
                return new ListRequest<ExaminationQuestion>(this,"mExam/GetExamErrorByExamAndUser", ExaminationQuestion.class) {

                    @Override
                    protected void initRequestParams(Map map) {
                        super.initRequestParams(map);
                        // These keys are put after super's parameters, so they override any
                        // entries with the same names.
                        map.put("PapersId", papersId);
                        map.put("ExamId", examId);
                        map.put("targetUserId", targetUserId);//考生id
                    }
                };

            }

            @Override
            protected boolean onLoadResult(int nextPageNumber, ArrayList prevResults, ArrayList result) {
                // Iterating over a copy lets the loop remove entries from result without a
                // ConcurrentModificationException.
                ArrayList<ExaminationQuestion> mList = new ArrayList<ExaminationQuestion>(result);
                for (ExaminationQuestion question : mList) {
                    // A question is dropped only if it has a non-empty Stem and IsRightAndWrong
                    // equals 1. For example, a question with IsRightAndWrong 1 and an empty Stem
                    // stays in the list.
                    if (!TextUtils.isEmpty(question.Stem) && question.IsRightAndWrong == 1 ) {
                        result.remove(question);
                    }
                }
                if (resultListener != null) {
                    resultListener.onResult(mList);
                }
                // super receives the filtered result, so the displayed list and any empty state it
                // triggers reflect only the remaining questions.
                return super.onLoadResult(nextPageNumber, prevResults, result);
            }
        };
    }
}
