/*
 * Shows who has and has not handed in one exam paper, on two tabs in a ViewPager. onCreate reads
 * the exam and paper ids from the intent. If an exam id is present, it binds the views, installs
 * the pager adapter and then requests the status lists from mExam/GetExaminationStatuByPager. Each
 * successful response refills the three user lists, writes the counts into the tab titles and
 * passes the whole bean to whichever of the two fragments exist. The fragment fields are shared
 * between the adapter, which creates or recovers them, and the response handler, which feeds them;
 * an OK result for request code 31 runs the same load again.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.exam.ExamStatisticsBean;
import com.tormerex.cloud.bean.exam.ExamUser;
import com.tormerex.cloud.module.exam.b.ExamHandinFragment;
import com.tormerex.cloud.module.exam.b.ExamUnhandinFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ExaminationStatisticsV2Activity extends BaseActivity {

    private String examId;
    private String examName;
    private EmptyView emptyView;
    private View infoLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Titles for the two pages. Their count is the adapter's page count, and each title's index
     * matches the fragment that getItem builds for that index.
     */
    private final String[] tabTitles = {"已交卷", "未交卷"};
    /**
     * Page 0 fragment, for users who have handed in; null until the adapter creates or recovers
     * it.
     */
    private ExamHandinFragment analysesFragment;
    /**
     * Page 1 fragment, for users who have not handed in; null until the adapter creates or
     * recovers it.
     */
    private ExamUnhandinFragment statisticsFragment;
    /**
     * Starts from the IsAnswer extra (2 when absent) and is overwritten by every successful
     * response. Only the value 1 makes the handed-in count come from the OverExamUser lists.
     */
    private int isAnswer;
    private String papersId;
    /**
     * Latest raw lists from the response; any of them may be null.
     */
    private List<ExamUser> notExamUsers;
    private List<ExamUser> inExamUsers;
    private List<ExamUser> handingUsers;
    /**
     * These copies are cleared and refilled on each load, so they are never null and a reload does
     * not stack duplicates.
     */
    private ArrayList<ExamUser> notExamUserList = new ArrayList<>();
    private ArrayList<ExamUser> inExamUserList = new ArrayList<>();
    private ArrayList<ExamUser> handingUserList = new ArrayList<>();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogManager.debug("onActivityResult");
        // Code 100 only confirms with a toast. Code 31 reruns the whole load, so the tab counts
        // and fragments are rebuilt from fresh data. Other codes, or any non-OK result, are
        // ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            ToastUtil.show("该消息已发送成功");
        } else if (requestCode == 31 && resultCode == RESULT_OK) {
            loadStatistics();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity_exmination_statistics);
        Intent intent = getIntent();
        examId = intent.getStringExtra("id");
        papersId = intent.getStringExtra("PapersId");
        examName = intent.getStringExtra("name");
        isAnswer = intent.getIntExtra("IsAnswer", 2);
        // With no exam id there is nothing to query, so the screen closes before any view is bound
        // or request sent. Otherwise the views and adapter must exist before loadStatistics,
        // because its success handler writes into tabLayout and infoLayout.
        if (TextUtils.isEmpty(examId)) {
            ToastUtil.show("该数据已经不存在啦");
            destroyCurrentActivity();
        } else {
            setupHeadBar();
            initViews();
            loadStatistics();
        }
    }

    private void loadStatistics() {
        // Session parameters are copied in first, then the exam and paper ids; papersId is null if
        // the intent lacked it.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("ExamId", examId);
        params.put("PapersId", papersId);
        HttpUtil.request(mContext, "mExam/GetExaminationStatuByPager", params, new ObjectResponseHandler<ExamStatisticsBean>(ExamStatisticsBean.class) {
            @Override
            public void onSuccess(final ExamStatisticsBean bean) {
                // A null bean leaves the screen unchanged; infoLayout only becomes visible once
                // data arrives.
                if (bean != null) {
                    infoLayout.setVisibility(View.VISIBLE);
                    notExamUsers = bean.NotExamUser;
                    inExamUsers = bean.InExamUser;
                    handingUsers = bean.Handing;
                    isAnswer = bean.IsAnswer;
                    LogManager.debug("isanswer4===="+ isAnswer);
                    // Clearing before refilling keeps a second load (a retry or request code 31)
                    // from appending to the previous one. A null or empty list from the server
                    // leaves its copy empty.
                    notExamUserList.clear();
                    inExamUserList.clear();
                    handingUserList.clear();
                    if (notExamUsers != null && notExamUsers.size() > 0) {
                        notExamUserList.addAll(notExamUsers);
                    }
                    if (inExamUsers != null && inExamUsers.size() > 0) {
                        inExamUserList.addAll(inExamUsers);
                    }
                    if (handingUsers != null && handingUsers.size() > 0) {
                        handingUserList.addAll(handingUsers);
                    }


                    LogManager.debug("--------------------------------="+String.valueOf(notExamUserList));
//已交卷用户
                    String tabText1="已交卷";
                    // When isAnswer is 1, the handed-in count is Over plus Wait; for example, 3
                    // and 2 give "已交卷(5)". If OverExamUser or either list is null, the title stays
                    // bare. Otherwise the size of the Handing list is used, and a count of 0 never
                    // shows brackets.
                    if (isAnswer == 1) {
                        if(bean.OverExamUser!=null&&bean.OverExamUser.Over!=null&&bean.OverExamUser.Wait!=null){
                            int overExamUserSize1 = bean.OverExamUser.Over.size() + bean.OverExamUser.Wait.size();
                            if (overExamUserSize1>0) {
                                tabText1 = "已交卷(" + overExamUserSize1 + ")";
                            }
                        }

                    } else {
                        int handingUserSize = handingUserList.size();
                        if (handingUserSize > 0) {
                            tabText1 = "已交卷(" + handingUserSize + ")";
                        }
                    }
                    tabLayout.getTabAt(0).setText(tabText1);

//未交卷用户;
                    int size2 = (notExamUserList.size() + inExamUserList.size());
                    String tabText2= size2 > 0  ? "未交卷(" + size2 + ")" : "未交卷";
                    tabLayout.getTabAt(1).setText(tabText2);
                    // The fragments are created lazily in getItem, or taken back in instantiateItem
                    // when restored. If one is still null here, it does not receive this load's data.
                    if (analysesFragment != null) {
                        analysesFragment.showStatistics(examId, papersId, bean);
                    }
                    if (statisticsFragment != null) {
                        statisticsFragment.showStatistics(examId, bean);
                    }
                }
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // A retryable failure shows a network error with a retry action, a SERVER_ERROR
                // shows the message returned with it, and anything else shows the generic server
                // error. The empty view is made visible in every branch.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hides the error before reloading; a second failure makes it visible
                            // again.
                            emptyView.setVisibility(View.GONE);
                            loadStatistics();
                        }
                    });
                } else if (error.getErrorType() == ErrorType.SERVER_ERROR) {
                    emptyView.showError(0, msg);
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
            }

        });
    }

    private void setupHeadBar() {
        getHeadBar().setTitleText(examName);
        getHeadBar().setRightVisible(false);
    }

    private void initViews() {
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        infoLayout = findViewById(R.id.infoLayout);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        viewPager.setAdapter(
                new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public int getCount() {
                        return tabTitles.length;
                    }

                    @Override
                    public Fragment getItem(int position) {
                        LogManager.debug("--------------------------------" + position);
                        // Each fragment is created once and cached in its field so onSuccess can
                        // reach it. Any position other than 1 gets the handed-in fragment.
                        if (position == 0) {
                            if (analysesFragment == null) {
                                analysesFragment = new ExamHandinFragment();
                            }
                            return analysesFragment;
                        } else if (position == 1) {
                            if (statisticsFragment == null) {
                                statisticsFragment = new ExamUnhandinFragment();
                            }
                            return statisticsFragment;
                        } else {
                            if (analysesFragment == null) {
                                analysesFragment = new ExamHandinFragment();
                            }
                            return analysesFragment;
                        }
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        // When the FragmentManager already holds a fragment for this page, for
                        // example after the activity is recreated, the superclass returns it
                        // without calling getItem. The fields are reassigned here so they point at
                        // the instance actually shown.
                        Object item = super.instantiateItem(container, position);
                        if (position == 0) {
                            analysesFragment = (ExamHandinFragment) item;
                        } else if (position == 1) {
                            statisticsFragment = (ExamUnhandinFragment) item;
                        }
                        return item;
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        return tabTitles[position];
                    }

                });
        // Rebuilds the tabs from getPageTitle, so the getTabAt(0) and getTabAt(1) calls in
        // onSuccess refer to these two pages.
        tabLayout.setupWithViewPager(viewPager);

    }
}
