/*
 * Runs a practice session of exam questions in a swipeable pager. onCreate reads the practice type
 * from the intent extras set by the three launch helpers and sends one of three server requests.
 * Each reply is stored in examination, and its question list is handed to a QuestionPagerAdapter,
 * which rebinds at most three QuestionItemView holders. The holders draw the stem, image, options
 * and answer feedback, and write the learner's choices back into the shared ExaminationQuestion
 * objects, so a page drawn again later shows the same state. Wrong answers are posted through
 * commitAnswer, the header title follows the current page, and the answer-card button jumps to the
 * page it returns.
 */
package com.tormerex.cloud.exam.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.ExaminationInfo;
import com.tormerex.cloud.bean.ExaminationQuestion;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.ImageOptions;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.view.CenterImageSpan;
import com.tormerex.cloud.view.MaxLengthFilter;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 练习模式
 */
@SuppressWarnings("unchecked")
public class ExamPracticeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Header prefix taken from the "title" extra; bindInfo and onPageSelected append
     * "(page/total)" to it.
     */
    private String title;
    /**
     * Read from the "type" extra in onCreate, with -1 when the extra is absent, in which case no
     * question list is requested. bindQuestion checks it again before it wires the save button.
     */
    private int practiceType;// 1题库模式,2专项模式，3错题模式
    /**
     * Set only for type 2 and sent as the ClassIds parameter of the special practice request.
     */
    private String classIds;
    private ViewPager viewPager;
    private QuestionPagerAdapter adapter;
    /**
     * Latest server reply; null until a load succeeds, and the answer-card button does nothing
     * while it is null.
     */
    private ExaminationInfo examination;

    /**
     * Type 1 needs no arguments beyond the caller; its title extra becomes the header prefix.
     */
    public static void launchQuestionBank(BaseActivity activity) {
        Intent intent = new Intent(activity, ExamPracticeActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("title", "题库模式");
        activity.jumpToActivity(intent);
    }

    /**
     * classIds is passed through unchanged; onCreate reads it back only when the type is 2.
     */
    public static void launchSpecialPractice(BaseActivity activity, String classIds) {
        Intent intent = new Intent(activity, ExamPracticeActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("classIds", classIds);
        intent.putExtra("title", "专项练习");
        activity.jumpToActivity(intent);
    }

    /**
     * Type 3 sends no class filter; the request adds the current user as target instead.
     */
    public static void launchWrongPractice(BaseActivity activity) {
        Intent intent = new Intent(activity, ExamPracticeActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("title", "错题巩固");
        activity.jumpToActivity(intent);
    }

    //随机练习题
    private void loadRandomPractice() {
        // Starts from the shared network parameters and adds nothing, unlike the wrong and special
        // requests, which add targetUserId.
        RequestParams params = new RequestParams(AppContext.netParams);
        // JsonCallback parses the reply into ExaminationInfo; handStart and handFinish open and
        // close the progress dialog around the request.
        HttpHelper.post(mContext, "mExam/StartRandomPractice", params, new JsonCallback<ExaminationInfo>(ExaminationInfo.class) {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onError(HttpResponseHandler.ErrorType errorType, String message) {
            }

            @Override
            public void onSuccess(ExaminationInfo info2) {
                bindInfo(info2);
            }

            // Sets the header to "(1/N)", where N is the list size or 0 for a null list, so a
            // 12-question reply shows "题库模式(1/12)". An adapter is built only when the list holds
            // at least one question.
            public void bindInfo(ExaminationInfo info2) {
                if (info2 != null) {
                    examination = info2;
                    getHeadBar().setTitleText(title + "(1/" + (null == examination.PapersQuestionList ? 0 : examination.PapersQuestionList.size()) + ")");
                    if (null != info2.PapersQuestionList && !info2.PapersQuestionList.isEmpty()) {
                        // A fresh adapter per reply, so its three holder slots start empty and
                        // every page is inflated anew.
                        adapter = new QuestionPagerAdapter(info2.PapersQuestionList);
                        viewPager.setAdapter(adapter);
                    }
                }
            }
        });
    }

    
    //错题
    private void loadWrongPractice() {
        RequestParams params = new RequestParams(AppContext.netParams);
        // targetUserId is copied from the currentUserId entry of the shared parameters.
        params.put("targetUserId", AppContext.netParams.get("currentUserId"));
        HttpHelper.post(mContext, "mExam/StartWrongPractice", params, new JsonCallback<ExaminationInfo>(ExaminationInfo.class) {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onError(HttpResponseHandler.ErrorType errorType, String message) {
            }

            @Override
            public void onSuccess(ExaminationInfo info2) {
                bindInfo(info2);
            }

            public void bindInfo(ExaminationInfo info2) {
                if (info2 != null) {
                    examination = info2;
                    getHeadBar().setTitleText(title + "(1/" + (null == examination.PapersQuestionList ? 0 : examination.PapersQuestionList.size()) + ")");
                    // Moves back to the first page before the new adapter is attached.
                    viewPager.setCurrentItem(0);
                    if (null != info2.PapersQuestionList && !info2.PapersQuestionList.isEmpty()) {
                        adapter = new QuestionPagerAdapter(info2.PapersQuestionList);
                        viewPager.setAdapter(adapter);
                    }
                }
            }
        });
    }

  //专项
    private void loadSpecialPractice() {
        RequestParams params = new RequestParams(AppContext.netParams);
        params.put("targetUserId", AppContext.netParams.get("currentUserId"));
        // Key is "ClassIds" with a capital C, filled from the launch extra.
        params.put("ClassIds", classIds);
        HttpHelper.post(mContext, "mExam/StartSpecialPractice", params, new JsonCallback<ExaminationInfo>(ExaminationInfo.class) {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onError(HttpResponseHandler.ErrorType errorType, String message) {
            }

            @Override
            public void onSuccess(ExaminationInfo info2) {
                bindInfo(info2);
            }

            public void bindInfo(ExaminationInfo info2) {
                if (info2 != null) {
                    examination = info2;
                    getHeadBar().setTitleText(title + "(1/" + (null == examination.PapersQuestionList ? 0 : examination.PapersQuestionList.size()) + ")");
                    viewPager.setCurrentItem(0);
                    if (null != info2.PapersQuestionList && !info2.PapersQuestionList.isEmpty()) {
                        adapter = new QuestionPagerAdapter(info2.PapersQuestionList);
                        viewPager.setAdapter(adapter);
                    }
                }
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // arg0 is the zero-based page index shown one-based, so moving to index 4 of 20 questions
        // gives "(5/20)". Pages only exist after a load has set examination and a non-empty list,
        // so both are set here.
        getHeadBar().setTitleText(title + "(" + (arg0 + 1) + "/" + examination.PapersQuestionList.size() + ")");
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // -1 is Activity.RESULT_OK and 810 is the request code the answer-card button uses. A
        // result without a "position" extra defaults to 0, the first page.
        if (-1 == arg1 && arg0 == 810) {
            int position = arg2.getIntExtra("position", 0);
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_practice);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The listener is added before any load starts, so the header tracks every page change of
        // the adapter set later.
        viewPager.addOnPageChangeListener(this);
        Intent intent = getIntent();
        // -1 when absent; it matches none of the branches below, so nothing is loaded.
        practiceType = intent.getIntExtra("type", -1);
        title = intent.getStringExtra("title");
        if (practiceType == 1) {
            loadRandomPractice();
        } else if (practiceType == 3) {
            loadWrongPractice();
        } else if (practiceType == 2) {
            // classIds must be read before loadSpecialPractice, which sends it.
            classIds = intent.getStringExtra("classIds");
            loadSpecialPractice();
        }
        // The right header button opens the answer card for the current question list.
        getHeadBar().setRightText("答题卡");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Does nothing until a reply has been bound into examination.
                if (examination != null) {
                    AppContext.ensureLoaded();
                    if (AppContext.netParams != null) {
                        Intent intent = new Intent(ExamPracticeActivity.this, QuestionCardActivity.class);
                        AppContext.ensureLoaded();
                        // The list goes into the static AppContext.practiceQuestions rather than
                        // the intent; the reference is assigned, so the same question objects,
                        // with their answer state, are shared.
                        AppContext.practiceQuestions = examination.PapersQuestionList;
                        intent.putExtra("ExamPractice", "1111111");
                        // 810 is matched in onActivityResult to read the chosen page back.
                        startActivityForResult(intent, 810);
                    }
                }
            }
        });
    }

    /**
     * Serves one page per question while reusing the same three item views, keyed by position % 3.
     */
    private class QuestionPagerAdapter extends PagerAdapter {
        private List<ExaminationQuestion> questions;
        /**
         * A fixed-size list of three null slots built from a three-element array; set() works on
         * it but add() is never used.
         */
        private List<QuestionItemView> holders = new ArrayList<QuestionItemView>(Arrays.asList(new QuestionItemView[3]));

        public QuestionPagerAdapter(List<ExaminationQuestion> questionList) {
            this.questions = questionList;
        }

        @Override
        public int getCount() {
            // One page per question in the reply list.
            return questions.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the holder, not a view, so the pager matches a page view by
            // comparing it with the holder's rootView.
            return arg0 == ((QuestionItemView) arg1).rootView;
        }

        /**
         * Left empty on purpose so the reused root views stay attached for the next page that maps
         * to their slot.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        /**
         * Pages share at most three item views. Each page uses holder slot position % 3; the first
         * request for a slot inflates a new holder and adds it to the pager, and later pages reuse
         * it, so page 4 gets holder 1 and page 5 gets holder 2. Nothing is detached in destroyItem,
         * so the three root views stay in the container and are rebound in place.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Slot index is position % 3, so position 7 uses slot 1.
            QuestionItemView holder = holders.get(position % 3);
            if (holder == null) {
                // The constructor's question is replaced at once by bindQuestion below; the
                // constructor only builds the views.
                holder = new QuestionItemView(questions.get(position));
                holders.set(position % 3, holder);
                // Index 0 inserts the view as the container's first child.
                container.addView(holder.rootView, 0);// 添加到容器中去
            } else {
                holder = holders.get(position % 3);
            }
            // Every instantiate rebinds the reused views to this page's question, so all answer
            // state has to live in the question objects, not in the views.
            holder.bindQuestion(questions.get(position));
            return holder;
        }

    }

    /**
     * Holds the views of one page layout and redraws them for whichever question is bound; it also
     * listens to touches on the answer editor.
     */
    private class QuestionItemView implements View.OnTouchListener {
        private ExaminationQuestion question;
        /**
         * Inflated once per holder and added to the pager by the adapter; its parent is the pager
         * in onTouch.
         */
        private View rootView;
        private TextView titleView;// 题目标题
        private LinearLayout subjectLayout;// 解答题
        private ImageView imageView;// 题目图片
        private LinearLayout optionsLayout;// 单选多选选项布局
        private TextView saveButton;// 解答题结果保存
        private TextView resultView;// 解答题结果
        private View resultLayout;// 解答题结果布局
        /**
         * Filled from subjectAnswer on each bind; bindQuestion hides it for every question type.
         */
        private EditText contentEdit;// 解答题编辑框

        /**
         * Shown only for type 3 questions.
         */
        private LinearLayout exerciseLayout;// 练习题编辑框

        /**
         * Hidden until the question is answered; bindQuestion and the click handlers toggle it.
         */
        private LinearLayout answerHintLayout;// 答案和解析布局
        private TextView rightView;// 正确答案
        private TextView rightHintView;// 正确答案提示
        private TextView wrongView;// 你的答案
        private TextView wrongHintView;// 你的答案提示

        public QuestionItemView(ExaminationQuestion question) {
            this.question = question;
            this.rootView = LayoutInflater.from(ExamPracticeActivity.this)
                    .inflate(R.layout.exam_item_examination_practice_layout, null);
            imageView = (ImageView) rootView.findViewById(R.id.imageView);
            resultView = (TextView) rootView.findViewById(R.id.resultView);// 解答题结果
            resultLayout = rootView.findViewById(R.id.resultLayout);// 解答题结果布局
            subjectLayout = (LinearLayout) rootView.findViewById(R.id.ll_subject);// 解答题
            contentEdit = (EditText) rootView.findViewById(R.id.et_subjectContent);// 解答题编辑框
            contentEdit.setFilters(new InputFilter[] { new MaxLengthFilter(501, "字数已达到500字上限！") });
            // The touch listener lets the editor scroll its own text inside the pager; see
            // onTouch.
            contentEdit.setOnTouchListener(this);
            exerciseLayout = (LinearLayout) rootView.findViewById(R.id.ll_subject_exercise);// 练习题编辑框
            titleView = (TextView) rootView.findViewById(R.id.titleView);
            saveButton = (TextView) rootView.findViewById(R.id.bt_save);
            answerHintLayout = (LinearLayout) rootView.findViewById(R.id.ll_answer_hint);
            answerHintLayout.setVisibility(View.GONE);// 有答案结果的时候显示
            rightView = (TextView) rootView.findViewById(R.id.tv_right);
            wrongView = (TextView) rootView.findViewById(R.id.tv_wrong);
            wrongHintView = (TextView) rootView.findViewById(R.id.tv_wrong_hint);
            rightHintView = (TextView) rootView.findViewById(R.id.tv_right_hint);
            // Receives one inflated row per option from bindOptions.
            optionsLayout = (LinearLayout) rootView.findViewById(R.id.ll_add);
        }

        /**
         * 绑定试题
         * 
         * @param question
         */
        private void bindQuestion(final ExaminationQuestion question) {
            // With a null question the views keep whatever the previous bind drew.
            if (question == null) {
                return;
            }
            // Restores the stored answer with the cursor at its end; the empty case clears the
            // field so a reused holder never shows another page's text.
            if (!TextUtils.isEmpty(question.subjectAnswer)) {
                contentEdit.setText(question.subjectAnswer);
                contentEdit.setSelection(question.subjectAnswer.length());
            } else {
                contentEdit.setText("");
            }
            // Type 3 shows the exercise layout and hides the result layout; every other type does
            // the reverse. The subject layout and editor are hidden in both branches.
            if (question.PapersQuestionType == 3) {
                contentEdit.setVisibility(View.GONE);
                subjectLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                exerciseLayout.setVisibility(View.VISIBLE);
            } else {
                exerciseLayout.setVisibility(View.GONE);
                subjectLayout.setVisibility(View.GONE);
                contentEdit.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
            }
            // Only types 1 and 2 show the option list.
            if (question.PapersQuestionType == 1 || question.PapersQuestionType == 2) {
                optionsLayout.setVisibility(View.VISIBLE);
            } else {
                optionsLayout.setVisibility(View.GONE);
            }

            SpannableStringBuilder builder;
            // The stem gets a "-   " prefix whose first character is then covered by a type icon
            // span; a score of 0 omits the score suffix, while Stem "X" with Score 5 gives "-   X
            // (5分)".
            if (question.Score == 0) {
                builder = new SpannableStringBuilder("-   " + question.Stem);
            } else {
                builder = new SpannableStringBuilder("-   " + question.Stem + " (" + question.Score + "分)");
            }
            // The icon goes over index 0 to 1: multiple choice for type 2, single choice for type
            // 1, and the subject icon for any other type.
            if (question.PapersQuestionType == 2) {
                builder.setSpan(new CenterImageSpan(mContext, R.drawable.exam_ic_examination_multiple_choice, true), 0, 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(builder);
            } else if (question.PapersQuestionType == 1) {
                builder.setSpan(new CenterImageSpan(mContext, R.drawable.exam_ic_examination_single_choice, true), 0, 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(builder);
            } else {
                builder.setSpan(new CenterImageSpan(mContext, R.drawable.exam_icon_subjectquestion, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(builder);
            }
            // Only the first image of the list is shown.
            if (null != question.ImageList && question.ImageList.size() > 0) {
                imageView.setVisibility(View.VISIBLE);
                Image image = question.ImageList.get(0);
                // A null image entry gives an empty URL.
                final String imageUrl = (image != null ? image.Url : "");
                ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageOptions.getDefaultOptions());
                // A tap opens the scaled image viewer with a one-URL list and the on-screen
                // location of this ImageView.
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ImageScaleShowActivity.class);
                        List<String> imageUrls = new ArrayList<String>();
                        imageUrls.add(imageUrl);
                        intent.putExtra("imageUrls", (ArrayList<String>) imageUrls);
                        intent.putExtra("imageLocation", new ImageLocation(imageView));
                        jumpToActivity(intent);
                    }
                });
            } else {
                imageView.setVisibility(View.GONE);
            }
            // Option rows are rebuilt on every bind, so they reflect the question's current
            // Select, isRight and isShowAnswerHint values.
            bindOptions(question);
            // Holds for each type the launch helpers set.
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
                // The type-specific branches below set the final visibility of the save button.
                // Single choice hides it, multiple choice shows it until answered, and every other
                // type shows it, whatever was set just above.
                if (question.PapersQuestionType == 1) {// 如果是单选题
                    // Single choice has no save button; tapping an option answers it directly.
                    saveButton.setVisibility(View.GONE);
                    if (!question.isShowAnswerHint) {// 如果没有显示答案，隐藏答案布局
                        answerHintLayout.setVisibility(View.GONE);
                    } else {
                        // Answered single choice shows only "您答对了" when right; when wrong it shows
                        // the correct and the chosen answer with both hints, as the option click
                        // drew them.
                        answerHintLayout.setVisibility(View.VISIBLE);
                        if (question.isRight) {// 做对了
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
                } else if (question.PapersQuestionType == 2) {// 如果是多选题
                    // Multiple choice keeps the save button until the answer has been graded.
                    saveButton.setVisibility(question.isShowAnswerHint ? View.GONE : View.VISIBLE);
                    if (!question.isShowAnswerHint) {// 如果没有显示答案，隐藏答案布局
                        answerHintLayout.setVisibility(View.GONE);
                    } else {
                        answerHintLayout.setVisibility(View.VISIBLE);
                        if (question.isRight) {// 做对了
                            // The correct answer goes into rightView and "无" into wrongView.
                            rightView.setText(question.Answer);
                            wrongView.setText("无");
                        } else {// 做错了
                            rightView.setText(question.Answer);
                            wrongView.setText(question.selectAnswer);
                        }
                    }
                } else {
                    // Any other type has no answer hint and always shows the save button.
                    answerHintLayout.setVisibility(View.GONE);
                    saveButton.setVisibility(View.VISIBLE);
                }

                // The listener is set again on every bind; the final parameter ties it to the
                // question bound now, not to the holder's first question.
                saveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Marks the question answered before grading, so any later redraw shows
                        // the hint and ignores option taps.
                        saveButton.setVisibility(View.GONE);
                        question.isShowAnswerHint = true;
                        answerHintLayout.setVisibility(View.VISIBLE);
                        LogUtil.debug("-----" + question.Answer);
                        // The picks are sorted and joined without separators, so picks {C, A} give
                        // "AC". multiSelect is read with no null check, so the question must carry
                        // a list.
                        String[] multiSelectoins = question.multiSelect.toArray(new String[question.multiSelect.size()]);
                        Arrays.sort(multiSelectoins);
                        StringBuilder multiSelectAnswer = new StringBuilder();
                        for (String string : multiSelectoins) {
                            multiSelectAnswer.append(string);
                        }

                        // Every answer is checked, with or without commas.
                        // The pick count must equal the number of comma-separated parts, and every
                        // pick must occur in the answer string. For example, answer "A,C" with
                        // picks {C, A} is right; picks {A} or {A, B, C} are wrong.
                        boolean isRight = question.multiSelect.size() == question.Answer.split(",").length;
                        if (isRight) {// 多选
                            for (String string : question.multiSelect) {
                                if (!question.Answer.contains(string)) {
                                    isRight = false;
                                    break;
                                }
                            }
                        }
                        // Result and joined picks are kept on the question so bindQuestion can
                        // redraw the same feedback later.
                        question.isRight = isRight;
                        question.selectAnswer = multiSelectAnswer.toString();
                        if (!isRight) {// 做错了
                            // Only a wrong answer is posted, with the joined picks; a right one is
                            // recorded only on the question.
                            commitAnswer(question.PapersId, question.Id, question.selectAnswer);

                            rightView.setVisibility(View.VISIBLE);
                            wrongView.setVisibility(View.VISIBLE);
                            rightHintView.setVisibility(View.VISIBLE);
                            wrongHintView.setVisibility(View.VISIBLE);
                            wrongHintView.setText("你的错误答案");
                            // Commas are stripped so the correct answer reads like the joined
                            // picks: "A,C" shows as "AC".
                            rightView.setText(question.Answer.replaceAll(",", ""));
                            wrongView.setText(multiSelectAnswer.toString());
                        } else {
                            wrongHintView.setText("您答对了");
                            wrongHintView.setVisibility(View.VISIBLE);
                            rightView.setVisibility(View.GONE);
                            wrongView.setVisibility(View.GONE);
                            rightHintView.setVisibility(View.GONE);
                        }
                        // Options are redrawn so every option named in the answer gets the right
                        // icon.
                        bindOptions(question);
                    }
                });
            }
        }

        /**
         * 判断是否需要消耗事件
         * 
         * @param edit
         * @return
         */
        private boolean canScrollText(EditText edit) {
            // Compares the text height with the visible text height. With 600 px of text in a 200
            // px area the difference is 400, so any scrollY from 0 to 400 returns true; text
            // shorter than the area gives a negative difference and returns false at scrollY 0.
            int scrollY = edit.getScrollY();
            int scrollRange = edit.getLayout().getHeight();// 这里得到的是文字内容的高度
            int scrollExtent = edit.getHeight() - edit.getCompoundPaddingTop() - edit.getCompoundPaddingBottom();// 这里得到的是EditText可显示文字区域的高度
            int scrollDifference = scrollRange - scrollExtent;// 实际滚动的区域的高度
            // Zero means the text exactly fills the area, so there is nothing to scroll.
            if (scrollDifference == 0) {
                return false;
            } else
                return (scrollY > 0) || (scrollY < scrollDifference - 1);
        }

        /**
         * 添加选项
         * 
         * @param question
         */
        private void bindOptions(final ExaminationQuestion question) {
            // Rows are rebuilt from scratch: the layout is cleared, then one row is inflated per
            // option in list order.
            final List<ExaminationQuestion.QuestionOption> options = question.PapersQuestionOptionList;
            if (null != options && !options.isEmpty()) {
                optionsLayout.removeAllViews();
                for (int i = 0; i < options.size(); i++) {// 填充选项
                    final ExaminationQuestion.QuestionOption option = options.get(i);
                    // Inflated with a null parent and added to optionsLayout at the end of the
                    // loop.
                    View optionView = LayoutInflater.from(ExamPracticeActivity.this).inflate(R.layout.exam_item_examination_practice_item, null);
                    LinearLayout optionLayout = (LinearLayout) optionView.findViewById(R.id.ll_option);
                    final TextView typeView = (TextView) optionView.findViewById(R.id.typeView);// 选项名
                    TextView optionTitle = (TextView) optionView.findViewById(R.id.titleView);// 选项内容
                    final ImageView optionImage = (ImageView) optionView.findViewById(R.id.imageView);// 选项图片
                    // Option types other than 1 and 2 keep the inflated look of typeView.
                    if (question.PapersQuestionType == 1) {// 如果是单选题
                        if (question.isShowAnswerHint) {// 如果显示答案
                            // After an answer, the picked option shows the right or wrong icon and
                            // the others show their name on the plain background.
                            if (option.Select) {// 选中的选项
                                if (option.isRight) {// 显示正确
                                    typeView.setText("");
                                    typeView.setBackgroundResource(R.drawable.exam_ic_examination_right);
                                } else {// 显示错误
                                    typeView.setText("");
                                    typeView.setBackgroundResource(R.drawable.exam_ic_examination_wrong);
                                }
                            } else {// 没有选中的选项灰色显示
                                typeView.setBackgroundResource(R.drawable.exam_option_normal_bg);
                                typeView.setText(option.Name);
                            }
                            // The option whose name equals the answer always ends with the right
                            // icon, so with answer "B" and pick "A", A shows wrong and B shows
                            // right.
                            if(TextUtils.equals(option.Name, question.Answer)){
                            	typeView.setText("");
                                typeView.setBackgroundResource(R.drawable.exam_ic_examination_right);
                            }
                        } else {// 如果不显示答案
                            typeView.setBackgroundResource(R.drawable.exam_option_normal_bg);
                            typeView.setText(option.Name);
                        }
                    } else if (question.PapersQuestionType == 2) {// 如果是多选题
                        if (question.isShowAnswerHint) {// 如果显示答案
                            // Answered multiple choice marks every option whose name occurs in the
                            // answer string: with answer "A,C", A and C show the right icon and B
                            // and D stay plain.
                            if (question.Answer.contains(option.Name)) {
                                typeView.setText("");
                                typeView.setBackgroundResource(R.drawable.exam_ic_examination_right);
                            } else {
                                typeView.setBackgroundResource(R.drawable.exam_multi_select_n);
                                typeView.setTextColor(Color.parseColor("#333333"));
                                typeView.setText(option.Name);
                            }

                        } else {// 如果不显示答案
                            typeView.setText(option.Name);
                            // Before grading, an option looks filled only when it is selected and
                            // its selectAnswer contains its own name.
                            if (!option.Select) {
                                typeView.setBackgroundResource(R.drawable.exam_multi_select_n);
                                typeView.setTextColor(Color.parseColor("#333333"));
                            } else {
                                if (TextUtils.isEmpty(option.selectAnswer)) {
                                    typeView.setBackgroundResource(R.drawable.exam_multi_select_n);
                                    typeView.setTextColor(Color.parseColor("#333333"));
                                } else {
                                    if (option.selectAnswer.contains(option.Name)) {
                                        typeView.setBackgroundResource(R.drawable.exam_multi_select_d);
                                        typeView.setTextColor(Color.WHITE);
                                    } else {
                                        typeView.setBackgroundResource(R.drawable.exam_multi_select_n);
                                        typeView.setTextColor(Color.parseColor("#333333"));
                                    }
                                }

                            }
                        }
                    }
                    // 选中该条选项，改变自身的选中情况
                    optionLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (question.PapersQuestionType == 1) {// 如果是单选题
                                // An answered single-choice question ignores further taps.
                                if (question.isShowAnswerHint) {// 如果显示答案
                                    return;
                                } else {// 如果不显示答案
                                    // The first tap sets Select to true, since an unanswered
                                    // question has no other selection.
                                    option.Select = !option.Select;
                                    answerHintLayout.setVisibility(View.VISIBLE);
                                    // The picked name is stored on both the question and the
                                    // option for later redraws.
                                    question.selectAnswer = option.selectAnswer = option.Name;
                                    question.isShowAnswerHint = true;
                                    // Exact string match between the answer and the option name
                                    // decides right or wrong.
                                    if (TextUtils.equals(question.Answer, option.Name)) {// 做对了
                                        typeView.setText("");
                                        typeView.setBackgroundResource(R.drawable.exam_ic_examination_right);
                                        // 记录是否正确
                                        option.isRight = true;
                                        question.isRight = true;
                                        wrongHintView.setText("您答对了");
                                        wrongHintView.setVisibility(View.VISIBLE);
                                        rightView.setVisibility(View.GONE);
                                        wrongView.setVisibility(View.GONE);
                                        rightHintView.setVisibility(View.GONE);
                                    } else {// 做错了
                                        // Only wrong picks are posted to the server.
                                        commitAnswer(question.PapersId, question.Id, option.Name);
                                        typeView.setText("");
                                        typeView.setBackgroundResource(R.drawable.exam_ic_examination_wrong);
                                        // 记录是否正确
                                        option.isRight = false;
                                        question.isRight = false;
                                        rightView.setVisibility(View.VISIBLE);
                                        wrongView.setVisibility(View.VISIBLE);
                                        rightHintView.setVisibility(View.VISIBLE);
                                        wrongHintView.setVisibility(View.VISIBLE);
                                        wrongHintView.setText("你的错误答案");
                                        rightView.setText(question.Answer);
                                        wrongView.setText(option.Name);
                                        // Rebuilding the rows here gives the correct option its
                                        // right icon next to the wrong one; on a right pick the
                                        // tapped row already is the answer.
                                        bindOptions(question);
                                    }
                                }
                            } else if (question.PapersQuestionType == 2) {// 如果是多选题
                                // After the save button has graded the question, taps are ignored.
                                if (question.isShowAnswerHint) {
                                    return;
                                }
                                // Toggling keeps multiSelect in step with the selected options;
                                // the save button grades that list.
                                option.Select = !option.Select;
                                if (option.Select) {
                                    typeView.setBackgroundResource(R.drawable.exam_multi_select_d);
                                    typeView.setTextColor(Color.WHITE);
                                    question.multiSelect.add(option.Name);
                                    option.selectAnswer = option.Name;
                                } else {
                                    typeView.setBackgroundResource(R.drawable.exam_multi_select_n);
                                    typeView.setTextColor(Color.parseColor("#333333"));
                                    // remove(Object) takes out one matching name.
                                    question.multiSelect.remove(option.Name);
                                    option.selectAnswer = "";
                                }
                                // The name stays visible in both states.
                                typeView.setText(option.Name);
                            }
                        }
                    });
                    optionTitle.setText(option.OptionContent);
                    if (null != option.ImageList && option.ImageList.size() > 0) {
                        optionImage.setVisibility(View.VISIBLE);
                        Image image = option.ImageList.get(0);
                        // A null image entry gives an empty URL.
                        final String imageUrl = (image != null ? image.Url : "");
                        ImageLoader.getInstance().displayImage(imageUrl, optionImage, ImageOptions.getDefaultOptions());
                        // A tap opens the scaled image viewer for this option's first image.
                        optionImage.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, ImageScaleShowActivity.class);
                                List<String> imageUrls = new ArrayList<String>();
                                imageUrls.add(imageUrl);
                                intent.putExtra("imageUrls", (ArrayList<String>) imageUrls);
                                intent.putExtra("imageLocation", new ImageLocation(optionImage));
                                jumpToActivity(intent);
                            }
                        });
                    } else {
                        optionImage.setVisibility(View.GONE);
                    }
                    optionsLayout.addView(optionView);
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Applies only to the answer editor and only while its text overflows; the request
            // goes to rootView's parent, the pager.
            if (v.getId() == R.id.et_subjectContent
                    && canScrollText(contentEdit)) {
                // Stops the pager from taking the drag, so vertical moves scroll the text instead
                // of swiping pages.
                rootView.getParent()
                        .requestDisallowInterceptTouchEvent(
                                true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On ACTION_UP the pager may intercept touches again.
                    rootView.getParent()
                            .requestDisallowInterceptTouchEvent(
                                    false);
                }
            }
            // Returning false lets the EditText handle the touch itself.
            return false;
        }
    }

    /**
     * Posts one answer as a JSON array with a single object holding PapersQuestionId and
     * AnswerContent, together with the paper id.
     */
    private void commitAnswer(String paperId, String questionId, String answer) {
        String questionAwsers = "";
        try {
            JSONObject objectQuestionAwnser = new JSONObject();
            objectQuestionAwnser.put("PapersQuestionId", questionId);
            objectQuestionAwnser.put("AnswerContent", answer);
            JSONArray arrayQuestionAwnser = new JSONArray();
            arrayQuestionAwnser.put(objectQuestionAwnser);
            // For question "q1" and answer "AC" this gives
            // [{"PapersQuestionId":"q1","AnswerContent":"AC"}].
            questionAwsers = arrayQuestionAwnser.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(AppContext.netParams);
        // Set to 1, matching the single answer in the array.
        params.put("ExactLength", 1);
        params.put("PapersQuestionAnswerList", questionAwsers);
        params.put("PapersId", paperId);
        HttpHelper.post(mContext, "mExam/CommitPracticeNew", params, new RequestCallback2() {

            // The reply is ignored; the screen has already shown the result.
            @Override
            public void onSuccess(String result) {

            }
        });
    }

}
