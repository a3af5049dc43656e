/*
 * Shows the test answers a student is still waiting on for marking, one page per answer, and lets
 * the marker score each one and add or delete comments. onCreate reads the exam and student ids,
 * and loadMarkData fetches the answers into examMarkBean. That model is shared by the pager
 * adapter, the page holders, the network callbacks and onActivityResult, which update it first and
 * then rebind the visible pages. Adding a comment goes through ExamMarkCommentActivity with
 * request code 80. The page the marker was on is saved in onDestroy under targetUserId +
 * examinationId and restored in setupPager.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.bean.exam.CommentUser;
import com.tormerex.cloud.bean.exam.ExamMarkBean;
import com.tormerex.cloud.bean.exam.MarkPaper;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util2.KeywordHighlighter;
import com.tormerex.cloud.view.AlignedImageSpan;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own ViewPager so the "(n/total)" counter in the title bar follows the page the
 * marker swipes to.
 */
public class ExamMarkActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private String examinationId;
    private String targetUserId;
    private String title;
    private String papersId;
    private List<MarkPaper> papers = new ArrayList<>();
    private ViewPager viewPager;
    private PaperPagerAdapter pagerAdapter;
    /**
     * Null until the first successful load, so the adapter reports zero pages until then;
     * afterwards each page index equals the index in PapersQuestionList.
     */
    private ExamMarkBean examMarkBean;

    /**
     * Used only for the title set in setupPager; later title updates come from onPageSelected.
     */
    private int currentPosition;

    /**
     * Starts as the count of answers whose IsTakeScore is not "2" and drops by one per successful
     * submit; reaching zero signals that marking is finished.
     */
    private int unscoredCount;// 未评分数

    /**
     * 获取试卷列表
     */
    private void loadMarkData() {
        // Posts the session parameters plus student and exam ids; the parsed ExamMarkBean goes to
        // handleExamMark on success.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetUserId", targetUserId);
        params.put("examinationId", examinationId);
        HttpUtil.request(this, "mExam/GetWaitScoreExamQuestionByExamAndUser", params,
                new ObjectResponseHandler<ExamMarkBean>(ExamMarkBean.class) {

                    @Override
                    public void onSuccess(ExamMarkBean response) {
                        handleExamMark(response);
                    }

                    @Override
                    protected void handFinish() {
                    }

                    @Override
                    protected void handStart() {
                    }

                    // Errors are only logged after the base handling, so a failed load leaves the
                    // pager unset and the screen without pages.
                    @Override
                    public void onError(ErrorInfo errorInfo, String msg) {
                        super.onError(errorInfo, msg);
                        LogManager.debug("=======onError=======");
                        if (errorInfo.getErrorType() == ErrorType.PARSE_ERROR) {
                            LogManager.debug("=======数据解析异常1=======");
                        }
                    }
                });
    }

    /**
     * A null response is ignored. For example, with four answers of which one has IsTakeScore "2",
     * unscoredCount ends at 3 before the pager is built.
     */
    private void handleExamMark(ExamMarkBean response) {
        if (response != null) {
            examMarkBean = response;
            unscoredCount = examMarkBean.PapersQuestionList.size();
            for (MarkPaper examMark : examMarkBean.PapersQuestionList) {
                // 已评分：“2”
                if (TextUtils.equals("2", examMark.IsTakeScore)) {
                    unscoredCount -= 1;
                }
            }
            setupPager();
        }
    }

    /**
     * Must run after examMarkBean is set, because both the adapter count and the title read
     * PapersQuestionList.
     */
    private void setupPager() {
        LogManager.debug("examMarkBean=============" + examMarkBean);
        // Reads back the page index that onDestroy stores under the same key, with 0 as the
        // default.
        int tempInt = BaseApplication.getInstance().getInt3(true, targetUserId + examinationId, 0);//当前页码
        // The saved index feeds the title only if it is inside the current list; with 3 answers a
        // saved 5 leaves currentPosition at 0.
        if(tempInt <= examMarkBean.PapersQuestionList.size()-1){
            currentPosition = tempInt;
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new PaperPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        getHeadBar().getTitleView().setEllipsize(TextUtils.TruncateAt.MIDDLE);
        getHeadBar().setTitleText(title + "答卷" + "(" + (currentPosition + 1) + "/" + examMarkBean.PapersQuestionList.size() + ")");
        viewPager.setCurrentItem(tempInt);
    }

    /**
     * commentPosition is the comment's index in its page's comment list; the model entry at that
     * index is removed once the server confirms.
     */
    private void deleteComment(String papersQuestionId, String commentId, final int commentPosition) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("PapersQuestionId", papersQuestionId);
        params.put("CommentId", commentId);
        params.put("targetUserId", targetUserId);
        params.put("ExaminationId", examinationId);
        HttpUtil.request(this, "mExam/DeleteCommentByExamAndUser", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String response) {
                ToastUtil.show("删除成功");
                // The comment is removed from the answer on the page now showing, not from the
                // page whose holder raised the request.
                int position = viewPager.getCurrentItem();
                examMarkBean.PapersQuestionList.get(position).questionCommentList
                        .remove(commentPosition);
                // Rebinds the pages so the comment list and the "点评 n" count drop the deleted
                // entry.
                pagerAdapter.notifyDataSetChanged();
                // 重置最新的position
                viewPager.setCurrentItem(position);
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

        });
    }

    /**
     * Finds the live holder that owns scoreView and returns true only while that holder is still
     * bound to position. A holder that was recycled or rebound to another page gives false, so a
     * late reply does not draw on the wrong page.
     */
    private boolean isHolderShowing(TextView scoreView, int position) {
        for (PaperItemHolder holder : pagerAdapter.holders) {
            if (holder.scoreView == scoreView) {
                return holder.position == position;
            }
        }
        return false;
    }

    /**
     * The views are passed in so the page that made the request can be switched to its scored
     * state. The model row at position is updated even if that page has scrolled away.
     */
    private void submitScore(final String score, final String papersQuestionId, final TextView scoreView,
            final EditText etScore, final View btnTijiao, final TextView tvCommentName, final int position) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetUserId", targetUserId);
        params.put("PapersQuestionId", papersQuestionId);
        params.put("score", score);
        params.put("ExaminationId", examinationId);
        // 任务ID
        params.put("taskId", getIntent().getStringExtra("relationId"));
        HttpUtil.request(this, "mExam/TakeScoreByExamAndUser", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String response) {
                ToastUtil.show("打分成功");
                // When the last unscored answer is marked, for example going from 1 to 0, an
                // "ExamMainActivity" broadcast is sent and RESULT_OK is set for the caller.
                unscoredCount -= 1;
                if (unscoredCount == 0) {
                    Intent intent = new Intent("ExamMainActivity");
                    sendBroadcast(intent);
                    setResult(RESULT_OK);
                }
                // The model is updated before the visibility check so a later rebind of this page
                // shows the score and marker name.
                examMarkBean.PapersQuestionList.get(position).IsTakeScore = "2";
                examMarkBean.PapersQuestionList.get(position).myScore = score;
                examMarkBean.PapersQuestionList.get(position).readName = App.getInstance().getLoginInfo().UserName;
                // If the page has been recycled, the model update above is enough; the new holder
                // shows it when it binds.
                if (!isHolderShowing(scoreView, position)) {
                    return;
                }
                scoreView.setVisibility(View.VISIBLE);
                String str = score + "分";
                SpannableStringBuilder s = new SpannableStringBuilder(str);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(24, true);// true表示单位是dp
                // Only the number gets the 24dp size; the final "分" character stays at the default
                // size, so "85分" enlarges "85".
                s.setSpan(sizeSpan, 0, str.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                scoreView.setText(s);
                etScore.setVisibility(View.GONE);
                btnTijiao.setVisibility(View.GONE);
                tvCommentName.setVisibility(View.VISIBLE);
                tvCommentName.setText(App.getInstance().getLoginInfo().UserName);
            }

            @Override
            protected void handStart() {
            }

            @Override
            protected void handFinish() {
            }
        });
    }

    /**
     * Builds pages from PaperItemHolder objects. holders holds the pages attached to the pager,
     * and destroyed ones move to recycledHolders for reuse by later instantiateItem calls.
     */
    private class PaperPagerAdapter extends PagerAdapter {
        private List<PaperItemHolder> holders = new ArrayList<ExamMarkActivity.PaperItemHolder>();
        private List<PaperItemHolder> recycledHolders = new ArrayList<PaperItemHolder>();// 垃圾箱
        /**
         * Number of upcoming getItemPosition calls that must still answer POSITION_NONE;
         * notifyDataSetChanged sets it.
         */
        private int refreshCount = 0;// 刷新列表的次数

        /**
         * Returns the holder itself as the page key, which isViewFromObject matches back to its
         * itemView.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With no data there is nothing to bind; getCount is 0 in that case, so the pager
            // should not ask for a page.
            if (examMarkBean == null || examMarkBean.PapersQuestionList == null) {
                return null;
            }
            MarkPaper paper = examMarkBean.PapersQuestionList.get(position);
            PaperItemHolder holder;
            // Reuses the oldest recycled holder when one exists; bind resets its position, data
            // and visibilities.
            if (recycledHolders.isEmpty()) {
                holder = new PaperItemHolder(mContext);
            } else {
                holder = recycledHolders.remove(0);
            }
            container.addView(holder.itemView, 0);
            // The holder must be in holders for isHolderShowing and the rebind loop in
            // notifyDataSetChanged to see it.
            holders.add(holder);
            holder.bind(position, paper);
            LogManager.warn("kaoshi item=" + JsonUtils.toDebugJson(holder));
            return holder;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((PaperItemHolder) object).itemView;
        }

        @Override
        public int getCount() {
            return examMarkBean == null || examMarkBean.PapersQuestionList == null ? 0 : examMarkBean.PapersQuestionList
                    .size();
        }

        /**
         * While refreshCount is positive each page checked is reported as POSITION_NONE, so the
         * pager destroys it and builds it again instead of keeping stale views.
         */
        @Override
        public int getItemPosition(Object object) {
            if (refreshCount > 0) {
                refreshCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        /**
         * With 5 answers refreshCount becomes 5, so every live page the pager checks is rebuilt.
         * The loop then rebinds each attached holder with the model row at its own position.
         */
        @Override
        public void notifyDataSetChanged() {
            refreshCount = getCount();
            super.notifyDataSetChanged();
            if (examMarkBean != null && examMarkBean.PapersQuestionList != null
                    && examMarkBean.PapersQuestionList.size() > 0) {
                for (int i = 0; i < holders.size(); i++) {
                    int position = holders.get(i).position;
                    holders.get(i).bind(position, examMarkBean.PapersQuestionList.get(position));
                }
            }
        }

        /**
         * Detaches the page and moves its holder from the live list to the recycled list, so
         * callbacks for it no longer count as showing.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            PaperItemHolder holder = (PaperItemHolder) object;
            container.removeView(holder.itemView);
            holders.remove(holder);
            recycledHolders.add(holder);
        }
    }

    /**
     * Holds the views of one page and the index it is bound to. Its click listeners read position
     * when clicked, not when created, so they stay correct after the holder is rebound to another
     * page.
     */
    private class PaperItemHolder {
        private int position;
        private MarkPaper paper;
        private View itemView;

        private TextView titleView;
        private ImageView imageView;
        private TextView resultView;
        private TextView keywordView;
        private EditText scoreInput;
        private View submitButton;
        private TextView scoreView;
        private TextView commentNameView;
        private BaseListAdapter<CommentUser> commentAdapter;
        private List<CommentUser> comments = new ArrayList<>();
        private GridView commentGrid;
        /**
         * Set from the bound answer's Id in bind and again when a comment is created; comment
         * deletions send this value.
         */
        private String papersQuestionId;

        /** 创建点评 */
        private TextView createView;
        /** 所有点评 */
        private LinearLayout sumLayout;
        private TextView sumView;
        // 分隔线
        private View lineView;
        private View lineView2;

        /**
         * Inflated without a parent because instantiateItem adds the view to the pager itself.
         */
        public PaperItemHolder(Context context) {
            itemView = LayoutInflater.from(context).inflate(R.layout.exam_item_exam_mark_main, null);
            titleView = (TextView) itemView.findViewById(R.id.titleView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);

            commentGrid = (GridView) itemView.findViewById(R.id.scrollView);
            resultView = (TextView) itemView.findViewById(R.id.tv_result);
            keywordView = (TextView) itemView.findViewById(R.id.tv_keyword);

            scoreView = (TextView) itemView.findViewById(R.id.tv_score);
            scoreInput = (EditText) itemView.findViewById(R.id.et_score);
            submitButton = itemView.findViewById(R.id.btn_tijiao);
            commentNameView = (TextView) itemView.findViewById(R.id.tv_comment_name);
            createView = (TextView) itemView.findViewById(R.id.createView); // 创建点评
            sumLayout = (LinearLayout) itemView.findViewById(R.id.ll_sum);
            sumView = (TextView) itemView.findViewById(R.id.tv_sum);
            lineView = itemView.findViewById(R.id.view_line);
            lineView2 = itemView.findViewById(R.id.line_2);

            // Hides the soft keyboard when the score field loses focus.
            scoreInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        hideKeyboard();
                    }
                }
            });
            // 为提交按钮添加点击事件
            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Needs a non-blank score and a non-empty answer Id before submitting;
                    // otherwise a toast explains why. The score text is sent as typed, without a
                    // numeric check.
                    String score = scoreInput.getText().toString().trim();
                    String toastStr = "";
                    if (!TextUtils.isEmpty(score)) {
                        String id = examMarkBean.PapersQuestionList.get(position).Id;
                        if (!TextUtils.isEmpty(id)) {
                            submitScore(score, id, scoreView, scoreInput, submitButton, commentNameView, position);
                        } else {
                            toastStr = "该试卷不能打分";
                            ToastUtil.show(toastStr);
                        }
                    } else{
                        toastStr = "请输入分数";
                        ToastUtil.show(toastStr);
                    }
                }
            });

            createView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both ids and the page position go to the comment screen; "postion" is the
                    // extra key that screen reads and returns.
                    String markId = examMarkBean.PapersQuestionList.get(position).ExaminationExecuteQuestionsId;
                    papersQuestionId = getOuterActivity().examMarkBean.PapersQuestionList.get(position).Id;
                    Intent intent = new Intent(ExamMarkActivity.this, ExamMarkCommentActivity.class);
                    intent.putExtra("targetUserId", targetUserId);
                    intent.putExtra("PapersQuestionId", papersQuestionId);
                    intent.putExtra("ExamId", examinationId);
                    intent.putExtra("ExaminationExecuteQuestionsId", markId);
                    intent.putExtra("postion", position);
                    // Request code 80 is the one onActivityResult checks when the comment screen
                    // returns.
                    jumpToActivityForResult(intent, 80);
                }
            });
			// The adapter works on the holder's own comments list, which bind refills from the
			// answer's questionCommentList.
			commentAdapter = new BaseListAdapter<CommentUser>(mContext, comments,
					R.layout.exam_item_mark_comment) {
                // Here position is the comment's index in the list, shadowing the holder's page
                // position, and it is what deleteComment removes.
                public void bindComment(ViewHolder holder, CommentUser item, final int position) {
                    final CommentUser bean = list.get(position);
                    UserHeadView userHeadView = holder.findView(R.id.iv_head);
                    UserNameView tvName = holder.findView(R.id.tv_name);
                    TextView tvTime = holder.findView(R.id.tv_time);
                    TextView tvContent = holder.findView(R.id.tv_content);
                    LinearLayout delete = holder.findView(R.id.delete);

                    String dateTime = bean.CreateTime;
                    tvTime.setText(formatTime(dateTime));
                    tvContent.setText(bean.Content);
                    userHeadView.setUser(bean.UserId, bean.UserIco, bean.UserName);

                    tvName.setUser(bean.UserId, bean.UserName);

                    delete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String commentId = bean.CommentId;
                            deleteComment(papersQuestionId, commentId, position);
                        }
                    });
                }

                @Override
                public void bindData(ViewHolder holder, CommentUser item, int position) {
                    bindComment(holder, item, position);
                }
            };
								
            commentGrid.setAdapter(commentAdapter);
        }

        /**
         * Uses the score field's window token, so the keyboard opened for this field is the one
         * hidden.
         */
        private void hideKeyboard() {
            if (scoreInput != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(scoreInput.getWindowToken(), 0);
            }
        }

        /**
         * Swaps "/" for "-" so both date forms match the "yyyy-MM-dd HH:mm:ss" pattern, then
         * converts to "MM-dd HH:mm".
         */
        public String formatTime(String dateTime) {
            String date = null;
            if (dateTime.contains("/")) {
                date = dateTime.replace("/", "-");
            } else {
                date = dateTime;
            }

            date = DateUtil.convertDateFormat(date, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");
            return date;
        }

        /**
         * Sets every view of the page from paper, so a recycled holder shows nothing from its
         * previous page. A null paper changes only position.
         */
        public void bind(int position, final MarkPaper paper) {
            this.position = position;
            if (paper != null) {
                this.paper = paper;
                papersQuestionId = paper.Id;

                // The leading "-" is a placeholder; the span below draws the subjective-question
                // icon over that first character. For example, Stem "Explain X" with Score 10
                // becomes "-   Explain X  (10分)".
                String title = "-   " + paper.Stem + "  (" + paper.Score + "分)";
                // 创建一个String Builder并将pic作为图像标记插入到String。使用setSpan()替换占位符的文本。
                SpannableStringBuilder builder = new SpannableStringBuilder(title);
                AlignedImageSpan span = new AlignedImageSpan(mContext, R.drawable.exam_icon_subjectquestion, true);
                // 替换第一个字符
                builder.setSpan(span, 0, 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(builder);
                if (paper.ImageList != null && paper.ImageList.size() > 0) {
                    imageView.setVisibility(View.VISIBLE);
                    // Only the first image is shown and passed to the full-screen viewer.
                    String imageUrl = paper.ImageList.get(0).Url;
                    ImageLoader.getInstance().displayImage(imageUrl, imageView, BitmapUtils.plainOptions());
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ImageScaleShowActivity.class);
                            List<String> imageUrls = new ArrayList<>();
                            imageUrls.add(imageUrl);
                            intent.putExtra("imageUrls", (ArrayList<String>) imageUrls);
                            intent.putExtra("imageLocation", new ImageLocation(imageView));
                            jumpToActivity(intent);
                        }

                    });
                } else {
                    imageView.setVisibility(View.GONE);
                }
                // The input is cleared only for IsTakeScore "1"; any other unscored value keeps
                // the field's current text.
                if (TextUtils.equals("1", paper.IsTakeScore)) {
                    scoreInput.setText("");
                }
                String keyword = paper.Keyword;
                // With a keyword set, matches in the answer are drawn in the default red colour;
                // otherwise the answer is shown plain.
                if (!TextUtils.isEmpty(keyword)) {
                    String answer = paper.Answer;
                    SpannableString spannableString = KeywordHighlighter.highlight(getResources().getColor(R.color.defaultRed), answer, keyword);
                    resultView.setText(spannableString);

                } else {
                    resultView.setText(paper.Answer);
                }
                if (!TextUtils.isEmpty(keyword)) {
                    // Keywords are stored separated by "|" and shown joined by a full-width comma,
                    // so "a|b" shows as "a，b".
                    keywordView.setText(keyword.replace("|", "，"));
                } else {
                    keywordView.setText("");
                }

                // 如果已经评分，则显示最终得分
                if (TextUtils.equals("2", paper.IsTakeScore)) {
                    // A scored answer shows the final score and the marker's name and hides the
                    // input and submit button; an unscored one does the reverse.
                    scoreView.setVisibility(View.VISIBLE);
                    commentNameView.setVisibility(View.VISIBLE);
                    scoreInput.setVisibility(View.GONE);
                    submitButton.setVisibility(View.GONE);
                    String str = paper.myScore + "分";
                    SpannableStringBuilder s = new SpannableStringBuilder(str);
                    AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(24, true);// true表示单位是dp
                    s.setSpan(sizeSpan, 0, str.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
                    scoreView.setText(s);
                    commentNameView.setText(paper.readName);
                } else {
                    scoreView.setVisibility(View.GONE);
                    commentNameView.setVisibility(View.GONE);
                    scoreInput.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                }

                // The divider lines and the "点评 n" summary appear only when the answer has at
                // least one comment.
                if (paper.questionCommentList != null && paper.questionCommentList.size() > 0) {
                    lineView.setVisibility(View.VISIBLE);
                    lineView2.setVisibility(View.VISIBLE);
                    // 所有点评部分目前可见 只看评论内容
                    sumLayout.setVisibility(View.VISIBLE);
                    sumView.setText("点评 " + paper.questionCommentList.size());
                } else {
                    lineView.setVisibility(View.GONE);
                    lineView2.setVisibility(View.GONE);
                    sumView.setText("");
                    sumLayout.setVisibility(View.GONE);
                }
                // Comments are copied into this holder's own list, so the adapter never shares
                // the model's list; a null list leaves it empty.
                comments.clear();
                if (paper.questionCommentList != null) {
                    comments.addAll(paper.questionCommentList);
                }
                commentAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Gives the inner listeners an explicit reference to this activity's examMarkBean.
         */
        final ExamMarkActivity getOuterActivity() {
            return ExamMarkActivity.this;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the title counter one-based, so page index 2 of 5 shows "(3/5)".
     */
    @Override
    public void onPageSelected(int position) {
        getHeadBar().setTitleText(title + "答卷" + "(" + (position + 1) + "/" + examMarkBean.PapersQuestionList.size() + ")");

    }

    /**
     * Handles only RESULT_OK for request 80. The returned comment goes to the front of the
     * answer's list, which is created if missing, and the pages are then rebound.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 80) {
                // "postion" is the page index that was sent to the comment screen and returned
                // unchanged, so the comment lands on the answer it was written for.
                int position = data.getIntExtra("postion", 0);
                CommentUser commentUser = (CommentUser) data.getSerializableExtra("bean");
                MarkPaper markPaper = examMarkBean.PapersQuestionList.get(position);
                if (commentUser != null) {
                    if (markPaper.questionCommentList == null) {
                        markPaper.questionCommentList = new ArrayList<>();
                    }
                    markPaper.questionCommentList.add(0, commentUser);
                }
                pagerAdapter.notifyDataSetChanged();
                // 重置最新的position
                viewPager.setCurrentItem(position);
            }
        }
    }

    /**
     * The intent extras must be read before loadMarkData, because the request sends targetUserId
     * and examinationId.
     */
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

    /**
     * Saves the page now showing under the same targetUserId + examinationId key that setupPager
     * reads, so reopening the same student's exam returns to that page. Nothing is saved if the
     * pager was never built.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(viewPager != null){
            int currentItem = viewPager.getCurrentItem();//当前页码
            BaseApplication.getInstance().putInt(true, targetUserId + examinationId, currentItem);
        }
    }  
}
