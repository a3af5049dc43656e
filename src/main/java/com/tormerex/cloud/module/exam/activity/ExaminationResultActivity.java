/*
 * Shows one user's exam result as result and ranking tabs, with a third wrong-question analysis
 * tab when showAnalysis is true. Settings come from intent extras, and a serialized ExamAttachment
 * overrides the identity and analysis fields. The wrong-record fragment delivers wrong questions
 * through onResult. The result fragment's question-card clicks then open the detail of the
 * question at that index. Ranking data loads on the first visit to its tab. The header's send
 * button shares a result card with contacts picked under request code 100.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.exam.ExamResultBean;
import com.tormerex.cloud.bean.exam.ExaminationQuestion;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.im.attachment.ExamAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.module.exam.fragment.ExamResultFragment;
import com.tormerex.cloud.module.exam.fragment.ExamSortFragment;
import com.tormerex.cloud.module.exam.fragment.WrongRecordFragment2;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ExaminationResultActivity
 * @Description: 考试结果
 */
public class ExaminationResultActivity extends BaseActivity implements ExamResultFragment.OnQuestionCardClickListener, WrongRecordFragment2.OnResultListener, WrongRecordFragment2.OnEmptyListener {

    private String examId;
    private String papersId;
    private String targetUserId;
    private String examName;
    private long endTime;
    private boolean showAnsBeforeEnd;
    private String shareText;
    /**
     * When showAnalysis is false, getCount returns 2, so the third title is never requested.
     */
    private String[] tabTitles = new String[]{"考核结果", "考核排名", "错题解析"};
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ExamResultFragment resultFragment;
    private WrongRecordFragment2 errorFragment;
    private ExamSortFragment rankFragment;
    /**
     * Replaced as a whole by onResult. onQuestionCardClick reads it directly by the card position.
     */
    private List<ExaminationQuestion> wrongQuestions = new ArrayList<>();
    private boolean showAnalysis;
    private ExamAttachment attachment;
    private String notTakeTheTest;
    private ExamResultBean examResult;
    private boolean isFullScore;

    private boolean isTaken;

