/*
 * Entry screen for task medals. Head-bar buttons open one's own medal page and, for some user
 * types, the focus screen. The tabs and pager are built only after the "Honor/GetMyPresidialUsers"
 * request finishes. Its result sets showTabCount, which decides whether the pager shows just
 * "我的任务" or also "待我审核". initView must not run before showTabCount has been set by one of the
 * callbacks.
 */
package com.tormerex.cloud.module.medalTask.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.module.medalTask.bean.MyPresidialUserBean;
import com.tormerex.cloud.module.medalTask.fragment.MyExamineFragment;
import com.tormerex.cloud.module.medalTask.fragment.MyMissionListFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;

import java.util.List;

/**
 * 任务勋章
 */
public class MissionMedalMainActivity extends BaseActivity {
    private TabLayout tabLayout;
    private View vline;
    private ViewPager viewPager;
    MyMissionListFragment myMissionListFragment;
    MyExamineFragment myExamineFragment;
    /**
     * Number of pager pages, either 1 or 2; the request callbacks overwrite it before initView
     * reads it.
     */
    int showTabCount = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medaltask_main);
        // The request, and through it initView, start from initHeadBar.
        initHeadBar();
    }

    private void initHeadBar() {
        getHeadBar().setTitleText("任务勋章");
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setRightText("我的");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightEnable(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the class is passed, so MissionMedalDescActivity gets empty target extras
                // and falls back to the logged-in user's ids.
                jumpToActivity(MissionMedalDescActivity.class);
            }
        });
        getHeadBar().setRight2Text("聚焦");
        getHeadBar().setRight2Visible(true);
        getHeadBar().setRight2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToActivity(FocusMainActivity.class);
            }
        });
        //判断是否显示右2的聚焦
        getHeadBar().setRight2Visible(App.getInstance().getLoginInfo().UserType == 1 || App.getInstance().getLoginInfo().UserType == 3);
        loadData();
    }

    /**
     * Runs from the request callbacks rather than onCreate, so showTabCount is already known; with
     * one page the tab strip is hidden.
     */
    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setVisibility(showTabCount == 1 ? View.GONE : View.VISIBLE);
        vline = findViewById(R.id.v_line);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                LogManager.debug("onPageSelected");
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Fragments are created lazily and cached in fields, and FragmentPagerAdapter calls
        // getItem only for positions whose fragment is not yet in the fragment manager.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        if (myMissionListFragment == null) {
                            myMissionListFragment = new MyMissionListFragment();
                        }
                        // A non-empty taskType extra is forwarded to the mission list fragment as
                        // an argument.
                        if (!TextUtils.isEmpty(getIntent().getStringExtra("taskType"))) {
                            Bundle bundle = new Bundle();
                            bundle.putString("taskType", getIntent().getStringExtra("taskType"));
                            myMissionListFragment.setArguments(bundle);
                        }
                        return myMissionListFragment;
                    case 1:
                        if (myExamineFragment == null) {
                            myExamineFragment = new MyExamineFragment();
                        }
                        return myExamineFragment;
                    // getCount is 1 or 2, so only positions 0 and 1 occur; this branch also
                    // returns the mission list fragment.
                    default:
                        if (myMissionListFragment == null) {
                            myMissionListFragment = new MyMissionListFragment();
                        }
                        return myMissionListFragment;
                }
            }

            @Override
            public int getCount() {
                return showTabCount;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Position 0 is the mission list, and any other position is the review page.
                return position == 0 ? "我的任务" : "待我审核";
            }
        });
        // The tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Asks for the users the logged-in user presides over, sending empty JSON arrays for posts and
     * nodes.
     */
    private void loadData() {
        showMyDialog();
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetTenantId", App.getInstance().getLoginInfo().TenantId);
        params.put("targetUserId", App.getInstance().getLoginInfo().Id);
        params.put("posts", "[]");
        params.put("nodes", "[]");
        HttpUtil.request(mContext, "Honor/GetMyPresidialUsers", params, new ListResponseHandler<MyPresidialUserBean>(MyPresidialUserBean.class) {

            @Override
            protected void handStart() {
                super.handStart();
            }

            // The dialog is closed here rather than in onSuccess or onError.
            @Override
            protected void handFinish() {
                super.handFinish();
                closeMyDialog();
            }

            @Override
            public void onError(ErrorInfo errorInfo, String errorCode) {
                super.onError(errorInfo, errorCode);
                showTabCount = 1;
                initView();
            }

            @Override
            public void onSuccess(List<MyPresidialUserBean> list) {
                // 有待审核的下属时才显示审核页
                showTabCount = list != null && list.size() > 0 ? 2 : 1;
                // initView reads showTabCount, so it must run after the assignment above. Tabs and
                // pager are built once this request completes.
                initView();
            }
        });

    }
}
