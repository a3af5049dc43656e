/*
 * Shows two fragment pages in a ViewPager tied to a fixed-mode TabLayout, one page per entry of
 * `titles`. The inner adapter builds each page's fragment when the pager first asks for it, keeps
 * a reference in a matching activity field, and supplies tab labels from the same array. A tab
 * listener keeps the pager's current page in step with the tab the user picks.
 */
package com.tormerex.cloud.activity.manager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.fragment.staffcare.EmploymentCareFragment;
import com.tormerex.cloud.fragment.staffcare.StaffCareMealsFragment;

/**
 * 员工关怀
 */
public class StaffCareActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    /**
     * The array's length sets the page count, and its order must match the positions handled in
     * getItem: index 0 is the first fragment and index 1 is the second.
     */
    private final String[] titles = {"重要日提醒", "员工餐"};
    private EmploymentCareFragment birthdayFragment;
    private StaffCareMealsFragment entryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_care);
        getHeadBar().setTitleText("员工关怀");

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments attached, so neither is rebuilt
        // when the user swipes back and forth.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Tabs are created from the adapter's getPageTitle, so the tab labels come from `titles`.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager to the page with the same index as the chosen tab.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * Non-static, so it can read `titles` and write the two fragment fields of the enclosing
     * activity.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call creates a new fragment with an empty argument Bundle and overwrites the
            // matching field with it.
            if (position == 0) {
                birthdayFragment = new EmploymentCareFragment();
                Bundle args = new Bundle();
                birthdayFragment.setArguments(args);
                return birthdayFragment;
            } else if (position == 1) {
                entryFragment = new StaffCareMealsFragment();
                Bundle args = new Bundle();
                entryFragment.setArguments(args);
                return entryFragment;
            } else {
                // Not reached while getCount returns 2, because the pager only asks for positions
                // 0 and 1.
                return birthdayFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }



}
