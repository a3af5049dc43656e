/*
 * Shows one answered exam question in detail: it reads an ExaminationQuestion and an exercise flag
 * from the launching Intent, then fills in the title, an optional question image and a result
 * section. onCreate sets the layout, reads both extras and calls showQuestion, which looks up
 * every view before handing off to bindChoiceQuestion and bindSubjectQuestion. Each of those acts
 * only for its own question types, so for a given question at most one of them changes the result
 * area. Choice options and reviewer comments are listed through two inner adapters built on
 * CommonAdapter. Tapping an image opens ImageScaleShowActivity with that single URL and the view's
 * on-screen location.
 */
package com.tormerex.cloud.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.bean.CommentUser;
import com.tormerex.cloud.bean.ExaminationQuestion;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.sortkey.DateUtils;
import com.tormerex.cloud.sortkey.ImageOptions;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.CenterImageSpan;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ExamExecutorErrorDeatilActivity extends BaseActivity {

    private TextView titleView;
    private ImageView imageView;
    private ScrollListView gridView;
    private LinearLayout selectResultLayout;
    private TextView selectResultView;
    private LinearLayout subjectLayout;
    private TextView subjectResultView;
    private TextView scoreView;
    private TextView commentNameView;
    private LinearLayout sumLayout;
    private TextView sumView;
    private ScrollListView subjectListView;
    private LinearLayout subjectResultLayout;

    /**
     * Created on the first subject-question bind and reused afterwards. comments is its backing
     * list, so the list is refilled in place rather than replaced.
     */
    private ExamExecutorErrorDeatilActivity.CommentAdapter commentAdapter;
    private List<CommentUser> comments = new ArrayList<CommentUser>();
    private ExaminationQuestion question;
    /**
     * Read from the "isExercise" extra, defaulting to false. For type 3 questions it decides
     * whether exerciseLayout or subjectLayout is shown.
     */
    private boolean isExercise;
    private LinearLayout exerciseLayout;
    private View dividerView;

    public ExamExecutorErrorDeatilActivity() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Needs setContentView to have run and question to be non-null, because it logs
     * question.toString() and calls findViewById for every view field before either bind method
     * runs.
     */
    private void showQuestion() {
        LogUtil.log("mExaminationQuestion============" + question.toString());
        getHeadBar().setTitleText("试题详情");
        getHeadBar().setRightVisible(false);

        titleView = (TextView) findViewById(R.id.titleView);
        imageView = (ImageView) findViewById(R.id.imageView);
        gridView = (ScrollListView) findViewById(R.id.gridView);
        selectResultLayout = (LinearLayout) findViewById(R.id.select_resultLayout);
        selectResultView = (TextView) findViewById(R.id.tv_select_resultView);
        subjectLayout = (LinearLayout) findViewById(R.id.ll_subject);
        subjectResultView = (TextView) findViewById(R.id.tv_subject_result);
        scoreView = (TextView) findViewById(R.id.tv_score);
        commentNameView = (TextView) findViewById(R.id.tv_comment_name);
        sumLayout = (LinearLayout) findViewById(R.id.ll_sum);
        sumView = (TextView) findViewById(R.id.tv_sum);
        subjectListView = (ScrollListView) findViewById(R.id.subject_scrollView);
        subjectResultLayout = (LinearLayout) findViewById(R.id.subject_resultLayout);
        exerciseLayout = (LinearLayout) findViewById(R.id.ll_subject_exercise);
        dividerView = findViewById(R.id.line_3);
        SpannableStringBuilder titleSpannableString;
        // A zero FullScore drops the score suffix. For example, FullScore 5 with stem "Q" gives "-
        // Q (5分)", and FullScore 0 gives "-   Q".
        if (question.FullScore == 0) {
            titleSpannableString = new SpannableStringBuilder("-   " + question.Stem);
        } else {
            titleSpannableString = new SpannableStringBuilder("-   " + question.Stem + " (" + question.FullScore + "分)");
        }

        // The span covers only index 0, the leading "-", so the type icon is drawn in its place
        // and the spaces keep a gap before the stem. Type 2 gets the multiple_choice drawable,
        // type 1 the single_choice drawable, and every other value the subject-question drawable.
        if (question.PapersQuestionType == 2) {
            titleSpannableString.setSpan(new CenterImageSpan(mContext, R.drawable.exam_ic_examination_multiple_choice, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(titleSpannableString);
        } else if (question.PapersQuestionType == 1) {
            titleSpannableString.setSpan(new CenterImageSpan(mContext, R.drawable.exam_ic_examination_single_choice, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(titleSpannableString);
        } else {
            titleSpannableString.setSpan(new CenterImageSpan(mContext, R.drawable.exam_icon_subjectquestion, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(titleSpannableString);
        }


        // Only the first entry of ImageList is displayed. A null or empty list hides the view
        // entirely.
        if (question.ImageList != null && question.ImageList.size() > 0) {
            imageView.setVisibility(View.VISIBLE);
            // Declared final so the click listener below can capture it. The viewer receives a
            // one-element list holding only this URL.
            final String imageUrl = question.ImageList.get(0).Url;
            ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageOptions.getDefaultOptions());
            imageView.setOnClickListener(new View.OnClickListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ImageScaleShowActivity.class);
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add(imageUrl);
                    intent.putExtra("imageUrls", urls);
                    intent.putExtra("imageLocation", new ImageLocation(imageView));
                    jumpToActivity(intent);
                }
            });
        } else {
            imageView.setVisibility(View.GONE);
        }

        // Choice binding runs before subject binding. Each checks PapersQuestionType itself, so
        // for a type outside 1 to 3 neither changes visibility and the layout's defaults remain.
        bindChoiceQuestion();
        bindSubjectQuestion();
    }


    /**
     * Runs only for type 3. It hides the choice views, shows the written answer and score, and
     * fills the comment list from question.questionCommentList.
     */
    private void bindSubjectQuestion() {

        if (question.PapersQuestionType == 3) {
            gridView.setVisibility(View.GONE);
            selectResultLayout.setVisibility(View.GONE);
            selectResultView.setVisibility(View.GONE);
            if (isExercise) {
                exerciseLayout.setVisibility(View.VISIBLE);
                subjectLayout.setVisibility(View.GONE);
            } else {
                exerciseLayout.setVisibility(View.GONE);
                subjectLayout.setVisibility(View.VISIBLE);

            }
            subjectResultLayout.setVisibility(View.VISIBLE);
            scoreView.setVisibility(View.VISIBLE);

            // Hidden first, then shown again below only when readName is non-empty.
            commentNameView.setVisibility(View.GONE);
            sumLayout.setVisibility(View.GONE);
            subjectListView.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(question.readName)){
                commentNameView.setVisibility(View.VISIBLE);
                commentNameView.setText(question.readName);
            }else
                commentNameView.setVisibility(View.GONE);

            // The count label and the divider appear together only when there is at least one
            // comment. With no comments, the shared list keeps whatever it held before, which is
            // empty on a first bind.
            if (question.questionCommentList != null && question.questionCommentList.size() > 0) {
                sumLayout.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                sumView.setText("点评 " + question.questionCommentList.size());
                this.comments.clear();
                this.comments.addAll(question.questionCommentList);
            } else {
                sumLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }

            // On the first call the adapter is attached to the list view. On later calls only a
            // refresh is needed, since the adapter already holds the same comments list.
            if (commentAdapter == null) {
                commentAdapter = new CommentAdapter(this, comments, R.layout.exam_item_mark_comment);
                subjectListView.setAdapter(commentAdapter);
            } else {
                commentAdapter.notifyDataSetChanged();
            }

            String questionAnswer = question.Answer;
            int score = question.Score;

            // An empty or null Answer shows the "not answered" text in place of the answer.
            if (TextUtils.isEmpty(questionAnswer)) {
                subjectResultView.setText("本题未作答");
            } else {
                subjectResultView.setText(questionAnswer);
            }
            // The size span stops one character short of the end, so only the number is enlarged
            // and the trailing "分" keeps its normal size. For example, score 8 gives "8分" with the
            // span over index 0 to 1, which is "8" at 24dp.
            String scoreStr = score + "分";
            SpannableStringBuilder spannableString = new SpannableStringBuilder(scoreStr);
            spannableString.setSpan(new AbsoluteSizeSpan(24, true), 0, scoreStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            scoreView.setText(spannableString);
        }
    }

    /**
     * Runs only for types 1 and 2. It shows the option grid and builds a single line with the
     * user's answer in red and the correct answer in green.
     */
    private void bindChoiceQuestion() {
        if (question.PapersQuestionType == 1 || question.PapersQuestionType == 2) {
            gridView.setVisibility(View.VISIBLE);
            selectResultLayout.setVisibility(View.VISIBLE);
            selectResultView.setVisibility(View.VISIBLE);
            subjectLayout.setVisibility(View.GONE);
            List<ExaminationQuestion.QuestionOption> options = question.PapersQuestionOptionList;
            // With a null option list no adapter is set, but the grid stays visible.
            if (options != null) {
                OptionAdapter optionAdapter = new OptionAdapter(this, options, R.layout.exam_item_examination_question_option_layout);
                gridView.setAdapter(optionAdapter);
            }


            ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.defaultRed));
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(getResources().getColor(R.color.defaultGreen));

            SpannableStringBuilder selectStringBuilder;
            // The prefix depends on whether dealAnswerContent() is empty: "本题未作答" when it is,
            // "你的错误答案" otherwise.
            if(TextUtils.isEmpty(question.dealAnswerContent())){
                selectStringBuilder = new SpannableStringBuilder("本题未作答");
            }else{
                selectStringBuilder = new SpannableStringBuilder("你的错误答案");
            }
            // Offsets are taken as each piece is appended, so the spans line up with the text. For
            // user answer "B" and correct answer "C": start=6, end=7, rightStart=16 (after the
            // 9-character "     正确答案"), rightEnd=17. An empty user answer makes start equal end,
            // so the red span covers nothing.
            int start = selectStringBuilder.length();
            selectStringBuilder.append("" + question.dealAnswerContent());
            int end = selectStringBuilder.length();
            selectStringBuilder.append("     正确答案");
            int rightStart = selectStringBuilder.length();
            selectStringBuilder.append("" + question.Answer);
            int rightEnd = selectStringBuilder.length();
            selectStringBuilder.setSpan(redSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            selectStringBuilder.setSpan(greenSpan, rightStart, rightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            selectResultView.setText(selectStringBuilder);
            // When IsRightAndWrong is 1 the whole result row is hidden, even though its text was
            // built above.
            if(question.IsRightAndWrong == 1){
                selectResultLayout.setVisibility(View.GONE);
            }else{
                selectResultLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Expects a non-null string in "yyyy-MM-dd HH:mm:ss" form, with either slashes or dashes as
     * date separators. Slashes are turned into dashes before DateUtils reformats the value to
     * "MM-dd HH:mm", so "2/..." style input parses with the same pattern.
     */
    public String formatTime(String createTime) {
        if (createTime.contains("/")) {
            createTime = createTime.replace("/", "-");
        }
        return DateUtils.formatDate(createTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");
    }

    /**
     * Binds each choice option. It reads the enclosing activity's question to decide which options
     * are marked as correct.
     */
    class OptionAdapter extends CommonAdapter {

        public OptionAdapter(Context mContext, List<ExaminationQuestion.QuestionOption> info, int layoutId) {
            super(mContext, info, layoutId);
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public void bindData(ViewHolder holder, Object info, int position) {
            ExaminationQuestion.QuestionOption option = (ExaminationQuestion.QuestionOption) info;
            bindOption(holder, option, position);
        }

        public void bindOption(ViewHolder holder, ExaminationQuestion.QuestionOption option, int position) {
            LinearLayout llOption = (LinearLayout) holder.getView(R.id.ll_option);
            TextView typeView = (TextView) holder.getView(R.id.typeView);
            // Clearing the text first ensures the matched branch shows only the check icon, even
            // if this view held a letter before.
            typeView.setText("");
            // This is a substring test on Answer. For Answer "AC", options "A" and "C" get the
            // right icon with no letter, while "B" gets the normal background with its letter.
            if (question.Answer.contains(option.Name)) {
                typeView.setBackgroundResource(R.drawable.exam_ic_examination_right);
            } else {
                typeView.setBackgroundResource(R.drawable.exam_option_normal_bg);
                typeView.setText(option.Name);
            }
            TextView titleView = (TextView) holder.getView(R.id.titleView);
            titleView.setText(option.OptionContent);
            final ImageView imageView = (ImageView) holder.getView(R.id.imageView);
            // Like the question image, only the first option image is shown. A tap opens the
            // scaled viewer for that URL from this row's view.
            if (option.ImageList != null && option.ImageList.size() > 0) {
                imageView.setVisibility(View.VISIBLE);
                final String imageUrl = option.ImageList.get(0).Url;
                ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageOptions.getDefaultOptions());

                imageView.setOnClickListener(new View.OnClickListener() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(Predicate.class);
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ImageScaleShowActivity.class);
                        ArrayList<String> urls = new ArrayList<String>();
                        urls.add(imageUrl);
                        intent.putExtra("imageUrls", urls);
                        intent.putExtra("imageLocation", new ImageLocation(imageView));
                        jumpToActivity(intent);
                    }
                });
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity_exam_executor_error_detail);
        // The "result" extra must hold a serializable ExaminationQuestion. showQuestion then reads
        // its fields without further null checks.
        question = (ExaminationQuestion) getIntent().getSerializableExtra("result");
        isExercise = getIntent().getBooleanExtra("isExercise", false);
        showQuestion();
    }


    /**
     * Binds reviewer comments for subject questions. This screen only displays them, so no delete
     * action is offered.
     */
    class CommentAdapter extends CommonAdapter {

        public CommentAdapter(Context mContext, List<CommentUser> info, int layoutId) {
            super(mContext, info, layoutId);
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public void bindData(ViewHolder holder, Object info, int position) {
            CommentUser comment = (CommentUser) info;
            bindComment(holder, comment, position);
        }

        public void bindComment(ViewHolder holder, CommentUser comment, int position) {
            final UserHeadView head = (UserHeadView) holder.getView(R.id.iv_head);
            final UserNameView name = (UserNameView) holder.getView(R.id.tv_name);
            TextView time = (TextView) holder.getView(R.id.tv_time);
            TextView content = (TextView) holder.getView(R.id.tv_content);
            LinearLayout delete = (LinearLayout) holder.getView(R.id.delete);
            // The row layout includes a delete control, which is always hidden here.
            delete.setVisibility(View.GONE);
            // The time shown is CreateTime passed through formatTime, so it must be non-null and
            // in the form formatTime parses.
            time.setText(formatTime(comment.CreateTime));
            content.setText(comment.Content);
            // The head and name views are bound from the same user id and name, so both show the
            // same commenter.
            head.bindUser(comment.UserId, comment.UserIco, comment.UserName);
            name.bindUser(comment.UserId, comment.UserName);
        }

    }

}
