/*
 * Hosts two InspectionPersonFocusFragment pages in a ViewPager with fixed tabs, the first for the
 * responsible person (type 0) and the second for the checker (type 1). Each page gets a copy of
 * this fragment's arguments plus its own type, and the responsible page is always created with
 * autoLoad set to true. The checker page has refreshIfNeeded called each time its tab is selected.
 */
package com.tormerex.cloud.module.inspection.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.fragment.BaseFragment;

/**
 * 人员问题盯办页面
 */
public class PersonProblemFocusFragment extends BaseFragment {

    private TabLayout tabLayout;

    private ViewPager viewPager;
    private FocusPagerAdapter pagerAdapter;
    private InspectionPersonFocusFragment responsibleFragment;
    private InspectionPersonFocusFragment checkerFragment;
    /**
     * Page titles; their order fixes which position gets which type, and their length is the page
     * count.
     */
    private String[] titles = {"责任人", "检查人"};

    private void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        pagerAdapter = new FocusPagerAdapter(getChildFragmentManager());

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both alive once created, so switching tabs does
        // not destroy either fragment.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only the checker tab triggers a refresh here; the responsible page is instead
                // created with autoLoad set.
                if (tab.getPosition() == 1) {
                    checkerFragment.refreshIfNeeded();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inspection_fragment_inspection_person_problem_focus_layout, container, false);
        initViews(view);
        return view;
    }

    class FocusPagerAdapter extends FragmentPagerAdapter {

        public FocusPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates each page once and caches it in its field; later calls return the cached
         * instance.
         */
        public BaseFragment createFragment(int position) {
            if (position == 1) {
                if (checkerFragment == null) {
                    checkerFragment = new InspectionPersonFocusFragment();
                    Bundle bundle = new Bundle(getArguments());
                    bundle.putInt("type", 1);
                    checkerFragment.setArguments(bundle);
                }
                return checkerFragment;
            } else {
                if (responsibleFragment == null) {
                    responsibleFragment = new InspectionPersonFocusFragment();
                    Bundle bundle = new Bundle(getArguments());
                    // getArguments() is dereferenced here, so this fragment must have arguments
                    // before its pages are created; autoLoad ends up true for this page either
                    // way.
                    if (getArguments().getBoolean("autoLoad")) {
                        bundle.putBoolean("autoLoad", true);
                    }
                    bundle.putBoolean("autoLoad", true);
                    bundle.putInt("type", 0);
                    responsibleFragment.setArguments(bundle);
                }
                return responsibleFragment;
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // After recreation the FragmentManager may hand back a restored page without calling
            // getItem, so the fields are reset to the instances actually shown; otherwise
            // checkerFragment could be null or stale when its tab is selected.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 1) {
                checkerFragment = (InspectionPersonFocusFragment) fragment;
            } else {
                responsibleFragment = (InspectionPersonFocusFragment) fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
