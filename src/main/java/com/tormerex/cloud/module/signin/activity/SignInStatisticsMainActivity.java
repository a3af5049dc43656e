/*
 * Hosts two swipeable tabs, the user's own sign-in calendar and the team statistics, under a
 * themed head bar. The head bar's right-hand "生成报表" button asks the tab currently showing to print
 * its report. The inner pager adapter creates each fragment lazily and keeps the activity's two
 * fragment fields pointing at the instances actually attached, which the button handler and
 * onActivityResult rely on. initView must run after setContentView because it looks up the pager
 * and tab views in that layout.
 */
package com.tormerex.cloud.module.signin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.module.signin.statistics.SignInStatisticsFragment;
import com.tormerex.cloud.module.signin.statistics.TeamStatisticsFragment;

/**
 * 统计模块主界面
 */
public class SignInStatisticsMainActivity extends BaseActivity {

    private ViewPager viewPager;
    /**
     * Both fragment fields may be null until the pager has created or restored the page, so every
     * use checks for null first.
     */
    private SignInStatisticsFragment calendarFragment;
    private TeamStatisticsFragment statisticsFragment;
    private static final String titles[] = {"我的签到", "团队统计"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_activity_statistics_main_layout);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the team tab receives activity results; the calendar fragment is not forwarded
        // them.
        if (statisticsFragment != null) {
            statisticsFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initView() {
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText("统计");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightText("生成报表");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page index 0 is the calendar tab and any other index goes to the team fragment,
                // so index 1 prints the team report.
                if (viewPager.getCurrentItem() == 0 && calendarFragment != null) {
                    calendarFragment.printReport();
                } else if (statisticsFragment != null) {
                    statisticsFragment.printReport();
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        TabLayout tab = (TabLayout) findViewById(R.id.tabView);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // setupWithViewPager fills the tabs from the adapter's page titles, so it must follow
        // setAdapter.
        tab.setupWithViewPager(viewPager);
        tab.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.YELLOW;
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the length of titles, which getPageTitle indexes directly.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                if (calendarFragment == null) {
                    calendarFragment = new SignInStatisticsFragment();
                }
                return calendarFragment;
            } else {
                if (statisticsFragment == null) {
                    statisticsFragment = new TeamStatisticsFragment();
                }
                return statisticsFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation, FragmentPagerAdapter returns fragments restored by the
            // FragmentManager without calling getItem. The fields are re-pointed here to those
            // real instances; otherwise they could reference fragments that are never shown.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                calendarFragment = (SignInStatisticsFragment) item;
            } else {
                statisticsFragment = (TeamStatisticsFragment) item;
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