    //tab页
    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        resultFragment = new ExamResultFragment();
        resultFragment.setOnQuestionCardClickListener(this);
        errorFragment = new WrongRecordFragment2();
        rankFragment = new ExamSortFragment();
        errorFragment.setResultListener(this);
        errorFragment.setEmptyListener(this);
        // A limit of 3 keeps every page alive once it is created, in both the two-page and the
        // three-page layout.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                // Decides whether the analysis page exists. It is read each time the adapter asks
                // for the count.
                return showAnalysis ? 3 : 2;
            }

            @Override
            public androidx.fragment.app.Fragment getItem(int position) {
                if (position == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", examId);
                    bundle.putString("targetUserId", targetUserId);
                    bundle.putLong("endTime", endTime);
                    bundle.putBoolean("showAnsBeforeEnd", showAnsBeforeEnd);
                    bundle.putString("PapersId", papersId);
                    resultFragment.setArguments(bundle);
                    return resultFragment;
                } else if (position == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", examId);
                    bundle.putString("PapersId", papersId);
                    rankFragment.setArguments(bundle);
                    return rankFragment;
                }
                Bundle bundle = new Bundle();
                bundle.putString("type", "1");
                bundle.putString("id", examId);
                bundle.putString("targetUserId", targetUserId);
                bundle.putBoolean("isExercise", false);
                bundle.putString("PapersId", papersId);
                bundle.putBoolean("isFullScore", isFullScore);
                // notTakeTheTest is set only from the attachment or by the share click, so it can
                // be null when this page is first built.
                bundle.putString("isNotTakeTheTest", notTakeTheTest);
                bundle.putLong("endTime", endTime);
                bundle.putBoolean("showAnsBeforeEnd", showAnsBeforeEnd);
                errorFragment.setArguments(bundle);
                return errorFragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Belongs to this listener instance, so loadSortResult runs only on the first
            // selection of page 1.
            boolean rankLoaded;

            @Override
            public void onPageSelected(int position) {
                if (position == 1 && !rankLoaded) {
                    rankLoaded = true;
                    rankFragment.loadSortResult();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initHeadBar() {
        getHeadBar().setTitleText(examName);
        getHeadBar().setRightText("发送给");
        getHeadBar().setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both values are computed at click time and read later when the picker returns in
                // onActivityResult.
                shareText = examName + "的结果出来了，快去看看吧！";
                notTakeTheTest = isTaken ? "0" : "1";
                ShareToContactsActivity.share(mContext, 100, ShareConfig.build("发送给"));
            }
        });
        getHeadBar().setRightVisible(true);
    }

    @Override
    public void onQuestionCardClick(int position) {
        // With analysis disabled, every card click only shows a toast. With it enabled, a position
        // at or beyond the list size is ignored. For example, with 3 wrong questions, position 3
        // opens nothing.
        if (showAnalysis) {
            if (wrongQuestions != null && wrongQuestions.size() > position) {
                ExaminationQuestion result = wrongQuestions.get(position);
                Intent intent = new Intent(mContext, ExamExecutorErrorDeatilActivity.class);
                intent.putExtra("result", result);
                intent.putExtra("isExercise", false);
                jumpToActivity(intent);
            }
        } else {
            ToastUtil.show("本场考试禁止查看错题解析");
        }
    }

    @Override
    public void onResult(List<ExaminationQuestion> list) {
        // A null or empty list keeps the questions already stored instead of clearing them.
        if (list != null && list.size() > 0) {
            wrongQuestions.clear();
            wrongQuestions.addAll(list);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                @SuppressWarnings("unchecked")
                List<ShareRecent> recents = (List<ShareRecent>) data.getSerializableExtra("recents");
                for (ShareRecent recent : recents) {
                    // Each recipient gets a type 1014 card carrying the share text and the
                    // not-taken flag from the click, plus 1 or 0 for showAnalysis.
                    ExamAttachment attachment = new ExamAttachment(1014, examId, papersId, targetUserId, examName, shareText, "", "", notTakeTheTest, showAnalysis ? 1 : 0);
                    NIMTool.sendExamMessage(recent.account, recent.sessionType, attachment);
                }
                ToastUtil.show("消息已发送");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity_exmination_report);
        Intent intent = getIntent();
        examId = intent.getStringExtra("id");
        papersId = intent.getStringExtra("PapersId");
        examName = intent.getStringExtra("name");
        endTime = intent.getLongExtra("endTime", 0);
        // Missing extras default to showing answers before the end, showing analysis, and not full
        // score. endTime defaults to 0.
        showAnsBeforeEnd = intent.getBooleanExtra("isShowAns", true);
        showAnalysis = intent.getBooleanExtra("showAnalysis", true);
        targetUserId = intent.getStringExtra("targetUserId");
        isFullScore = intent.getBooleanExtra("isFullScore", false);
        attachment = (ExamAttachment) intent.getSerializableExtra("attachment");
        // The attachment overrides the id, paper id, name, target user, not-taken flag and
        // analysis flag. endTime, showAnsBeforeEnd and isFullScore still come from the extras.
        if (attachment != null) {
            examId = attachment.Id;
            papersId = attachment.SubId;
            examName = attachment.Title;
            targetUserId = attachment.ThirdId;
            notTakeTheTest = attachment.IsNotTakeTheTest;
            // Only the value 1 enables analysis. Any other value drops the third tab.
            showAnalysis = attachment.IsAnalysis == 1;
            LogManager.debug("isNotTakeTheTest========" + notTakeTheTest);
        }
        examResult = (ExamResultBean) intent.getSerializableExtra("ExamResult");
        if (TextUtils.isEmpty(examId)) {
            ToastUtil.show("该数据已经不存在啦");
            destroyCurrentActivity();
        } else {
            initHeadBar();
            initTabs();
        }
    }

}
