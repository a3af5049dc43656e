/*
 * Shows the people who have or have not read one notice, as two tabs in a pager: unread first,
 * then read. onCreate reads the notice id, both counts and the permission flag from the launching
 * intent, then calls initViews. initViews builds the tabs from ReadStatusPagerAdapter's titles.
 * The head bar's right-hand remind button is shown only on the unread page, and only while the
 * unread count is non-zero and the flag allows it.
 */
package com.tormerex.cloud.module.notice.activity;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.notice.fragment.ReadUserFragment;
import com.tormerex.cloud.module.notice.fragment.UnreadUserFragment;

//已读未读人员
public class NoticeReadOrUnReadActivity extends BaseActivity {
    public String noticeId;
    private int readNum;
    private int unReadNum;
    /**
     * Read from the "isDelete" extra, defaulting to false. Together with unReadNum it decides
     * whether the remind button is visible.
     */
    public boolean deletable;//是否有权限

    public TabLayout.Tab unreadTab;
    public TabLayout.Tab readTab;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private String[] tabTitles;
    private UnreadUserFragment unreadFragment;
    private ReadUserFragment readFragment;
    private LinearLayout dataLayout;
    private LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_activity_notice_read_or_unread);
        getHeadBar().setTitleText("人员查看详情");
        getHeadBar().setRightText("一键提醒");
        Intent intent = getIntent();
        // Extras are read and views are set up only when an intent is present.
        if (null != intent) {
            noticeId = intent.getStringExtra("noticeId");
            readNum = intent.getIntExtra("readNum", 0);
            unReadNum = intent.getIntExtra("unReadNum", 0);
            deletable = intent.getBooleanExtra("isDelete", false);
            // Titles embed the counts; with unReadNum 3 and readNum 5 they read "未读人员(3)" and
            // "已读人员(5)".
            tabTitles = new String[]{"未读人员(" + unReadNum + ")", "已读人员(" + readNum + ")"};
            initViews();
        }
    }


    private void initViews() {
        // The initial state matches the listener rule for page 0: hidden when nothing is unread,
        // otherwise it follows deletable.
        if (unReadNum == 0) {
            getHeadBar().setRightVisible(false);
        } else {
            getHeadBar().setRightVisible(deletable);
        }

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        dataLayout = (LinearLayout) findViewById(R.id.ll_dataview);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_emptyview);
        dataLayout.setVisibility(View.VISIBLE);
        // INVISIBLE hides the empty view but keeps its layout space, unlike GONE.
        emptyLayout.setVisibility(View.INVISIBLE);
        // Created up front, so getItem reuses this instance instead of creating one.
        readFragment = new ReadUserFragment();
        ReadStatusPagerAdapter adapter = new ReadStatusPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recomputed on each page change. Moving to page 1 always hides the button;
                // returning to page 0 with 3 unread and deletable true shows it again.
                getHeadBar().setRightVisible(position == 0 && unReadNum != 0 && deletable);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The tabs are generated from the adapter's page titles, so they exist only after this
        // call and getTabAt can return them.
        tabLayout.setupWithViewPager(viewPager);
        unreadTab = tabLayout.getTabAt(0);
        readTab = tabLayout.getTabAt(1);
    }


    public class ReadStatusPagerAdapter extends FragmentPagerAdapter {

        public ReadStatusPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Always 2, one page per title.
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page's fragment is cached in a field and returned on later calls for the same
            // position.
            BaseFragment fragment = unreadFragment;
            if (position == 0) {
                if (unreadFragment == null) {
                    unreadFragment = new UnreadUserFragment();
                }
                fragment = unreadFragment;
            } else if (position == 1) {
                if (readFragment == null) {
                    readFragment = new ReadUserFragment();
                }
                fragment = readFragment;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }




}
