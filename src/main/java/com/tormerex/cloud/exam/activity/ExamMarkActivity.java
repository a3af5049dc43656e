/*
 * Lets a marker page through one user's exam questions awaiting a score, one question per
 * ViewPager page, enter a score and add or delete comments on each question. onCreate reads the
 * ids from the intent, and loadMarkData fetches an ExamMarkBean; only when it arrives does
 * initViewPager build QuestionPagerAdapter, which reuses QuestionPageHolder views and binds each
 * to one MarkPaper. Scoring and comment deletion go to the server, then update the shared
 * examMarkBean list and rebind the pages. New comments come back from ExamMarkCommentActivity
 * through onActivityResult with request code 80, and the current page index is saved in
 * preferences on destroy and restored when the pager is built.
 */
package com.tormerex.cloud.exam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CommentUser;
import com.tormerex.cloud.bean.ExamMarkBean;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.bean.MarkPaper;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.sortkey.DateUtils;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.ImageOptions;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.PrefUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.view.CenterImageSpan;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own pager so the "n/total" counter in the head bar follows the shown page.
 */
public class ExamMarkActivity extends BaseActivity implements OnPageChangeListener {

    /**
     * Used only for the first title; it stays 0 unless the saved page index fits the loaded list.
     */
    private int currentPosition;// 当前阅卷的位置
    private String targetUserId; // 用户id
    private String examinationId;
    private ViewPager viewPager;
    private String title;
    /**
     * Starts as the number of loaded questions whose IsTakeScore is not "2" and drops by one on
     * each successful takeScore.
     */
    private int unmarkedCount;
    /**
     * Null until the first request returns a bean; the pager and its adapter are created only
     * after it is set.
     */
    private ExamMarkBean examMarkBean;
    private String papersId;

