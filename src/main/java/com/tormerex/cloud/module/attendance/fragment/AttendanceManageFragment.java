/*
 * Builds an attendance settings screen whose pages depend on the Role passed in the arguments: a
 * punch-point page backed by WifiSettingFragment for store, company or area admins, and two
 * OvertimeSettingFragment pages (type 0 and type 1) for overtime admins. The tabTitles array sets
 * the page count. getItem maps each position to a page, shifting the overtime pages by one when
 * the punch-point page takes position 0. Pages are created on first use and kept in fields, and
 * instantiateItem re-captures the punch-point fragment so that refreshAdminFragment reaches the
 * instance actually attached.
 */
package com.tormerex.cloud.module.attendance.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.attendance.Role;
import com.tormerex.cloud.fragment.BaseFragment;

/**
 * 考勤设置
 */
public class AttendanceManageFragment extends BaseFragment {
    private ViewPager viewPager;                                                                //多页面容器
    private TabLayout tabLayout;
    private String[] tabTitles;                                                                 //标题
    private boolean isManager;
    private View divider;

    private WifiSettingFragment adminFragment;                                                  //打卡点
    private OvertimeSettingFragment punchFragment;                                              //加班人
    private OvertimeSettingFragment overtimeFragment;                                           //补钟人
    private FragmentPagerAdapter pagerAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attendance_fragment_setting_layout, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The arguments must carry a serialized Role under "role"; the same bundle is later handed
        // to the punch-point page.
        Role role = (Role) getArguments().getSerializable("role");
        divider = view.findViewById(R.id.line);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // With a limit of 3, all of the at most three pages stay alive, so switching tabs never
        // destroys a page or its state.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = (TabLayout) view.findViewById(R.id.tabView);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The manager flag decides whether position 0 is the punch-point page, and getItem depends
        // on it.
        isManager = role.IsStoreAdmin == 1 || role.IsCompanyAdmin == 1 || role.IsAreaAdmin == 1;
        if (role.IsOvertimeWorkAdmin == 1 && isManager) {   //既是加班管理员又是管理员
            tabTitles = new String[]{"打卡点", "加班人", "补钟人"};
            // The tabs are linked and shown only in the overtime-admin branches; a manager-only
            // user gets a single page and no visible tab strip.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else if (role.IsOvertimeWorkAdmin == 1) {   //只是加班管理员
            tabTitles = new String[]{"加班人", "补钟人"};
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else if (isManager) { //只是管理员
            tabTitles = new String[]{"打卡点"};
        }

        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // The page count follows the title array picked above: 3, 2 or 1.
                return tabTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                // With manager plus overtime admin, positions 0, 1 and 2 give punch point, type 0
                // and type 1; with overtime admin only, positions 0 and 1 give type 0 and type 1.
                if (isManager && position == 0) {    //打卡点
                    if (null == adminFragment) {
                        adminFragment = new WifiSettingFragment();
                        // The punch-point page receives this fragment's own arguments, including
                        // the role.
                        adminFragment.setArguments(getArguments());
                    }
                    return adminFragment;
                } else if ((isManager && position == 1) || position == 0) {
                    if (null == punchFragment) {
                        Bundle bundle = new Bundle();
                        // The "type" argument is the only difference between the two overtime
                        // pages: 0 for the first and 1 for the second.
                        bundle.putInt("type", 0);
                        punchFragment = new OvertimeSettingFragment();
                        punchFragment.setArguments(bundle);
                    }
                    return punchFragment;
                } else if ((isManager && position == 2) || position == 1) {
                    if (null == overtimeFragment) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        overtimeFragment = new OvertimeSettingFragment();
                        overtimeFragment.setArguments(bundle);
                    }
                    return overtimeFragment;
                }
                return null;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super.instantiateItem can return a fragment the FragmentManager already holds by
                // tag, without calling getItem, so the field is reassigned to the instance that is
                // really attached.
                Object item = super.instantiateItem(container, position);
                if (isManager && position == 0) {
                    adminFragment = (WifiSettingFragment) item;
                }
                return item;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * 刷新打卡点页面
     */
    public void refreshAdminFragment() {
        // This does nothing until the punch-point page has been instantiated.
        if (adminFragment != null) adminFragment.refreshWifiState();
    }
}
