/*
 * Runs a timed exam: the paper comes either from a locally cached map of started exams or from a
 * server call that starts the exam, its questions are paged in a ViewPager, and the answers are
 * sent to the server. The shared state is the ExaminationInfo object. Its question list holds
 * option selections, subjective text and isSubmitAnswer flags, while Position and Duration hold
 * progress. saveProgress writes that object back into the cached map keyed by exam id, so a
 * reopened screen resumes where it was. DurationTimer adds real elapsed time to Duration while
 * posted, and lifecycle callbacks and the pause dialog stop and restart it. Submission happens
 * after user confirmation or automatically once the server-time end is reached.
 */
package com.tormerex.cloud.module.exam.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.exam.ExamResultBean;
import com.tormerex.cloud.bean.exam.ExaminationInfo;
import com.tormerex.cloud.bean.exam.ExaminationQuestion;
import com.tormerex.cloud.bean.exam.ExaminationQuestion.QuestionOption;
import com.tormerex.cloud.bean.exam.QuentionAnswer;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.cache.CacheStore.CacheKey;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.service.MyService;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.AlignedImageSpan;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.MaxLengthInputFilter;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//做考试试题相关的页面
public class ExaminationQuestionsActivity extends BaseActivity implements OnClickListener, OnPageChangeListener {
    private ViewPager viewPager;
    private TextView infoView;
    private TextView timeView;
    private TextView pauseView;
    private TextView handView;

    private String examId;
    private String examTitle;
    private String papersId;
    /**
     * End of the exam in milliseconds, parsed from the endTime extra; it sets the auto-submit
     * delay and is passed on to the result screen.
     */
    private long endTimeMillis;
    /**
     * Paper's full score from the intent; after submission it is compared with the returned score
     * to set isFullScore.
     */
    private int fullScore;

    private ExaminationInfo examInfo;//试卷的所有信息，包括背景信息，所有试题

    /**
     * Every in-progress exam keyed by exam id, as loaded from CacheStore; saveProgress rewrites
     * the whole map and a successful submit removes this exam's entry.
     */
    private Map<String, ExaminationInfo> startedExams;
    /**
     * submitted, finished and exitRequested together let onStop tell a deliberate exit apart from
     * leaving the app, which should show the pause dialog.
     */
    private boolean submitted;//是否交卷成功
    private boolean finished = false;//当前界面是否结束（如交卷成功、加载失败）
    private boolean exitRequested;//当前是否按返回键
    /**
     * True only while the question card is being opened; onStop then keeps the timer running, and
     * onResume clears it.
     */
    private boolean inQuestionCard;
    private View pauseDialogView;//提示答题进度的dialog
    private Dialog pauseDialog;

