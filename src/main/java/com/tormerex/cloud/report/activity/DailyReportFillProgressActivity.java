/*
 * Shows a daily report's fill progress as two tabs: items not yet filled in and items already
 * filled in. Each tab is a ReportListFragment. onCreate reads the title, code, target date and two
 * experience flags from the launching Intent, then sets up the header. initViews then links a
 * ViewPager and a TabLayout through ProgressPagerAdapter. The adapter builds each tab's fragment
 * from the tab's title and gives both fragments the same code, date and flags; type 1 or 2 tells
 * them apart. In experience mode an extra top bar appears, and its exit button leaves for a main
 * or no-data report screen.
 */
package com.tormerex.cloud.report.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.report.R;
import com.tormerex.cloud.report.fragment.ReportListFragment;
import com.tormerex.cloud.sortkey.WindowUtil;

/**
 * desc   : 日报填报进度
 */

public class DailyReportFillProgressActivity extends BaseActivity {

    /**
     * Used only to build the header text. If the extra is missing this is null, and string
     * concatenation turns it into the text "null".
     */
    private String title;           //标题
    /**
     * Read from the Intent and passed unchanged into both fragments' arguments.
     */
    private String code;
    private String targetDate;      //日期

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressPagerAdapter pagerAdapter;

    /**
     * Reassigned every time getItem builds the not-filled tab, so it holds the newest such
     * fragment.
     */
    private ReportListFragment unsubmittedFragment;      //未填报
    private ReportListFragment submittedFragment;        //已填报

    /**
     * The array order fixes the tab positions: 0 is not filled, 1 is filled. It also gives the
     * page count and the tab labels. getItem matches these exact strings, so renaming a title
     * means changing its branch too.
     */
    private String[] tabTitles = {"未填报", "已填报"};

    /**
     * Defaults to false when the extra is absent. It controls the experience bar and is forwarded
     * to both fragments.
     */
    private boolean isExperience;  //是否是体验的
    /**
     * Decides where the experience exit button leads.
     */
    private boolean fromNoDataActivity; //是否是无数据状态到这里来的
    private View experienceHeadView;
    private TextView experienceExitView;

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_daily_report_fill_progress_layout);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        code = intent.getStringExtra("code");
        targetDate = intent.getStringExtra("targetDate");

        isExperience = getIntent().getBooleanExtra("isExperience", false);
        fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);

        getHeadBar().setTitleText(title + "填报进度");
        getHeadBar().applyTheme(CustomTheme.RED);

        // The experience bar is always added and only its visibility changes. Its exit button can
        // only be clicked when the bar is visible.
        experienceHeadView = addTopView(R.layout.report_experience_head);
        experienceExitView = experienceHeadView.findViewById(R.id.experience_exit);
        if (isExperience) {
            experienceHeadView.setVisibility(View.VISIBLE);
            // Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices keep
            // the default status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
                WindowUtil.setStatusBarMode(getWindow(), true);
            }
        } else {
            experienceHeadView.setVisibility(View.GONE);
        }
        experienceExitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is closed first, and then the next one is started.
                destroyCurrentActivity();
                if (fromNoDataActivity) {
                    jumpToActivity(DailyReportNoDataActivity.class);
                } else {
                    // Multi-tenant users go back to the multi-tenant main screen, and all other
                    // users go to the simple-store main screen.
                    boolean isMultiTenant = AppContext.getInstance().getUserInfo().IsMultiTenant;
                    jumpToActivity(isMultiTenant ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class);
                }
            }
        });

        initViews();
    }

    private void initViews() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // FragmentPagerAdapter keeps the page fragments in this activity's support
        // FragmentManager.
        pagerAdapter = new ProgressPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager creates one tab per page and takes each label from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * desc   : ViewPager适配器
     */
    class ProgressPagerAdapter extends FragmentPagerAdapter {
        public ProgressPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this when it needs a new page. The title, not the index,
         * picks the branch: position 1 gives "已填报", which builds a fragment with type 2.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            String title = getPageTitle(position).toString();
            if (title.equals("未填报")) {
                unsubmittedFragment = new ReportListFragment();
                Bundle params = new Bundle();
                params.putInt("type", 1);  //未填报
                params.putString("code", code);
                params.putString("targetDate", targetDate);

                params.putBoolean("isExperience", isExperience);
                params.putBoolean("fromNoDataActivity", fromNoDataActivity);

                unsubmittedFragment.setArguments(params);
                fragment = unsubmittedFragment;
            } else if (title.equals("已填报")) {
                submittedFragment = new ReportListFragment();
                Bundle params = new Bundle();
                params.putInt("type", 2);  //已填报
                params.putString("code", code);
                params.putString("targetDate", targetDate);

                params.putBoolean("isExperience", isExperience);
                params.putBoolean("fromNoDataActivity", fromNoDataActivity);

                submittedFragment.setArguments(params);
                fragment = submittedFragment;
            } else {
                // Reached only if tabTitles holds some other title. No fragment is built; the
                // newest not-filled fragment is returned instead.
                fragment = unsubmittedFragment;
            }
            return fragment;
        }

        /**
         * POSITION_NONE tells ViewPager, on notifyDataSetChanged, to treat every page as removed
         * and request it again.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

}
