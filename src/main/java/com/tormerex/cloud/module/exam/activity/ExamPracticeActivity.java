/*
 * Runs a paged question practice screen in one of three modes: random, special (by class ids) or
 * wrong-question review. Each static starter passes a mode number and a title. onCreate reads them
 * and calls loadQuestions, which fetches an ExaminationInfo and hands its question list to a
 * ViewPager through QuestionPagerAdapter. Each page is a recycled QuestionHolder that draws the
 * stem, image and options. It records picks on the shared ExaminationQuestion objects and sends
 * answers through commitAnswer. onPageSelected asks loadMoreQuestions for the next page when the
 * user reaches the last loaded question. The answer-card screen reads the same list through
 * App.monitor.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.bean.exam.ExaminationInfo;
import com.tormerex.cloud.bean.exam.ExaminationQuestion;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.AlignedImageSpan;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.MaxLengthInputFilter;
import com.tormerex.core.app.BaseApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 随机练习、专项练习、错题巩固
 */
public class ExamPracticeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Base title from the intent; onPageSelected and handleInfo append the "(current/total)"
     * counter to it.
     */
    private String title;
    /**
     * Created only after the first load returns a non-empty list, so it stays null until then.
     */
    private QuestionPagerAdapter adapter;
    private ViewPager viewPager;
    private EmptyView emptyView;

    /**
     * Mode from the intent: 1 random, 2 special, 3 wrong-question review, or -1 when the extra is
     * missing.
     */
    private int practiceType;

    private ExaminationInfo examinationInfo;
    /**
     * The one list shared by this activity, the adapter and App.monitor; loadMoreQuestions appends
     * to it in place.
     */
    private List<ExaminationQuestion> questions;

    /**
     * Total question count reported by the server; onPageSelected compares it with the loaded
     * count to decide whether to fetch more.
     */
    private int totalCount = 0;
    /**
     * One-based number of the last page requested; onPageSelected increments it before loading
     * more, and a retryable failure rolls it back.
     */
    private int pageIndex = 1;
    /**
     * Rows per page for the paged special-practice requests.
     */
    private int pageSize = 10;

    /**
     * Comma-joined class ids for special practice, read from the intent in loadQuestions and
     * reused by loadMoreQuestions.
     */
    private String classIds;


    /**
     * Opens the screen in mode 1, which posts only the session params to the random-practice
     * endpoint.
     */
    public static void startRandomPractice(BaseActivity activity) {
        Intent intent = new Intent(activity, ExamPracticeActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("title", "随机练习");
        activity.jumpToActivity(intent);
    }

    /**
     * Opens the screen in mode 2; classIds travels as an extra and is sent with every page
     * request.
     */
    public static void startSpecialPractice(BaseActivity activity, String classIds) {
        Intent intent = new Intent(activity, ExamPracticeActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("classIds", classIds);
        intent.putExtra("title", "专项练习");
        activity.jumpToActivity(intent);
    }

    /**
     * Opens the screen in mode 3, which sends the current user id to the wrong-practice endpoint.
     */
    public static void startWrongPractice(BaseActivity activity) {
        Intent intent = new Intent(activity, ExamPracticeActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("title", "错题巩固");
        activity.jumpToActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 810 is the request code used when opening the answer card.
        if (RESULT_OK == resultCode) {
            // The card hands back the picked index under "position"; if it is missing the pager
            // jumps to the first question.
            if (requestCode == 810) {
                int position = data.getIntExtra("position", 0);
                viewPager.setCurrentItem(position);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity_exam_practice);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        Intent intent = getIntent();
        // Any value other than 1, 2 or 3 leaves loadQuestions with a null url.
        practiceType = intent.getIntExtra("type", -1);
        title = intent.getStringExtra("title");
        getHeadBar().setTitleText(title);
        getHeadBar().setRightText("答题卡");
        getHeadBar().setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The card opens only after a successful load and with session params present.
                // questions is put into App.monitor so the card sees the same objects and their
                // current answer state.
                if (examinationInfo != null) {
                    App.getInstance();
                    if (App.sessionParams != null) {
                        Intent intent = new Intent(ExamPracticeActivity.this, QuestionCardActivity.class);
                        App.getInstance();
                        App.monitor = questions;
                        intent.putExtra("ExamPractice", "1111111");
                        startActivityForResult(intent, 810);
                    }
                }
            }
        });
        // The first-run guide is shown once; the stored flag is set to false right after, so later
        // launches skip it.
        if (BaseApplication.getInstance().getBoolean(true, "isExamViewPagerFirst",
                true)) {
            getGuideView().setGuideLayout(R.layout.view_exam_pager_guide_layout);
            getGuideView().show();
            BaseApplication.getInstance().putBoolean(true, "isExamViewPagerFirst",
                    false);
        }
        loadQuestions();
    }

    /**
     * Builds the mode-specific request and replaces the pager contents with the result. Only mode
     * 2 is paged; modes 1 and 3 send no page or rows, and the server decides how many questions
     * come back.
     */
    private void loadQuestions() {
        RequestParams params = new RequestParams(App.sessionParams);
        String url = null;
        if (practiceType == 1) {
            url = "mExam/StartRandomPractice";
        } else if (practiceType == 3) {
            // Wrong-question review is scoped to the signed-in user taken from the session params.
            params.put("targetUserId", App.sessionParams.get("currentUserId"));
            url = "mExam/StartWrongPractice";
        } else if (practiceType == 2) {
            classIds = getIntent().getStringExtra("classIds");
            params.put("targetUserId", App.sessionParams.get("currentUserId"));
            params.put("ClassIds", classIds);
            params.put("page", pageIndex);
            params.put("rows", pageSize);
            url = "mExam/StartSpecialPractice";
        }
        // The response is parsed as ExaminationInfo; the blocking dialog is shown for the whole
        // request and closed in handFinish.
        HttpUtil.request(mContext, url, params, new ObjectResponseHandler(ExaminationInfo.class) {

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            public void handleInfo(ExaminationInfo info) {
                examinationInfo = info;
                // totalCount comes from the server's full count, not from the list size, so paging
                // can tell there are more questions to fetch.
                totalCount = examinationInfo.PapersQuestionAllCount;
                getHeadBar().setTitleText(title + "(1/" + totalCount + ")");
                viewPager.setCurrentItem(0);
                getHeadBar().setRightVisible(true);
                if (info.PapersQuestionList != null && !info.PapersQuestionList.isEmpty()) {
                    questions = info.PapersQuestionList;
                    // Resets paging because this list is page 1 of the result.
                    pageIndex = 1;
                    // A fresh adapter starts with an empty holder cache and points at the new
                    // list.
                    adapter = new QuestionPagerAdapter(questions);
                    viewPager.setAdapter(adapter);
                    emptyView.setVisibility(View.GONE);
                } else {
                    //没有查询到练习的问题
                    emptyView.showEmptyResult();
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                handleInfo((ExaminationInfo) obj);
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                // Retryable errors offer a retry button that hides the empty view and repeats the
                // whole first load. Server errors show the server's message, and any other error
                // shows a generic server error.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadQuestions();
                        }
                    });
                } else if (error.getErrorType() == ErrorType.SERVER_ERROR) {
                    emptyView.showError(0, error.getMessage());
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 加载更多专项练习题目
     *
     * @param pageIndex 要加载的页码
     * @param position  加载后停留的页面位置
     */
    private void loadMoreQuestions(int pageIndex, final int position) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetUserId", App.sessionParams.get("currentUserId"));
        params.put("ClassIds", classIds);
        params.put("page", pageIndex);
        params.put("rows", pageSize);
        HttpUtil.request(mContext, "mExam/StartSpecialPractice", params, new ObjectResponseHandler(ExaminationInfo.class) {

            // onPageSelected already calls showMyDialog before this request starts, so nothing is
            // shown here; handFinish still closes it.
            @Override
            protected void handStart() {
                // 对话框已在翻页时显示
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            public void handleInfo(ExaminationInfo info) {
                // Keeps the user on the page that triggered the load, both before and after the
                // data set changes.
                viewPager.setCurrentItem(position);
                if (info.PapersQuestionList != null && !info.PapersQuestionList.isEmpty()) {
                    // questions is the same list object the adapter and App.monitor
                    // hold. Appending here changes what getCount returns, which
                    // notifyDataSetChanged then picks up.
                    questions.addAll(info.PapersQuestionList);
                    adapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(position);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                handleInfo((ExaminationInfo) obj);
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                // Rolling the field back means the next arrival on the last page asks for the same
                // page number again instead of skipping it.
                if (error.isRetryable()) {
                    ExamPracticeActivity.this.pageIndex--;
                } else if (error.getErrorType() == ErrorType.SERVER_ERROR) {
                    emptyView.showError(0, error.getMessage());
                } else {
                    emptyView.showServerError();
                }
            }
        });
    }

    /**
     * Serves one QuestionHolder per page and recycles holders that the ViewPager destroys.
     * getCount reads the list it was given, so items appended to it show up after
     * notifyDataSetChanged.
     */
    private class QuestionPagerAdapter extends PagerAdapter {

        private List<QuestionHolder> cachedHolders = new ArrayList<QuestionHolder>();
        private List<ExaminationQuestion> questions;

        public QuestionPagerAdapter(List<ExaminationQuestion> questions) {
            this.questions = questions;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            QuestionHolder holder = (QuestionHolder) object;
            container.removeView(holder.itemView);
            cachedHolders.add(holder);
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            QuestionHolder holder = null;
            if (cachedHolders.size() == 0) {
                holder = new QuestionHolder(questions.get(position));
            } else {
                holder = cachedHolders.remove(0);
            }
            container.addView(holder.itemView, 0);
            holder.bindQuestion(questions.get(position));
            return holder;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by the holder's root view, since instantiateItem returns the
            // holder rather than the view.
            return view == ((QuestionHolder) object).itemView;
        }

    }

    /**
     * Holds the views of one question page and fills them from an ExaminationQuestion. All answer
     * state is written back into the question and option objects, so it survives recycling and
     * reaches the answer card.
     */
    private class QuestionHolder implements View.OnTouchListener {
        public View itemView;

        private EditText subjectEdit;
        private LinearLayout subjectLayout;
        private LinearLayout exerciseLayout;

        private ImageView imageView;
        private TextView titleView;
        private LinearLayout addLayout;

        private View resultLayout;
        private TextView resultView;
        private TextView saveButton;

        private LinearLayout answerHintLayout;
        private TextView rightHintView;
        private TextView rightView;
        private TextView wrongHintView;
        private TextView wrongView;

        /**
         * Set only from the constructor; bindQuestion works with its own parameter, so the save
         * listener acts on whichever question was bound last.
         */
        private ExaminationQuestion question;

        public QuestionHolder(ExaminationQuestion question) {
            this.question = question;
            // Inflated without a parent; instantiateItem adds it to the ViewPager.
            itemView = LayoutInflater.from(ExamPracticeActivity.this).inflate(R.layout.exam_item_examination_practice_layout, null);

            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            resultView = (TextView) itemView.findViewById(R.id.resultView);
            resultLayout = itemView.findViewById(R.id.resultLayout);

            subjectLayout = (LinearLayout) itemView.findViewById(R.id.ll_subject);
            subjectEdit = (EditText) itemView.findViewById(R.id.et_subjectContent);
            // The filter is built with 501 and a message that says the 500-character limit has
            // been reached.
            InputFilter[] filters = {new MaxLengthInputFilter(501, "字数已达到500字上限！")};
            subjectEdit.setFilters(filters);
            // The touch listener lets the essay box scroll inside the pager; see onTouch.
            subjectEdit.setOnTouchListener(this);

            exerciseLayout = (LinearLayout) itemView.findViewById(R.id.ll_subject_exercise);
            titleView = (TextView) itemView.findViewById(R.id.titleView);
            saveButton = (TextView) itemView.findViewById(R.id.bt_save);

            answerHintLayout = (LinearLayout) itemView.findViewById(R.id.ll_answer_hint);
            answerHintLayout.setVisibility(View.GONE);

            rightView = (TextView) itemView.findViewById(R.id.tv_right);
            wrongView = (TextView) itemView.findViewById(R.id.tv_wrong);

            wrongHintView = (TextView) itemView.findViewById(R.id.tv_wrong_hint);
            rightHintView = (TextView) itemView.findViewById(R.id.tv_right_hint);

            addLayout = (LinearLayout) itemView.findViewById(R.id.ll_add);
        }

        /**
         * Redraws every part of the page for the given question, setting both visible and hidden
         * states, because a recycled holder still shows the previous question. Modes 1, 2 and 3
         * all take the answer path, which covers every starter.
         */
        private void bindQuestion(ExaminationQuestion question) {
            if (question != null) {

                /**问答题**/
                if (!TextUtils.isEmpty(question.subjectAnswer)) {
                    subjectEdit.setText(question.subjectAnswer);
                    subjectEdit.setSelection(question.subjectAnswer.length());
                } else {
                    subjectEdit.setText("");
                }

                // Type 3 (essay) shows the exercise layout and hides the result area; other types
                // do the reverse.
                if (question.PapersQuestionType == 3) {
                    subjectEdit.setVisibility(View.GONE);
                    subjectLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.GONE);
                    exerciseLayout.setVisibility(View.VISIBLE);
                } else {
                    exerciseLayout.setVisibility(View.GONE);
                    subjectLayout.setVisibility(View.GONE);
                    subjectEdit.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                }

                // The option list is shown only for type 1 (single choice) and type 2 (multiple
                // choice).
                if (question.PapersQuestionType == 1 || question.PapersQuestionType == 2) {
                    addLayout.setVisibility(View.VISIBLE);
                } else {
                    addLayout.setVisibility(View.GONE);
                }

                SpannableStringBuilder builder = null;
                // For example, Stem "Q" with Score 5 gives "-   Q (5分)"; a score of 0 drops the
                // suffix.
                if (question.Score == 0) {
                    builder = new SpannableStringBuilder("-   " + question.Stem + "");
                } else {
                    builder = new SpannableStringBuilder("-   " + question.Stem + " (" + question.Score + "分)");
                }

                AlignedImageSpan imageSpan;
                if (question.PapersQuestionType == 2) {
                    imageSpan = new AlignedImageSpan(mContext, R.drawable.exam_ic_examination_multiple_choice, true);
                } else if (question.PapersQuestionType == 1) {
                    imageSpan = new AlignedImageSpan(mContext, R.drawable.exam_ic_examination_single_choice, true);
                } else {
                    imageSpan = new AlignedImageSpan(mContext, R.drawable.exam_icon_subjectquestion, true);
                }
                // The leading "-" is a placeholder that the span at index 0 covers with the type
                // icon: multiple, single, or essay for anything else.
                builder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(builder);

                // Only the first stem image is shown. A null entry gives an empty URL, and tapping
                // opens the zoom screen with that single URL and the view's on-screen position.
                if (question.ImageList != null && question.ImageList.size() > 0) {
                    imageView.setVisibility(View.VISIBLE);
                    Image image = question.ImageList.get(0);
                    String Url = (image == null ? "" : image.Url);
                    ImageLoader.getInstance().displayImage(Url, imageView, BitmapUtils.plainOptions());
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ImageScaleShowActivity.class);
                            ArrayList<String> imagUrls = new ArrayList<String>();
                            imagUrls.add(Url);
                            intent.putExtra("imageUrls", imagUrls);
                            intent.putExtra("imageLocation", new ImageLocation(imageView));
                            jumpToActivity(intent);
                        }
                    });
                } else {
                    imageView.setVisibility(View.GONE);
                }
                bindOptions(question);
                // In each type branch below, the last write decides the save button's visibility.
                if (practiceType == 1 || practiceType == 3 || practiceType == 2) {

                    if (question.PapersQuestionType == 2) {
                        saveButton.setVisibility(View.VISIBLE);
                    } else {
                        saveButton.setVisibility(View.GONE);
                    }

                    if (question.isShowAnswerHint) {
                        saveButton.setVisibility(View.GONE);
                    } else {
                        saveButton.setVisibility(View.VISIBLE);
                    }

                    if (question.PapersQuestionType == 1) {
                        // 单选
                        saveButton.setVisibility(View.GONE);
                        if (!question.isShowAnswerHint) {
                            answerHintLayout.setVisibility(View.GONE);
                        } else {
                            answerHintLayout.setVisibility(View.VISIBLE);
                            // On a right answer, wrongHintView is reused to show the success text
                            // and the other three views are hidden; on a wrong answer all four
                            // show the correct and the picked answer.
                            if (question.isRight) {
                                wrongHintView.setText("您答对了");
                                wrongHintView.setVisibility(View.VISIBLE);
                                rightView.setVisibility(View.GONE);
                                wrongView.setVisibility(View.GONE);
                                rightHintView.setVisibility(View.GONE);
                            } else {
                                rightView.setVisibility(View.VISIBLE);
                                wrongView.setVisibility(View.VISIBLE);
                                rightHintView.setVisibility(View.VISIBLE);
                                wrongHintView.setVisibility(View.VISIBLE);
                                wrongHintView.setText("你的错误答案");
                                rightView.setText(question.Answer);
                                wrongView.setText(question.selectAnswer);
                            }
                        }
                    } else if (question.PapersQuestionType == 2) {
                        //多选
                        saveButton.setVisibility(question.isShowAnswerHint ? View.GONE : View.VISIBLE);
                        if (!question.isShowAnswerHint) {
                            answerHintLayout.setVisibility(View.GONE);
                        } else {
                            answerHintLayout.setVisibility(View.VISIBLE);
                            if (question.isRight) {
                                rightView.setText(question.Answer);
                                wrongView.setText("无");
                            } else {
                                rightView.setText(question.Answer);
                                wrongView.setText(question.selectAnswer);
                            }
                        }
                    } else if (question.PapersQuestionType == 3) {
                        //问答题
                        saveButton.setVisibility(View.GONE);
                        answerHintLayout.setVisibility(View.GONE);
                    } else {
                        answerHintLayout.setVisibility(View.GONE);
                        saveButton.setVisibility(View.VISIBLE);
                    }
                    // Checking runs once: it hides the button, marks the question as answered and
                    // shows the hint area. It then compares the picks in multiSelect with Answer.
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveButton.setVisibility(View.GONE);
                            question.isShowAnswerHint = true;
                            answerHintLayout.setVisibility(View.VISIBLE);
                            LogManager.debug("-----" + question.Answer);
                            // Sorting makes the stored answer independent of tap order, so picks
                            // made as C then A are stored as "AC".
                            String[] strings = question.multiSelect.toArray(new String[question.multiSelect.size()]);
                            Arrays.sort(strings);
                            StringBuilder stringBuilder = new StringBuilder();
                            for (String str : strings) {
                                stringBuilder.append(str);
                            }
                            boolean isRight = true;
                            // With or without commas in Answer, the choice counts as right only if
                            // the number of picks equals the number of answer parts and every pick
                            // appears in Answer. For example, Answer "A,C" with picks {A, C} is
                            // right, and picks {A} fails on count. The check is a substring test
                            // on the Answer text.
                            if (question.multiSelect.size() == question.Answer.split(",").length) {
                                for (String str : question.multiSelect) {
                                    if (!question.Answer.contains(str)) {
                                        isRight = false;
                                        break;
                                    }
                                }
                            } else {
                                isRight = false ;
                            }
                            question.isRight = isRight;
                            question.selectAnswer = stringBuilder.toString();
                            // Only a wrong result is posted to the server here. The right answer
                            // is shown with its commas removed, so "A,C" is shown as "AC" beside
                            // the sorted picks.
                            if (!isRight) {
                                //答错了
                                commitAnswer(question.PapersId, question.Id, question.selectAnswer);
                                rightView.setVisibility(View.VISIBLE);
                                wrongView.setVisibility(View.VISIBLE);
                                rightHintView.setVisibility(View.VISIBLE);
                                wrongHintView.setVisibility(View.VISIBLE);
                                wrongHintView.setText("你的错误答案");
                                rightView.setText(question.Answer.replaceAll(",", ""));
                                wrongView.setText(stringBuilder.toString());
                            } else {
                                //答对了
                                wrongHintView.setText("您答对了");
                                wrongHintView.setVisibility(View.VISIBLE);
                                rightView.setVisibility(View.GONE);
                                wrongView.setVisibility(View.GONE);
                                rightHintView.setVisibility(View.GONE);
                            }
                            // Redraws the options in answered mode, which marks every option whose
                            // name appears in Answer.
                            bindOptions(question);
                        }
                    });
                }
            }
        }

        /**
         * Tells whether the text box has content to scroll. The text layout height is compared
         * with the height inside the compound padding. For example, a layout of 800 in a box of
         * 300 gives 500 of scroll range; at scrollY 0 the check 0 < 499 succeeds. Text that fits
         * exactly returns false. Shorter text gives a negative range and returns true only when
         * scrollY is above 0.
         */
        private boolean hasScrollableText(EditText editText) {
            int scrollY = editText.getScrollY(); // 等价于view.getScrollY()
            int scrollHeight = editText.getLayout().getHeight();
            int usefulHeight = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
            if (scrollHeight - usefulHeight == 0) {
                return false;
            }
            if (scrollY > 0 || scrollY < scrollHeight - usefulHeight - 1) {
                // 滚动条的状态有两种，即：顶部和底部。顶部时scrollY=0;底部时，scrollY就等于scrollHeight-usefulHeight。
                // 考虑到各种意外情况，所以>0，<height-1.当出现这种可能时，可以认为存在可滚动的文字。
                return true;
            }
            return false;
        }

        /**
         * 处理控件的滑动冲突
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.et_subjectContent) {
                if (hasScrollableText(subjectEdit)) {
                    itemView.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        itemView.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
            return false;
        }


        /**
         * Rebuilds the option rows from scratch for one question, inflating a row per option in
         * list order. When the option list is null or empty it returns before clearing addLayout.
         */
        private void bindOptions(final ExaminationQuestion examQuestion) {
            List<ExaminationQuestion.QuestionOption> options = examQuestion.PapersQuestionOptionList;
            if (options == null || options.isEmpty()) return;
            addLayout.removeAllViews();
            for (int i = 0; i < options.size(); i++) {
                final ExaminationQuestion.QuestionOption choice = options.get(i);
                View optionView = LayoutInflater.from(ExamPracticeActivity.this).inflate(R.layout.exam_item_examination_practice_item, null);
                LinearLayout optionLayout = (LinearLayout) optionView.findViewById(R.id.ll_option);
                final TextView typeView = (TextView) optionView.findViewById(R.id.typeView);
                TextView optionTitleView = (TextView) optionView.findViewById(R.id.titleView);
                final ImageView optionImageView = (ImageView) optionView.findViewById(R.id.imageView);

                // 单选
                if (examQuestion.PapersQuestionType == 1) {
                    // In answered single choice, the picked option shows a right or wrong mark.
                    // The option whose name equals Answer is then forced to the right mark, so a
                    // wrong pick shows both marks.
                    if (!examQuestion.isShowAnswerHint) {
                        typeView.setBackgroundResource(R.drawable.exam_option_normal_bg);
                        typeView.setText(choice.Name);
                    } else {
                        if (choice.Select) {
                            if (choice.isRight) {
                                typeView.setText("");
                                typeView.setBackgroundResource(R.drawable.exam_ic_examination_right);
                            } else {
                                typeView.setText("");
                                typeView.setBackgroundResource(R.drawable.exam_ic_examination_wrong);
                            }
                        } else {
                            typeView.setBackgroundResource(R.drawable.exam_option_normal_bg);
                            typeView.setText(choice.Name);
                        }

                        if (TextUtils.equals(choice.Name, examQuestion.Answer)) {
                            typeView.setText("");
                            typeView.setBackgroundResource(R.drawable.exam_ic_examination_right);
                        }
                    }

                } else if (examQuestion.PapersQuestionType == 2) {
                    //多选
                    if (!examQuestion.isShowAnswerHint) {
                        typeView.setText(choice.Name);
                        if (choice.Select && !TextUtils.isEmpty(choice.selectAnswer) && choice.selectAnswer.contains(choice.Name)) {
                            typeView.setBackgroundResource(R.drawable.exam_multi_select_d);
                            typeView.setTextColor(Color.WHITE);
                        } else {
                            typeView.setBackgroundResource(R.drawable.exam_multi_select_n);
                            typeView.setTextColor(Color.parseColor("#333333"));
                        }
                    } else {
                        // After checking, any option whose name is a substring of Answer gets the
                        // right mark; the others are drawn unselected.
                        if (!examQuestion.Answer.contains(choice.Name)) {
                            typeView.setBackgroundResource(R.drawable.exam_multi_select_n);
                            typeView.setTextColor(Color.parseColor("#333333"));
                            typeView.setText(choice.Name);
                        } else {
                            typeView.setText("");
                            typeView.setBackgroundResource(R.drawable.exam_ic_examination_right);
                        }
                    }

                }
                optionLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Single choice ignores taps once answered. The first tap records the pick
                        // on both the option and the question and posts it to the server whether
                        // it is right or wrong.
                        if (examQuestion.PapersQuestionType == 1) {
                            // 单选
                            if (examQuestion.isShowAnswerHint) {
                                return;
                            }
                            choice.Select = !choice.Select;
                            answerHintLayout.setVisibility(View.VISIBLE);
                            choice.selectAnswer = examQuestion.selectAnswer = choice.Name;
                            examQuestion.isShowAnswerHint = true;
                            if (TextUtils.equals(examQuestion.Answer, choice.Name)) {
                                typeView.setText("");
                                typeView.setBackgroundResource(R.drawable.exam_ic_examination_right);
                                choice.isRight = true;
                                examQuestion.isRight = true;
                                wrongHintView.setText("您答对了");
                                wrongHintView.setVisibility(View.VISIBLE);
                                rightView.setVisibility(View.GONE);
                                wrongView.setVisibility(View.GONE);
                                rightHintView.setVisibility(View.GONE);
                                // In the right case only the tapped row is updated; the other rows
                                // need no mark.
                                commitAnswer(examQuestion.PapersId, examQuestion.Id, choice.Name);
                            } else {
                                commitAnswer(examQuestion.PapersId, examQuestion.Id, choice.Name);
                                typeView.setText("");
                                typeView.setBackgroundResource(R.drawable.exam_ic_examination_wrong);
                                choice.isRight = false;
                                examQuestion.isRight = false;
                                rightView.setVisibility(View.VISIBLE);
                                wrongView.setVisibility(View.VISIBLE);
                                rightHintView.setVisibility(View.VISIBLE);
                                wrongHintView.setVisibility(View.VISIBLE);
                                wrongHintView.setText("你的错误答案");
                                rightView.setText(examQuestion.Answer);
                                wrongView.setText(choice.Name);
                                // In the wrong case a full redraw lets the correct option also
                                // show its right mark.
                                bindOptions(examQuestion);
                            }
                        } else if (examQuestion.PapersQuestionType == 2) {
                            // 多选
                            if (examQuestion.isShowAnswerHint) {
                                return;
                            }
                            choice.Select = !choice.Select;
                            if (choice.Select) {
                                typeView.setBackgroundResource(R.drawable.exam_multi_select_d);
                                typeView.setTextColor(Color.WHITE);
                                examQuestion.multiSelect.add(choice.Name);
                                choice.selectAnswer = choice.Name;
                            } else {
                                typeView.setBackgroundResource(R.drawable.exam_multi_select_n);
                                typeView.setTextColor(Color.parseColor("#333333"));
                                examQuestion.multiSelect.remove(choice.Name);
                                // Clearing selectAnswer makes a later redraw show this option as
                                // not selected.
                                choice.selectAnswer = "";
                            }
                            typeView.setText(choice.Name);
                        }
                    }
                });
                optionTitleView.setText(choice.OptionContent);
                // 选项的图片处理
                if (choice.ImageList != null && choice.ImageList.size() > 0) {
                    optionImageView.setVisibility(View.VISIBLE);
                    Image image = choice.ImageList.get(0);
                    String Url = (image == null ? "" : image.Url);
                    ImageLoader.getInstance().displayImage(Url, optionImageView, BitmapUtils.plainOptions());
                    optionImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ImageScaleShowActivity.class);
                            ArrayList<String> imagUrls = new ArrayList<String>();
                            imagUrls.add(Url);
                            intent.putExtra("imageUrls", imagUrls);
                            intent.putExtra("imageLocation", new ImageLocation(optionImageView));
                            jumpToActivity(intent);
                        }
                    });
                } else {
                    optionImageView.setVisibility(View.GONE);
                }
                addLayout.addView(optionView);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        getHeadBar().setTitleText(title + "(" + (position + 1) + "/" + examinationInfo.PapersQuestionAllCount + ")");
        int count = adapter.getCount();
        LogManager.warn("PageChangeListener 当前页index=" + (position + 1) + " size=" + count);
        //判断是否达到最后一页时
        if (position + 1 == count && position + 1 < totalCount) {
            LogManager.warn("PageChangeListener 到了最后一页");
            // The dialog is shown here because loadMoreQuestions' handStart leaves it alone.
            showMyDialog();
            loadMoreQuestions(++pageIndex, position);
        }
    }

    /**
     * Posts one answer as a single-element JSON array of {PapersQuestionId, AnswerContent}, with
     * ExactLength 1 and the paper id. If building the JSON throws, an empty string is sent. The
     * success result is ignored, and no error handler is overridden here.
     */
    private void commitAnswer(String papersId, String questionId, String answer) {
        String answerList = "";
        try {
            JSONObject ques = new JSONObject();
            ques.put("PapersQuestionId", questionId);
            ques.put("AnswerContent", answer);
            JSONArray ans = new JSONArray();
            ans.put(ques);
            answerList = ans.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("ExactLength", 1);
        params.put("PapersQuestionAnswerList", answerList);
        params.put("PapersId", papersId);
        HttpUtil.request(mContext, "mExam/CommitPracticeNew", params, new HttpResultHandler() {

            @Override
            public void onSuccess(String resultInfo) {

            }
        });
    }

    @Override
    protected boolean showGuideView() {
        return true;
    }
}