    private List<MarkPaper> questionList = new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 记录阅卷位置
        if(viewPager!=null){
            // viewPager is null when the data never loaded, so nothing is saved then; the key
            // joins the two ids, e.g. "u1" and "e9" give "u1e9", so each user/exam pair keeps its
            // own position.
            int item = viewPager.getCurrentItem();
            PrefUtil.putInt(this, true, targetUserId + examinationId, item);
        }
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity_exam_mark);
        Intent intent = getIntent();
        examinationId = intent.getStringExtra("examinationId");
        targetUserId = intent.getStringExtra("targetUserId");
        title = intent.getStringExtra("title");
        papersId = intent.getStringExtra("papersId");
        loadMarkData();
    }

    private void loadMarkData() {
        // The two ids are added on top of the shared base parameters.
        RequestParams params = new RequestParams(AppContext.baseParams);
        params.put("targetUserId", targetUserId);
        params.put("examinationId", examinationId);
        HttpHelper.request(this, "mExam/GetWaitScoreExamQuestionByExamAndUser", params, new JsonCallback(ExamMarkBean.class) {
            public void onBeanLoaded(ExamMarkBean bean) {
                // A null bean leaves the screen without a pager.
                if (bean != null) {
                    examMarkBean = bean;
                    // Counts questions still to score: 5 questions, 2 of them with IsTakeScore
                    // "2", give unmarkedCount 3.
                    unmarkedCount = bean.PapersQuestionList.size();
                    for(MarkPaper markPaper : bean.PapersQuestionList){
                        if(TextUtils.equals("2", markPaper.IsTakeScore)){
                            unmarkedCount--;
                        }
                    }
                    initViewPager();
                }
            }

            @Override
            protected void handFinish() {
            }

            @Override
            protected void handStart() {
            }

            @Override
            public void onSuccess(Object o) {
                // The callback hands back an Object; it is cast and routed to onBeanLoaded.
                onBeanLoaded((ExamMarkBean) o);
            }
        });
    }

    private void initViewPager() {
        LogUtil.log("examMarkBean=============" + examMarkBean);
        // 读取记录的位置
        int prefItem = PrefUtil.getInt(this, true, targetUserId + examinationId, 0);
        // The range check only decides the title counter; a saved index of 7 with 5 questions
        // leaves currentPosition at 0.
        if (prefItem <= examMarkBean.PapersQuestionList.size() - 1) {
            currentPosition = prefItem;
        }
        
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new QuestionPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // Middle ellipsizing keeps both the start of the title and the trailing counter visible.
        getHeadBar().getTitleView().setEllipsize(TruncateAt.MIDDLE);
        // The counter is 1-based: title "Math", currentPosition 2 and 10 questions give
        // "Math答卷(3/10)".
        getHeadBar().setTitleText(title + "答卷(" + (currentPosition + 1) + "/" + examMarkBean.PapersQuestionList.size() + ")");
        viewPager.setCurrentItem(prefItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 80 is the request code used by the comment button when it starts
        // ExamMarkCommentActivity.
        if (resultCode == RESULT_OK && requestCode == 80) {
            // 刷新某个条目
            int postion = data.getIntExtra("postion", 0);
            CommentUser commentUser = (CommentUser) data.getSerializableExtra("bean");
            MarkPaper bean = examMarkBean.PapersQuestionList.get(postion);
            if (commentUser != null) {
                if (bean.questionCommentList == null) {
                    bean.questionCommentList = new ArrayList<>();
                }
                // The new comment goes first, so the list is kept newest-first; the list is
                // created when the question had none.
                bean.questionCommentList.add(0, commentUser);
            }
            // Rebinding the pages shows the new comment count, then the pager is moved back to the
            // commented question.
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(postion);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Same 1-based counter as in initViewPager, built from the page just selected.
        getHeadBar().setTitleText(title + "答卷(" + (position + 1) + "/" + examMarkBean.PapersQuestionList.size() + ")");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private QuestionPagerAdapter pagerAdapter;

    /**
     * Uses QuestionPageHolder objects as page keys: pagesInUse holds holders whose views are
     * attached to the pager, pagesRecycled holds detached holders kept for reuse so their inflated
     * views are not rebuilt.
     */
    private class QuestionPagerAdapter extends PagerAdapter {
        private List<QuestionPageHolder> pagesInUse = new ArrayList<QuestionPageHolder>();
        private List<QuestionPageHolder> pagesRecycled = new ArrayList<QuestionPageHolder>();
        /**
         * How many of the coming getItemPosition calls must answer POSITION_NONE.
         */
        private int pendingNotifyCount = 0;

        @Override
        public void notifyDataSetChanged() {
            // Set to the question count before super runs, so each page ViewPager checks during
            // this refresh is reported as gone and is destroyed and created again with current
            // data, e.g. 4 questions allow up to 4 such answers.
            pendingNotifyCount = getCount();
            super.notifyDataSetChanged();
            // rebind every page in use
            if (examMarkBean.PapersQuestionList.size() > 0) {
                for (int i = 0; i < pagesInUse.size(); i++) {
                    int position = pagesInUse.get(i).position;
                    pagesInUse.get(i).bind(position, examMarkBean.PapersQuestionList.get(position));
                }
            }
        }

        @Override
        public int getItemPosition(Object object) {
            int position;
            // Each call uses up one pending answer; once the count reaches 0 the default
            // PagerAdapter answer is returned.
            if (pendingNotifyCount > 0) {
                pendingNotifyCount--;// before finishUpdate(), getItemPosition() return POSITION_NONE always
                position = POSITION_NONE;
            } else {
                position = super.getItemPosition(object);
            }
            return position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view and moves its holder from the in-use list to the recycle
            // list, where instantiateItem can pick it up.
            QuestionPageHolder holder = (QuestionPageHolder) object;
            View view = holder.rootView;
            container.removeView(view);

            pagesInUse.remove(holder);
            pagesRecycled.add(holder);
            // recycled page will be reuse in instantiateItem()
        }

        @Override
        public int getCount() {
            // One page per question in the loaded bean.
            return examMarkBean.PapersQuestionList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // we have added view to container in instantiateItem(),
            // so we don't new any view here
            return view == ((QuestionPageHolder) object).rootView;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Takes the first recycled holder when one exists, otherwise inflates a new one, then
            // attaches its view and binds it to the question at this position.
            MarkPaper markPaper = examMarkBean.PapersQuestionList.get(position);
            QuestionPageHolder holder = null;
            if (pagesRecycled.isEmpty()) {
                holder = new QuestionPageHolder(ExamMarkActivity.this.mContext);
            } else {
                holder = pagesRecycled.remove(0);
            }

            View view = holder.rootView;
            // the layout params will be set in onMeasure() and onLayout(), so there is no need to set
            // LayoutParams here
            container.addView(view, 0);

            pagesInUse.add(holder);
            holder.bind(position, markPaper);
            // The holder, not the view, is the page key that destroyItem and isViewFromObject
            // receive.
            return holder;
        }
    }

    /**
     * Holds one page's views; position and questionId change on every bind, and the click handlers
     * set once in the constructor read these fields at click time, so a reused holder acts on the
     * question it currently shows.
     */
    private class QuestionPageHolder {

        private int position;
        private View rootView;
        private TextView titleView;
        private ImageView imageView;
        private ScrollListView commentList;
        private CommonAdapter<CommentUser> commentAdapter;
        private List<CommentUser> comments = new ArrayList<>();

        private TextView resultView;
        private TextView scoreView;
        private EditText scoreEdit;
        private View submitButton;
        /**
         * Set by bind and by the comment button, and read by the comment delete handler.
         */
        private String questionId;// 题目id

        private TextView commentNameView;
        private TextView commentButton;
        private LinearLayout summaryLayout;
        private TextView summaryView;
        private View divider1;
        private View divider2;
        private MarkPaper paper;

        public QuestionPageHolder(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.exam_item_exam_mark_main, null);
            titleView = (TextView) rootView.findViewById(R.id.titleView);
            imageView = (ImageView) rootView.findViewById(R.id.imageView);
            commentList = (ScrollListView) rootView.findViewById(R.id.scrollView);
            resultView = (TextView) rootView.findViewById(R.id.tv_result);
            scoreView = (TextView) rootView.findViewById(R.id.tv_score);
            scoreEdit = (EditText) rootView.findViewById(R.id.et_score);
            submitButton = rootView.findViewById(R.id.btn_tijiao);
            commentNameView = (TextView) rootView.findViewById(R.id.tv_comment_name);
            commentButton = (TextView) rootView.findViewById(R.id.createView);
            summaryLayout = (LinearLayout) rootView.findViewById(R.id.ll_sum);
            summaryView = (TextView) rootView.findViewById(R.id.tv_sum);
            divider1 = rootView.findViewById(R.id.view_line);
            divider2 = rootView.findViewById(R.id.line_2);
            // Hides the soft keyboard when the score field loses focus.
            scoreEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {// 输入框失去焦点时 收起键盘
                        hideKeyboard();
                    }
                }
            });

            submitButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The score is only trimmed and checked for being empty before it is sent; a
                    // question without an Id cannot be scored.
                    String score = scoreEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(score)) {
                        String paperQuestionId = examMarkBean.PapersQuestionList.get(position).Id;
                        if (!TextUtils.isEmpty(paperQuestionId)) {
                            // Passes this holder's own views so takeScore can update them if the
                            // page still shows this question when the reply arrives.
                            takeScore(score, paperQuestionId, scoreView, scoreEdit, submitButton, commentNameView, position);
                        } else {
                            ToastUtil.show("该试卷不能打分");
                        }
                    } else {
                        ToastUtil.show("请输入分数");
                    }
                }
            });
            commentButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both ids are read from the question the holder currently shows, and
                    // questionId is refreshed here as well.
                    String examinationExecuteQuestionsId = examMarkBean.PapersQuestionList.get(position).ExaminationExecuteQuestionsId;
                    questionId = examMarkBean.PapersQuestionList.get(position).Id;
                    // 对某道题点评
                    Intent intent = new Intent(ExamMarkActivity.this, ExamMarkCommentActivity.class);
                    intent.putExtra("targetUserId", targetUserId);
                    intent.putExtra("PapersQuestionId", questionId);
                    intent.putExtra("ExamId", examinationId);
                    intent.putExtra("ExaminationExecuteQuestionsId", examinationExecuteQuestionsId);
                    intent.putExtra("postion", position);
                    // The reply is handled in onActivityResult under request code 80.
                    jumpToActivityForResult(intent, 80);
                }
            });

            // The adapter is given the holder's comments list once; bind refills that same list in
            // place, so the adapter never needs a new list.
            commentAdapter = new CommonAdapter(ExamMarkActivity.this.mContext, comments, R.layout.exam_item_mark_comment) {

                public void bindComment(ViewHolder holder, CommentUser item, final int position) {
                    final CommentUser bean = (CommentUser) list.get(position);
                    UserHeadView headView = (UserHeadView) holder.getView(R.id.iv_head);
                    UserNameView userNameView = (UserNameView) holder.getView(R.id.tv_name);
                    TextView timeView = (TextView) holder.getView(R.id.tv_time);
                    TextView contentView = (TextView) holder.getView(R.id.tv_content);
                    LinearLayout deleteButton = (LinearLayout) holder.getView(R.id.delete);
                    // formatTime requires CreateTime to be non-null.
                    timeView.setText(formatTime(bean.CreateTime));
                    contentView.setText(bean.Content);
                    headView.setUser(bean.UserId, bean.UserIco, bean.UserName);
                    userNameView.setUser(bean.UserId, bean.UserName);
                    // 删除点评
                    deleteButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String CommentId = bean.CommentId;
                            // Deletes by the holder's current questionId and the row index, which
                            // deleteComment uses to remove the local copy.
                            deleteComment(questionId, CommentId, position);
                        }
                    });
                }

                @Override
                public void bindData(ViewHolder holder, Object item, int position) {
                    bindComment(holder, (CommentUser) item, position);
                }
            };
            commentList.setAdapter(commentAdapter);
        }

        private void hideKeyboard() {
            if (scoreEdit != null) {
                // The keyboard is closed for the score field's window.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(scoreEdit.getWindowToken(), 0);
            }
        }

        public String formatTime(String time) {
            // Date parts written with slashes are changed to dashes so the value matches the
            // yyyy-MM-dd HH:mm:ss pattern before DateUtils reformats it to MM-dd HH:mm; time must
            // not be null.
            if (time.contains("/")) {
                time = time.replace("/", "-");
            }
            return DateUtils.format(time, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");
        }

        public void bind(int position, MarkPaper markPaper) {
            // The position is stored even when markPaper is null, in which case the old content
            // stays on screen.
            this.position = position;
            if (markPaper != null) {
                this.paper = markPaper;
                // 删除点评时使用当前题目的id
                questionId = markPaper.Id;
                // 题干 有几分
                SpannableStringBuilder builder = new SpannableStringBuilder("-   " + markPaper.Stem + "  (" + markPaper.Score + "分)");
                // The first character "-" is a placeholder covered by the icon span over range
                // 0..1, e.g. Stem "X" and Score 5 give an icon followed by "   X  (5分)".
                builder.setSpan(new CenterImageSpan(mContext, R.drawable.exam_icon_subjectquestion, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(builder);
                if (markPaper.ImageList != null && markPaper.ImageList.size() > 0) {
                    imageView.setVisibility(View.VISIBLE);
                    // 显示图片
                    final String imageUrl = markPaper.ImageList.get(0).Url;
                    // Only the first image of the question is shown; tapping it opens that one URL
                    // in the image viewer with the view's location.
                    ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageOptions.getDisplayOptions());
                    imageView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ImageScaleShowActivity.class);
                            List<String> list = new ArrayList<String>();
                            list.add(imageUrl);
                            intent.putExtra("imageUrls", (ArrayList<String>) list);
                            intent.putExtra("imageLocation", new ImageLocation(imageView));
                            jumpToActivity(intent);
                        }
                    });
                } else {
                    imageView.setVisibility(View.GONE);
                }

                // 未打分时清空输入框
                if (TextUtils.equals("1", markPaper.IsTakeScore)) {
                    scoreEdit.setText("");
                }
                resultView.setText(markPaper.Answer);
                // "2" shows the given score and marker name and hides input; any other value shows
                // the score field and submit button.
                if (TextUtils.equals("2", markPaper.IsTakeScore)) {// 已经打分
                    scoreView.setVisibility(View.VISIBLE);
                    commentNameView.setVisibility(View.VISIBLE);

                    scoreEdit.setVisibility(View.GONE);
                    submitButton.setVisibility(View.GONE);
                    String s = markPaper.myScore + "分";// 我打的分
                    SpannableStringBuilder ssb = new SpannableStringBuilder(s);
                    // The 24dp size covers all but the trailing "分": myScore "8" gives "8分" with
                    // the span over 0..1.
                    ssb.setSpan(new AbsoluteSizeSpan(24, true), 0, s.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    scoreView.setText(ssb);
                    commentNameView.setText(markPaper.readName);// 阅卷人
                } else {
                    scoreView.setVisibility(View.GONE);
                    commentNameView.setVisibility(View.GONE);

                    scoreEdit.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                }
                // 点评
                if (markPaper.questionCommentList != null && markPaper.questionCommentList.size() > 0) {
                    divider1.setVisibility(View.VISIBLE);
                    divider2.setVisibility(View.VISIBLE);
                    summaryLayout.setVisibility(View.VISIBLE);// 点评栏目
                    summaryView.setText("点评 " + markPaper.questionCommentList.size());
                } else {
                    divider1.setVisibility(View.GONE);
                    divider2.setVisibility(View.GONE);
                    summaryView.setText("");
                    summaryLayout.setVisibility(View.GONE);// 点评栏目
                }
                // The adapter's list is refilled in place instead of replaced; a null
                // questionCommentList leaves it empty.
                comments.clear();
                if (markPaper.questionCommentList != null) {
                    comments.addAll(markPaper.questionCommentList);
                }
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * position is the comment's row index; the local copy is removed from the page the pager shows
     * when the reply arrives, not looked up by paperQuestionId.
     */
    private void deleteComment(final String paperQuestionId, String commentId, final int position) {
        RequestParams params = new RequestParams(AppContext.baseParams);
        params.put("PapersQuestionId", paperQuestionId);
        params.put("CommentId", commentId);
        params.put("targetUserId", targetUserId);
        params.put("ExaminationId", examinationId);
        HttpHelper.request(this, "mExam/DeleteCommentByExamAndUser", params, new RequestCallback2() {

            @Override
            public void onSuccess(String t) {
                ToastUtil.show("删除成功");
                // 刷新后回到当前viewPager的位置
                int pagerPosition = viewPager.getCurrentItem();
                examMarkBean.PapersQuestionList.get(pagerPosition).questionCommentList.remove(position);
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(pagerPosition);
            }

            @Override
            protected void handStart() {
                // A progress dialog covers the request from start to finish.
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }
        });

    }

    /**
     * Finds the attached holder that owns scoreView and reports whether it is still bound to
     * position; a holder that was recycled, or is bound to another question, gives false.
     */
    private boolean isHolderShowing(TextView scoreView, int position) {
        for (QuestionPageHolder holder : pagerAdapter.pagesInUse) {
            if (holder.scoreView == scoreView) {
                return holder.position == position;
            }
        }
        return false;
    }

    /**
     * The views passed in belong to the page that submitted the score. They are switched to the
     * "scored" state on success only while that page still shows the same question.
     */
    private void takeScore(final String score, final String paperQuestionId, final TextView scoreView, final EditText scoreEdit, final View submitButton, final TextView commentName,
            final int position) {
        RequestParams params = new RequestParams(AppContext.baseParams);
        params.put("targetUserId", targetUserId);
        params.put("PapersQuestionId", paperQuestionId);
        params.put("score", score);
        params.put("ExaminationId", examinationId);
        HttpHelper.request(this, "mExam/TakeScoreByExamAndUser", params, new RequestCallback2() {

            @Override
            protected void handFinish() {
            }

            @Override
            protected void handStart() {
            }

            @Override
            public void onSuccess(String t) {
                ToastUtil.show("打分成功");
                // When this drops to 0, every loaded question is scored: a broadcast with action
                // "ExamMainActivity" is sent and the result is set to OK for the caller.
                unmarkedCount--;
                if (unmarkedCount == 0) {
                    // 全部打分完成 发广播
                    Intent intent = new Intent("ExamMainActivity");
                    sendBroadcast(intent);
                    setResult(Activity.RESULT_OK);
                }
                // 更新本地数据
                examMarkBean.PapersQuestionList.get(position).IsTakeScore = "2";
                examMarkBean.PapersQuestionList.get(position).myScore = score;
                examMarkBean.PapersQuestionList.get(position).readName = AppContext.getInstance().getUser().UserName;
                // Stops here when the views now belong to another question, so its page is not
                // marked as scored.
                if (!isHolderShowing(scoreView, position)) {
                    return;
                }

                scoreView.setVisibility(View.VISIBLE);
                String s = score + "分";// 我打的分
                SpannableStringBuilder ssb = new SpannableStringBuilder(s);
                // Same span as in bind: only the number is enlarged, not the trailing "分".
                ssb.setSpan(new AbsoluteSizeSpan(24, true), 0, s.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                scoreView.setText(ssb);

                scoreEdit.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);

                commentName.setVisibility(View.VISIBLE);
                commentName.setText(AppContext.getInstance().getUser().UserName);// 阅卷人
            }

        });
    }
}