    /**
     * Only counts while posted; pause, onStop and a successful submit remove its callbacks.
     */
    private DurationTimer durationTimer = new DurationTimer();//考试时长计数器
    private QuestionPagerAdapter pagerAdapter;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity_examination_questions_layout);

        Intent intent = getIntent();
        examId = intent.getStringExtra("examId");
        papersId = intent.getStringExtra("papersId");
        viewPager = findViewById(R.id.viewPager);
        infoView = findViewById(R.id.infoView);
        timeView = findViewById(R.id.timeView);
        pauseView = findViewById(R.id.pauseView);
        handView = findViewById(R.id.handView);

        pauseView.setOnClickListener(this);
        handView.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);

        // First-use guide: the flag is cleared only when the guide is tapped, and the tap starts
        // the timer if the paper has already loaded, because the load path skips starting it while
        // the guide is visible.
        if (BaseApplication.getInstance().getBoolean(true, "isExamViewPagerFirst", true)) {
            getGuideView().setGuideLayout(R.layout.view_exam_pager_guide_layout);
            getGuideView().show();
            getGuideView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseApplication.getInstance().putBoolean(true, "isExamViewPagerFirst", false);
                    getGuideView().hide();
                    if (examInfo != null) {
                        post(durationTimer);
                    }
                }
            });
        }

        examTitle = intent.getStringExtra("title");//考试名字
        getHeadBar().getTitleView().setEllipsize(TextUtils.TruncateAt.MIDDLE);//从中间省略文字，两边显示
        getHeadBar().setRightText("答题卡");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card opens only after the paper has loaded; inQuestionCard keeps the
                // following onStop from pausing the exam, and request code 810 is matched in
                // onActivityResult.
                if (examInfo != null) {
                    inQuestionCard = true;
                    Intent intent = new Intent(mContext, QuestionCardActivity.class);
                    // The card gets the question list as a JSON string, so it works on a copy;
                    // only the chosen position comes back.
                    intent.putExtra("ExaminationQuestion", JsonUtils.toJson(examInfo.PapersQuestionList));
                    startActivityForResult(intent, 810);
                }
            }
        });

        String endTime = getIntent().getStringExtra("endTime");
        fullScore = getIntent().getIntExtra("fullScore", 0);
        // Both end and start times are expected in the yyyy-MM-dd HH:mm:ss form that start()
        // documents.
        endTimeMillis = DateUtil.parseToMillis(endTime, "yyyy-MM-dd HH:mm:ss");
        infoView.setText("考试时间:\n开始" + DateUtil.convertDateFormat(getIntent().getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm") + "\n结束" + DateUtil.convertDateFormat(endTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));

        loadExamInfo();

        // Remaining time is measured against TimeManager's server time, not the device clock.
        // Example: end 10:30:00 and server time 10:00:00 give 1,800,000 ms, so the submit runs
        // then and the warning runs at 1,740,000 ms. A non-positive offset schedules nothing, and
        // an offset of 60,000 ms or less schedules only the submit.
        long offsetTimeMillis = endTimeMillis - TimeManager.getInstance().getServerTime();
        if ((offsetTimeMillis) > 0) {
            post(new Runnable() {//时间到自动交卷
                @Override
                public void run() {
                    // The non-cancelable pause dialog would otherwise stay over the screen while
                    // the exam is submitted.
                    if (pauseDialog != null && pauseDialog.isShowing()) {
                        pauseDialog.dismiss();
                    }
                    submitExam();
                    ToastUtil.show("考试结束");
                }
            }, offsetTimeMillis);
            if (offsetTimeMillis > 60000) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show("考试即将结束,请记得交卷哦!");
                    }
                }, offsetTimeMillis - 60000);
            }
        }
    }
    @SuppressWarnings("unchecked")
    private void loadExamInfo() {//加载考试试卷信息
        // A null result means nothing has been cached yet, so an empty map is used and later
        // filled by saveProgress.
        startedExams = (Map<String, ExaminationInfo>) CacheStore.get(CacheKey.START_EXAMS, new JsonType<Map<String, ExaminationInfo>>() {
        });
        if (startedExams == null) {//卷子缓存中没有考试信息
            startedExams = new HashMap<String, ExaminationInfo>();
        }

        // Resume path: the cached object keeps its answers, Position and Duration, so the title
        // and page restore. prepareChoiceQuestions leaves alone any question whose shown-name list
        // or real-to-shown map is already present, which keeps the option order the user saw
        // before.
        if (startedExams.containsKey(examId)) {//卷子缓存中有这次考试信息
            examInfo = startedExams.get(examId);
            prepareChoiceQuestions(examInfo);
            pagerAdapter = new QuestionPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            getHeadBar().setTitleText(examTitle + "(" + (examInfo.Position + 1) + "/" + examInfo.PapersQuestionList.size() + ")");
            viewPager.setCurrentItem(examInfo.Position);
            // While the first-use guide shows, the timer starts when it is closed.
            if (getGuideView().getVisibility() != View.VISIBLE) {
                post(durationTimer);//开始考试计时
            }
        } else {//卷子缓存中没有这次考试信息，网络通知后台开始考试
            // Fresh path: the server is asked to start the exam and to return the question list in
            // the same response.
            RequestParams params = new RequestParams(App.sessionParams);
            params.put("ExaminationId", examId);
            params.put("IsGetQuestionList", "1");
            HttpUtil.request(mContext, "mExam/StartExamination", params, new ObjectResponseHandler<ExaminationInfo>(ExaminationInfo.class) {
                private void handleInfo(ExaminationInfo info) {
                    // A null paper leaves the screen empty with no adapter and no timer.
                    if(info != null){
                        examInfo = info;
                        prepareChoiceQuestions(examInfo);
                        pagerAdapter = new QuestionPagerAdapter();
                        // Keeps every question page alive, so the adapter's holders are not
                        // recycled while paging through this paper.
                        viewPager.setOffscreenPageLimit(examInfo.PapersQuestionList.size());
                        viewPager.setAdapter(pagerAdapter);
                        getHeadBar().setTitleText(examTitle + "(1/" + examInfo.PapersQuestionList.size() + ")");
                        viewPager.setCurrentItem(0);

                        // Caching right away means a reopened screen takes the cached path and
                        // keeps this shuffle rather than shuffling again.
                        saveProgress();
                        if (getGuideView().getVisibility() != View.VISIBLE) {
                            // 引导页未显示时直接开始计时，否则在关闭引导页后开始
                            post(durationTimer);// 开始计时
                        }
                    }

                }

                @Override
                protected void handStart() {
                    showMyDialog();
                }

                @Override
                protected void handFinish() {
                    closeMyDialog();
                }

                @Override
                public void onError(ErrorInfo error, String msg) {
                    super.onError(error, msg);
                    // Setting finished first keeps the coming onStop from showing the pause dialog
                    // for a paper that never loaded.
                    finished = true;
                    destroyCurrentActivity();
                }

                @Override
                public void onSuccess(ExaminationInfo info) {
                    handleInfo(info);
                }
            });
        }
    }
    // 把当前答题进度保存到缓存
    private void saveProgress() {
        if (examInfo != null) {
            // Position comes from the pager's current page at save time; onPageSelected does not
            // store it.
            examInfo.Position = viewPager.getCurrentItem();

            // Intent extras are copied into the object, so the cached entry carries its own id,
            // title, end time and relation id.
            if (getIntent() != null) {
                examInfo.examId = getIntent().getStringExtra("examId");
                examInfo.title = getIntent().getStringExtra("title");
                examInfo.EndTime = getIntent().getStringExtra("endTime");
                examInfo.RelationId = getIntent().getStringExtra("relationId");
            }

            // The whole map is written, so other cached exams are stored again with this one.
            startedExams.put(examId, examInfo);
            CacheStore.put(CacheKey.START_EXAMS, startedExams);
        }
    }

    /**
     * The title gets a suffix appended before it is stored. relationId is later sent as taskId on
     * submit and is also copied into the cache.
     */
    public static void start(Context context, String title, String id, String startTime, String endTime, String PapersId, int FullScore, int relationType, String relationId) {
        Intent intent = new Intent(context, ExaminationQuestionsActivity.class);
        intent.putExtra("title", title + "考试");//考试名字
        intent.putExtra("examId", id);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);//考试开始和结束时间，格式yyyy-MM-dd HH:mm:ss
        intent.putExtra("papersId", PapersId);
        intent.putExtra("fullScore", FullScore);
        intent.putExtra("relationType", relationType);
        intent.putExtra("relationId",relationId);
        context.startActivity(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 通过答题卡跳转
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 810:
                    int position = data.getIntExtra("position", 0);
                    viewPager.setCurrentItem(position);
                    break;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onClick(View v) {
        // reset sets the baseline to -1, so the first timer run after resuming only records a new
        // baseline and the paused time is not counted.
        if (v == pauseView) {
            //点击暂停按钮，进入暂停状态。
            durationTimer.reset();
            removeCallbacks(durationTimer);
            showPauseDialog();
        } else if (v == handView) {
            //点击交卷按钮，确认后交卷。
            DialogBuilderFactory.createBuilder(mContext).setTitle("提示").setMessage(isAllAnswered() ? "是否确认交卷" : "未完成答题，是否交卷").setPositiveButton("交卷", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitExam();
                }
            }).setNegativeButton("取消", null).show();
        }
    }

    /**
     * Checks the isSubmitAnswer flag, not the selections, so a choice that was made but not saved
     * counts as unanswered; an empty list returns true.
     */
    private boolean isAllAnswered() {
        for (ExaminationQuestion question : examInfo.PapersQuestionList) {
            if (!question.isSubmitAnswer) {
                return false;
            }
        }
        return true;
    }
    private void showPauseDialog() {
        // The dialog is built once and reused. It is not cancelable, so only its button closes it;
        // that hides it and posts the timer again.
        if (pauseDialog == null) {
            pauseDialog = new Dialog(mContext);
            pauseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//除掉标题栏
            pauseDialog.setCancelable(false);
            pauseDialogView = LayoutInflater.from(mContext).inflate(R.layout.exam_view_exam_pause_dialog_layout, null);
            pauseDialog.setContentView(pauseDialogView);
            ((Button) pauseDialogView.findViewById(R.id.button)).setOnClickListener(new OnClickListener() {//点继续答题
                @Override
                public void onClick(View v) {
                    pauseDialog.hide();
                    post(durationTimer);
                }
            });
        }
        // The local counter named finished shadows the field of the same name, and the field is
        // not touched here. Example: 20 questions with 12 flagged answered show a total of 20 and
        // 8 left.
        int count = 0, finished = 0;
        if (examInfo != null && examInfo.PapersQuestionList != null && examInfo.PapersQuestionList.size() > 0) {
            count = examInfo.PapersQuestionList.size();
            for (ExaminationQuestion question : examInfo.PapersQuestionList) {
                if (question.isSubmitAnswer) {
                    finished++;
                }
            }
        }
        ((TextView) pauseDialogView.findViewById(R.id.msgView)).setText("共" + count + "题，还剩" + (count - finished) + "题未做");
        pauseDialog.show();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // When the question card is opening, the timer keeps running and nothing else happens
        // here.
        if (!inQuestionCard) {
            durationTimer.reset();
            removeCallbacks(durationTimer);
            // Any other stop, such as going to the home screen, leaves the exam paused with the
            // dialog waiting for the user's return.
            if (!finished && !exitRequested && !submitted) {// 非交卷、非返回键导致的界面结束
                if (examInfo != null) {
                    showPauseDialog();
                }
            }
            setResult(RESULT_OK);
        }

        // Runs on every stop, including while the question card is open.
        MyService.startBackgroundCommit(App.getInstance());
    }
    @Override
    protected void onPause() {
        super.onPause();
        // onPause runs before onStop, so progress is cached even when the card opens; after a
        // successful submit it is not written back.
        if (!submitted && examInfo != null) {
            saveProgress();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here so that any later stop is treated as leaving the exam.
        inQuestionCard = false;
    }
    @Override
    public void onBackPressed() {
        // 执行默认的返回键动作，不显示暂停状态
        exitRequested = true;
        super.onBackPressed();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The home key starts MyService's background commit; every key still goes through the
            // default handling.
            case KeyEvent.KEYCODE_HOME:
                LogManager.warn("MyService1 home ");
                MyService.startBackgroundCommit(App.getInstance());
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        // Sends a broadcast with the action ExamMainActivity each time the screen is destroyed,
        // whatever the reason.
        sendBroadcast(new Intent("ExamMainActivity"));
        super.onDestroy();
    }

    @Override
    protected boolean showGuideView() {
        return true;
    }

    //核心，准备数组展示
    private void prepareChoiceQuestions(ExaminationInfo examInfo) {//打乱单（双）选题目选项
        List<ExaminationQuestion> list = examInfo.PapersQuestionList;
        if (list != null) {
            for (ExaminationQuestion question : list) {
                // Only types 1 and 2 (single and multiple choice, going by the icons) are
                // shuffled; type 3 is the subjective question.
                if ((question.PapersQuestionType == 1) || (question.PapersQuestionType == 2)) {
                    shuffleOptions(question);
                }
            }
        }
    }

    private void shuffleOptions(ExaminationQuestion question){//随机化每个单（双）选题选项排列
        List<QuestionOption> options = question.PapersQuestionOptionList;
        // Runs only when both local structures are null, so a question is shuffled at most once.
        if(question.localShowOptionNameList == null && question.localShowToRealOptionNameMap == null){
            question.localShowOptionNameList = new ArrayList<String>();
            question.localShowToRealOptionNameMap = new HashMap<String, String>();
            // With a null option list, the question keeps an empty shown list and empty map and
            // nothing is shuffled.
            if( question != null && options != null){
                for(QuestionOption option : options){
                    // The shown-name list keeps the original option names in their original order,
                    // with duplicates dropped.
                    if(!question.localShowOptionNameList.contains(option.Name)){
                        question.localShowOptionNameList.add(option.Name);
                    }
                }
                // The option objects themselves are reordered in place, and later binding and
                // submitting use this order.
                Collections.shuffle(question.PapersQuestionOptionList);
                // Slot i pairs the real name of the shuffled option with the original name at i.
                // Example: A,B,C,D shuffled to C,A,D,B gives C→A, A→B, D→C, B→D, so option C
                // appears first with the label A. With duplicate names the list is shorter than
                // the options and the last options get no entry.
                for(int i = 0; i < question.localShowOptionNameList.size(); i++ ){// 建立实际ABCD与错序ABCD的映射
                    String realOption = question.PapersQuestionOptionList.get(i).Name;
                    String localOption = question.localShowOptionNameList.get(i);
                    question.localShowToRealOptionNameMap.put(realOption, localOption);
                }
            }
        }
    }
    //核心，交卷
    private void submitExam() {
        List<QuentionAnswer> answerList = new ArrayList<QuentionAnswer>();
        for (ExaminationQuestion question : examInfo.PapersQuestionList) {
            StringBuffer sb = new StringBuffer();

            // Questions not flagged as answered are left out of the request entirely.
            if (question.isSubmitAnswer) {
                QuentionAnswer answer;
                if (question.PapersQuestionType == 3) {
                    String subjectAnswer = question.subjectAnswer;
                    answer = new QuentionAnswer(question.Id, subjectAnswer);
                } else {
                    // Real option names are joined in the current shuffled order, not
                    // alphabetically. Example: selecting B and D from the order C,A,D,B gives
                    // "D,B". The real-to-shown map is sent with it as JSON.
                    for (QuestionOption option : question.PapersQuestionOptionList) {
                        if (option.Select) {
                            if (sb.length() > 0) {
                                sb.append(",");
                            }
                            sb.append(option.Name);
                        }
                    }
                    answer = new QuentionAnswer(question.Id, sb.toString(), JsonUtils.toJson(question.localShowToRealOptionNameMap));
                }
                answerList.add(answer);
            }
        }

        RequestParams params = new RequestParams(App.sessionParams);
        params.put("ExaminationId", examId);
        params.put("PapersQuestionAnswerList", JsonUtils.toJson(answerList));
        // Duration is in milliseconds, and integer division truncates it: 95,800 ms is sent as 95
        // seconds.
        params.put("ExactLength", examInfo.Duration / 1000);//答题时间（ 单位：秒 ）

        params.put("taskId", getIntent().getStringExtra("relationId"));

        LogManager.warn("EXAM:交卷=" + JsonUtils.toJson(params));
        // Only onSuccess reaches handleResult; on failure submitted stays false and the cached
        // progress stays as it was.
        HttpUtil.request("mExam/CommitExamination", params, new ObjectResponseHandler<ExamResultBean>(ExamResultBean.class) {
            private void handleResult(ExamResultBean bean) {
                // Set first so that the onPause and onStop caused by closing the screen neither
                // re-cache the exam nor show the pause dialog.
                submitted = true;

                ToastUtil.show("交卷成功！");
                removeCallbacks(durationTimer);

                startedExams.remove(examId);
                CacheStore.put(CacheKey.START_EXAMS, startedExams);

                // 是否包含主观题
                boolean isContainSubject = false;
                // A paper with any type 3 (subjective) question closes without opening the result
                // page.
                for (ExaminationQuestion question : examInfo.PapersQuestionList) {
                    if (question.PapersQuestionType == 3) {
                        isContainSubject = true;
                    }
                }

                if (isContainSubject == false) {
                    Intent intent = new Intent(ExaminationQuestionsActivity.this, ExaminationResultActivity.class);
                    intent.putExtra("ExamResult", bean);
                    intent.putExtra("targetUserId", App.getInstance().getLoginInfo().Id);
                    intent.putExtra("id", examId);// 考试Id
                    intent.putExtra("name", examTitle);// 考试名字
                    intent.putExtra("PapersId", papersId);
                    intent.putExtra("isShowAns", bean.IsShowAns == 1);
                    intent.putExtra("showAnalysis", bean.IsAnalysis == 1);
                    intent.putExtra("endTime", endTimeMillis);
                    // Score is cast to int, dropping any fraction. Example: a full score of 100
                    // with Score 99.5 gives 1, so false; with Score 100.0 it gives 0, so true.
                    intent.putExtra("isFullScore", fullScore - (int) bean.Score <= 0);
                    jumpToActivity(intent);
                }

                finished = true;
                destroyCurrentActivity();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(ExamResultBean bean) {
                handleResult(bean);
            }
        });
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    @Override
    public void onPageSelected(int position) {
        // Shows a 1-based index against the total, such as (1/20) for page 0.
        getHeadBar().setTitleText(examTitle + "(" + (position + 1) + "/" + examInfo.PapersQuestionList.size() + ")");
    }

    // 计时器
    public class DurationTimer implements Runnable {

        /**
         * -1 means there is no baseline yet, so the next run records the time without adding to
         * Duration.
         */
        long lastElapsed = -1;

        public void reset() {
            lastElapsed = -1;
        }

        @Override
        public void run() {
            // elapsedRealtime keeps counting during device sleep and does not follow wall-clock
            // changes.
            long elapsed = SystemClock.elapsedRealtime();
            if (lastElapsed != -1) {
                examInfo.Duration += (elapsed - lastElapsed);
            }
            lastElapsed = elapsed;
            timeView.setText(DateUtil.formatMinuteSecond(examInfo.Duration));
            // The next run lines up with the next whole second of Duration. Example: Duration
            // 61,250 ms reschedules after 750 ms.
            post(this, 1000 - examInfo.Duration % 1000);
        }

    }

    private class QuestionPagerAdapter extends PagerAdapter {

        /**
         * Holders move from shown to recycled in destroyItem, and instantiateItem reuses the
         * oldest recycled one before creating a new holder.
         */
        private List<QuestionItemHolder> shownHolders = new ArrayList<QuestionItemHolder>();
        private List<QuestionItemHolder> recycledHolders = new ArrayList<QuestionItemHolder>();

        @Override
        public int getCount() {
            return examInfo.PapersQuestionList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            QuestionItemHolder holder = (QuestionItemHolder) object;
            container.removeView(holder.itemView);
            shownHolders.remove(holder);
            recycledHolders.add(holder);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ExaminationQuestion question = examInfo.PapersQuestionList.get(position);
            QuestionItemHolder holder;
            if (recycledHolders.isEmpty()) {
                holder = new QuestionItemHolder(mContext);
            } else {
                holder = recycledHolders.remove(0);
            }
            // Each holder owns one page view, and isViewFromObject matches the page back to its
            // holder through itemView.
            container.addView(holder.itemView, 0);
            shownHolders.add(holder);

            holder.bindQuestion(position, question);
            return holder;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((QuestionItemHolder) object).itemView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            // Rebinds the visible holders with their stored positions, but bindQuestion skips
            // reloading when the question object is unchanged.
            if(examInfo.PapersQuestionList.size() > 0){
                for (int i = 0; i < shownHolders.size(); i++) {
                    int position = shownHolders.get(i).position;
                    shownHolders.get(i).bindQuestion(position, examInfo.PapersQuestionList.get(position));
                }
            }

        }

    }


    //代表每一道题，展示题目信息和选项组
    private class QuestionItemHolder implements OnTouchListener {
        private View itemView;
        private ImageView imageView;//题目图片

        private TextView titleView;//展示题目类型的图标，"-  "+question.Stem+"("+question.Score+"分)"
        private GridView gridView;//承接选项列表
        private TextView resultView;
        private View resultLayout;
        private TextView saveButton;//保存答案按钮

        private LinearLayout subjectLayout;//主观题
        private EditText subjectEdit;//主观题

        private LinearLayout exerciseLayout;

        /**
         * Index of the bound question in the paper; updated on every bind and used by the save
         * button to move to the next page.
         */
        private int position;//当前完整试题的编号
        private ExaminationQuestion question;//当前绑定的题目
        /**
         * Backing list shared with optionAdapter, holding the question's own option objects, so a
         * click changes the question's selection directly.
         */
        private List<QuestionOption> options = new ArrayList<QuestionOption>();//选择题的选项组
        private BaseListAdapter<QuestionOption> optionAdapter;

        /**
         * Per holder, not per question: only the holder's first option bind shows selection for
         * questions flagged answered, and every later bind mirrors option.Select.
         */
        private boolean firstBind = true;//刷新用

        //构造方法，创建对应元素，设置子元素效果
        @SuppressLint("InflateParams")
        public QuestionItemHolder(Context context) {
            itemView = LayoutInflater.from(context).inflate(R.layout.exam_item_examination_question_layout, null);
            imageView = itemView.findViewById(R.id.imageView);
            gridView = itemView.findViewById(R.id.gridView);
            resultView = itemView.findViewById(R.id.resultView);
            resultLayout = itemView.findViewById(R.id.resultLayout);

            subjectLayout = itemView.findViewById(R.id.ll_subject);
            subjectEdit = itemView.findViewById(R.id.et_subjectContent);
            subjectEdit.setFilters(new InputFilter[]{new MaxLengthInputFilter(501, "字数已达到500字上限！")});
            subjectEdit.setOnTouchListener(this);

            exerciseLayout = itemView.findViewById(R.id.ll_subject_exercise);

            titleView = itemView.findViewById(R.id.titleView);
            saveButton = itemView.findViewById(R.id.bt_save);

            resultLayout.setVisibility(View.GONE);

            optionAdapter = new BaseListAdapter<QuestionOption>(mContext, options, R.layout.exam_item_examination_question_option_layout) {
                public void bindOption(ViewHolder holder, final QuestionOption option, final int position) {
                    LinearLayout ll_option = (LinearLayout) holder.findView(R.id.ll_option);
                    final TextView view = (TextView) holder.findView(R.id.typeView);
                    // The letter comes from the shown-name list by grid position, while the
                    // content comes from the shuffled option, which hides the real option name.
                    view.setText(question.localShowOptionNameList.get(position));//随机显示

                    view.setBackgroundResource(R.drawable.exam_option_bg);//初始没有选中时的背景
                    if (firstBind) {
                        if (question.isSubmitAnswer) {
                            view.setSelected(option.Select);
                            view.setTextColor(option.Select ? Color.WHITE : Color.parseColor("#333333"));
                        }
                        firstBind = false;
                    } else {
                        // 选中状态的背景与字体颜色
                        view.setSelected(option.Select);
                        view.setTextColor(option.Select ? Color.WHITE : Color.parseColor("#333333"));
                    }

                    ll_option.setOnClickListener(new OnClickListener() {//点击选项后
                        @Override
                        public void onClick(View v) {
                            // The new state comes from the view's selected flag and is written
                            // both to the option and the view.
                            boolean select = !view.isSelected();
                            option.Select = select;
                            view.setSelected(select);
                            view.setTextColor(select ? Color.WHITE : Color.parseColor("#333333"));

                            // Single choice answers on tap: the answered flag follows the
                            // selection, while multiple choice only toggles and needs the save
                            // button.
                            if (question.PapersQuestionType == 1) {// 点击选项之后有转跳是针对单选题
                                question.isSubmitAnswer = select;

                                if (select) {//如果选中
                                    // 把其它选项置为不选中
                                    for (int i = 0; i < options.size(); i++) {
                                        // Other options are matched by Id rather than Name before
                                        // they are cleared.
                                        if (!TextUtils.equals(options.get(i).Id, option.Id)) {//选项ID不等
                                            options.get(i).Select = false;
                                        }
                                    }

                                    saveProgress();// 答案有更改，这里需要保存！
                                    optionAdapter.notifyDataSetChanged();
                                    int cur = viewPager.getCurrentItem();
                                    // Before the last page the tap moves to the next question; on
                                    // the last page it offers submission instead.
                                    if (cur < pagerAdapter.getCount() - 1) {
                                        viewPager.setCurrentItem(cur + 1);
                                    } else {
                                        DialogBuilderFactory.createBuilder(mContext).setTitle("提示").setMessage(isAllAnswered() ? "是否确认交卷" : "未完成答题，是否交卷").setPositiveButton("交卷", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                submitExam();
                                            }
                                        }).setNegativeButton("取消", null).show();
                                    }
                                }
                            }
                        }
                    });
                    LogManager.debug("item-----" + position + "    " + option.OptionContent);
                    ((TextView) holder.findView(R.id.titleView)).setText(option.OptionContent);

                    final ImageView imageView = (ImageView) holder.findView(R.id.imageView);
                    final String url;
                    // Only the first image of an option is shown, and tapping it opens a zoomed
                    // view of that single URL.
                    if ((option.ImageList != null) && (option.ImageList.size() > 0)) {
                        imageView.setVisibility(View.VISIBLE);
                        url = option.ImageList.get(0).Url;
                        ImageLoader.getInstance().displayImage(url, imageView, BitmapUtils.plainOptions());
                        imageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, ImageScaleShowActivity.class);

                                ArrayList<String> imageUrls = new ArrayList<String>();
                                imageUrls.add(url);
                                intent.putExtra("imageUrls", imageUrls);
                                ImageLocation location = new ImageLocation(imageView);
                                intent.putExtra("imageLocation", location);

                                jumpToActivity(intent);
                            }
                        });
                    } else {
                        imageView.setVisibility(View.GONE);
                    }

                    // Single choice saves on tap, so its save button is hidden; this runs on every
                    // option bind and overrides bindQuestion making it visible.
                    if (question != null) {
                        if (question.PapersQuestionType == 1) {
                            saveButton.setVisibility(View.GONE);
                        } else {
                            saveButton.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void bindData(ViewHolder holder, QuestionOption data, int position) {
                    bindOption(holder, data, position);
                }

            };
            gridView.setAdapter(optionAdapter);
            saveButton.setOnClickListener(new OnClickListener() {// 保存答案
                @Override
                public void onClick(View v) {
                    if (question.PapersQuestionType == 3) {
                        boolean canCommit = false;
                        // Only trimmed, non-empty text is kept; the answer is stored in the
                        // question only here, not while typing.
                        String et_subjectContent = subjectEdit.getText().toString().trim();
                        LogManager.debug("et_subjectContent2=====" + et_subjectContent);

                        if (!TextUtils.isEmpty(et_subjectContent)) {
                            question.subjectAnswer = et_subjectContent;
                            canCommit = true;
                        }

                        if (canCommit) {
                            question.isSubmitAnswer = true;
                            saveProgress();// 答案有更改，这里需要保存！
                            // Uses this holder's position rather than the pager's current item to
                            // choose the next page or the submit prompt.
                            if (position < examInfo.PapersQuestionList.size() - 1) {
                                viewPager.setCurrentItem(position + 1);
                            } else {
                                DialogBuilderFactory.createBuilder(mContext).setTitle("提示").setMessage(isAllAnswered() ? "是否确认交卷" : "未完成答题，是否交卷").setPositiveButton("交卷", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitExam();
                                    }
                                }).setNegativeButton("取消", null).show();
                            }
                        } else {
                            ToastUtil.show("您还没有填写答案");
                        }
                    } else {
                        boolean select = false;
                        // Multiple choice must have at least one selected option before it is
                        // marked answered and saved.
                        for (int i = 0; i < options.size(); i++) {
                            if (options.get(i).Select) {
                                select = true;
                            }
                        }

                        if (select) {
                            question.isSubmitAnswer = true;
                            saveProgress();// 答案有更改，这里需要保存！
                            if (position < examInfo.PapersQuestionList.size() - 1) {
                                viewPager.setCurrentItem(position + 1);
                            } else {
                                DialogBuilderFactory.createBuilder(mContext).setTitle("提示").setMessage(isAllAnswered() ? "是否确认交卷" : "未完成答题，是否交卷").setPositiveButton("交卷", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitExam();
                                    }
                                }).setNegativeButton("取消", null).show();
                            }
                        } else {
                            ToastUtil.show("您还没有选择答案");
                        }
                    }
                }
            });
        }

        // 判断TextView是否可以滚动
        private boolean isTextScrollable(EditText editText) {
            int scrolly = editText.getScrollY();
            // maxScroll is the text layout height minus the visible content height between the
            // compound paddings; zero or less means the text fits.
            int maxScroll = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
            if (maxScroll == 0) {
                return false;
            }

            // Example: maxScroll 200 with scrollY 0 gives 0 < 199, so true. With text that fits,
            // maxScroll is -50 and scrollY 0 gives neither condition, so false.
            if (scrolly > 0 || scrolly < maxScroll - 1) {
                return true;
            } else {
                return false;
            }
        }

        //绑定数据和显示效果
        public void bindQuestion(int position, ExaminationQuestion question) {
            this.position = position;
            // Content is reloaded only when a different question object arrives, so rebinding the
            // same question keeps unsaved text in the edit box.
            if ((question != null) && (this.question != question)) {
                this.question = question;

                if (!TextUtils.isEmpty(question.subjectAnswer)) {
                    subjectEdit.setText(question.subjectAnswer);
                    subjectEdit.setSelection(question.subjectAnswer.length());
                } else {
                    subjectEdit.setText("");
                }
                SpannableStringBuilder ssb;
                // A zero score leaves out the score suffix.
                if (question.Score == 0) {
                    ssb = new SpannableStringBuilder("-   " + question.Stem);
                } else {
                    ssb = new SpannableStringBuilder("-   " + question.Stem + " (" + question.Score + "分)");
                }
                // The leading dash, character 0, is replaced by an icon: type 2 multiple, type 1
                // single, and any other type the subjective icon.
                ssb.setSpan(
                        question.PapersQuestionType == 2 ? new AlignedImageSpan(mContext, R.drawable.exam_ic_examination_multiple_choice, true) :
                                question.PapersQuestionType == 1 ? new AlignedImageSpan(mContext, R.drawable.exam_ic_examination_single_choice, true) :
                                        new AlignedImageSpan(mContext, R.drawable.exam_icon_subjectquestion, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(ssb);

                final String imageUrl;
                if ((question.ImageList != null) && (question.ImageList.size() > 0)) {
                    imageView.setVisibility(View.VISIBLE);
                    imageUrl = question.ImageList.get(0).Url;
                    ImageLoader.getInstance().displayImage(imageUrl, imageView, BitmapUtils.plainOptions());
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ImageScaleShowActivity.class);

                            ArrayList<String> imageUrls = new ArrayList<String>();
                            imageUrls.add(imageUrl);
                            intent.putExtra("imageUrls", imageUrls);
                            ImageLocation location = new ImageLocation(imageView);
                            intent.putExtra("imageLocation", location);

                            jumpToActivity(intent);
                        }
                    });
                } else {
                    imageView.setVisibility(View.GONE);
                }

                SpannableStringBuilder resultText = new SpannableStringBuilder("你的错误答案");
                String myAnswer = question.dealAnswerContent();
                resultText.append("" + myAnswer);
                resultText.append("     正确答案");
                resultText.append("" + question.Answer);
                saveButton.setVisibility(View.VISIBLE);
                // 根据不同题型展示不同界面
                if (question.PapersQuestionType == 3) {// 主观题
                    exerciseLayout.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.GONE);
                    subjectLayout.setVisibility(View.VISIBLE);
                    subjectEdit.setVisibility(View.VISIBLE);
                } else {
                    exerciseLayout.setVisibility(View.GONE);
                    subjectLayout.setVisibility(View.GONE);
                    subjectEdit.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.VISIBLE);
                }

                // Hidden for every type, whatever the branch above set.
                resultLayout.setVisibility(View.GONE);
                // The adapter list is refilled with the question's option objects in their
                // shuffled order before the grid is refreshed.
                options.clear();
                options.addAll(question.PapersQuestionOptionList);
                optionAdapter.notifyDataSetChanged();

                LogManager.debug("----------------------------" +
                        position + "  " + question.PapersQuestionOptionList.size() + "  " + optionAdapter.hashCode() + "  " + gridView.hashCode());

                //有图片时延迟再刷新一次选项
                if (((question.ImageList != null) && (question.ImageList.size() > 0)) || ExaminationQuestion.isHasImageInOption(question.PapersQuestionOptionList)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            optionAdapter.notifyDataSetChanged();
                            LogManager.debug("--------------------notifyDataSetChanged()");
                        }
                    }, 300);
                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (view.getId()) {
                // While the text can scroll, the parent is told not to intercept, so drags scroll
                // the edit box; ACTION_UP hands touch control back.
                case R.id.et_subjectContent:// 解决在ScrollView中内嵌可滑动的EditText滑动冲突的问题
                    if (isTextScrollable(subjectEdit)) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                    }
                    break;
            }
            // 如果该属性返回true,listener的onClick函数不会触发
            return false;
        }
    }

}
