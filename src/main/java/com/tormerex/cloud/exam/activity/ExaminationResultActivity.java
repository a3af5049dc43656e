/*
 * Shows one user's answer result for an exam in three tabs: result, ranking and wrong-question
 * analysis. The exam, paper, name and target user come from intent extras, or are overridden by an
 * ExamAttachment when the screen is opened from a chat message; without an exam id the screen
 * closes. WrongRecordFragment reports the loaded questions back to this activity, which keeps a
 * copy and passes it to ResultFragment. A tap on an error in ResultFragment then opens the detail
 * of the question at that position. WrongRecordFragment also reports whether the test was not
 * taken, and the share button turns that into the isNotTakeTheTest flag of the sent attachment.
 */
package com.tormerex.cloud.exam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ShareToContactsActivity;
import com.tormerex.cloud.bean.ExamResultBean;
import com.tormerex.cloud.bean.ExaminationQuestion;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.exam.fragment.RankFragment;
import com.tormerex.cloud.exam.fragment.ResultFragment;
import com.tormerex.cloud.exam.fragment.WrongRecordFragment;
import com.tormerex.cloud.im.attachment.ExamAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 答卷结果
 *
 */
public class ExaminationResultActivity extends BaseActivity implements ResultFragment.OnErrorClickListener
        ,WrongRecordFragment.OnQuestionsLoadedListener
        ,WrongRecordFragment.OnNotTakenListener{

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ResultFragment resultFragment;
    private WrongRecordFragment errorFragment;
    private RankFragment rankFragment;
    /**
     * The order matches getItem: 0 result, 1 ranking, 2 wrong-question analysis.
     */
    private String[] tabTitles = {"考核结果","考核排名","错题解析"};

    //考核id
    private String examId;
    //试卷id
    private String papersId;
    //考核名字
    private String examName;
    //考试结束时间
    private long endTime;
    private boolean showAnsBeforeEnd;
    //考核目标用户
    private String targetUserId;
    private String shareText;
    private ExamAttachment attachment;

    /**
     * Filled only by onQuestionsLoaded. showErrorDetail indexes into this list, so taps before
     * loading do nothing.
     */
    private List<ExaminationQuestion> questions = new ArrayList<>();
    private boolean isFullScore;
    /**
     * Stays false until WrongRecordFragment calls onNotTakenChanged.
     */
    private boolean notTaken;
    /**
     * Taken from the attachment or left null, passed to the wrong-record page, and overwritten
     * with "0" or "1" on each share click.
     */
    private String isNotTakeTheTest;

    private ExamResultBean examResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exam_activity_exmination_report);
        Intent intent = getIntent();
        examId = intent.getStringExtra("id");
        papersId = intent.getStringExtra("PapersId");
        examName = intent.getStringExtra("name");
        // A missing end time becomes 0.
        endTime = intent.getLongExtra("endTime", 0);
        showAnsBeforeEnd = intent.getBooleanExtra("isShowAns", true);
        targetUserId = intent.getStringExtra("targetUserId");
        isFullScore = intent.getBooleanExtra("isFullScore",false);
        attachment = (ExamAttachment) intent.getSerializableExtra("attachment");
        // The attachment replaces the id, paper, name and target user only; endTime,
        // showAnsBeforeEnd and isFullScore keep their extra or default values.
        if (attachment != null){
            examId = attachment.Id;
            papersId = attachment.SubId;
            examName = attachment.Title;
            targetUserId = attachment.ThirdId;
            isNotTakeTheTest = attachment.IsNotTakeTheTest;
            LogUtil.log("isNotTakeTheTest========"+isNotTakeTheTest);
        }
        examResult = (ExamResultBean) intent.getSerializableExtra("ExamResult");
        if (TextUtils.isEmpty(examId)){
            ToastUtil.show("该数据已经不存在啦");
            destroyCurrentActivity();
        }else {
            initHeadBar();
            initViews();
        }
    }

    private void initViews() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        resultFragment = new ResultFragment();
        // The listeners are set on these instances before the adapter exists, so getItem must hand
        // out these same objects for the callbacks to arrive.
        resultFragment.setOnErrorClickListener(this);
        errorFragment = new WrongRecordFragment();
        rankFragment = new RankFragment();
        errorFragment.setOnQuestionsLoadedListener(this);
        errorFragment.setOnNotTakenListener(this);

        // A limit of 3 keeps all three pages alive, so the wrong-record page can load and report
        // questions even while the result tab is shown.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", examId);
                    bundle.putString("targetUserId", targetUserId);
                    bundle.putLong("endTime", endTime);
                    bundle.putBoolean("showAnsBeforeEnd", showAnsBeforeEnd);
                    resultFragment.setArguments(bundle);//传入参数
                    return resultFragment;
                } else if (position == 1){
                    Bundle bundle = new Bundle();
                    bundle.putString("id", examId);
                    bundle.putString("PapersId", papersId);
                    rankFragment.setArguments(bundle);
                    return rankFragment;
                }else {
                    Bundle bundle = new Bundle();
                    // Type "1" is passed as a fixed value alongside the full set of result
                    // arguments, including isNotTakeTheTest, which may still be null.
                    bundle.putString("type", "1");
                    bundle.putString("id", examId);
                    bundle.putString("targetUserId", targetUserId);
                    bundle.putBoolean("isExercise", false);
                    bundle.putString("PapersId", papersId);
                    bundle.putBoolean("isFullScore", isFullScore);
                    bundle.putString("isNotTakeTheTest",isNotTakeTheTest);
                    bundle.putLong("endTime",endTime);
                    bundle.putBoolean("showAnsBeforeEnd",showAnsBeforeEnd);
                    errorFragment.setArguments(bundle);//传入参数
                    return errorFragment;
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initHeadBar() {
        getHeadBar().setTitleText(examName);
        getHeadBar().setRightText("发送给");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built at click time so that onActivityResult sends it in the attachment.
                shareText = examName +"的结果出来了，快去看看吧！";
                // Mapping: when the fragment reported not taken (true) the flag is "0", otherwise
                // "1".
                if (notTaken){
                    isNotTakeTheTest = "0";
                }else {
                    isNotTakeTheTest = "1";
                }
                ShareToContactsActivity.startForResult(mContext, 100, ShareConfig.build("发送给"));
            }
        });
        getHeadBar().setRightVisible(true);
    }

    @Override
    public void showErrorDetail(int position) {
        // Positions past the loaded list are ignored. For example, position 3 with 3 questions
        // loaded opens nothing.
        if(questions != null && questions.size() > position){
            ExaminationQuestion question = questions.get(position);
            Intent intent = new Intent(mContext, ExamExecutorErrorDeatilActivity.class);
            // The question object goes to the detail screen under "result", with isExercise false.
            intent.putExtra("result", question);
            intent.putExtra("isExercise", false);
            jumpToActivity(intent);
        }
    }

    @Override
    public void onQuestionsLoaded(List<ExaminationQuestion> list) {
        // A null or empty list keeps the previous questions, and ResultFragment is not updated.
        if(list != null && list.size() > 0){
            questions.clear();
            questions.addAll(list);
            resultFragment.setQuestions(questions);
        }
    }

    @Override
    public void onNotTakenChanged(boolean notTakenChanged) {
        // Only stored here; it takes effect the next time the share button is pressed.
        notTaken = notTakenChanged;
        LogUtil.log("isNotTakeTheTest"+notTakenChanged);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            ShareRecent result = (ShareRecent) data.getSerializableExtra("recent");
            // Built like the report screen's share, but with 1014, the target user in the third
            // slot, shareText in place of a profile, and the current not-taken flag last.
            ExamAttachment attachment = new ExamAttachment(1014, examId, papersId, targetUserId,
                    examName, shareText, "", "", isNotTakeTheTest);
            NIMTool.sendExamMessage(result.account, result.sessionType, attachment);

            // The toast appears right after the send call, without waiting for delivery.
            ToastUtil.show("该消息已发送成功");
        }
    }
}
