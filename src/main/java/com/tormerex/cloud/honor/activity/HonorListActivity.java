/*
 * Shows the honor list as one or two HonorListFragment pages, requested with type 1 and type 2,
 * under a custom header. The second page exists only for multi-tenant users, and a RadioGroup and
 * the ViewPager keep each other's selection in step. A receiver registered in onCreate refreshes
 * whichever fragments exist when honors are created or deleted, and onDestroy unregisters it. The
 * header also opens the tenant-wide dynamic list and the send-honor screen.
 */
package com.tormerex.cloud.honor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.honor.R;
import com.tormerex.cloud.honor.fragment.HonorListFragment;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.PrefUtil;
import com.tormerex.cloud.view.TintedIconDrawable;

/** 荣誉榜 */
public class HonorListActivity extends BaseActivity {

    private ViewPager viewPager;
    private RadioGroup tabGroup;
    /**
     * This field and leftFragment are the instances the receiver refreshes; instantiateItem keeps
     * them pointing at the fragments actually attached.
     */
    private HonorListFragment rightFragment;

    private void initViews() {
        LinearLayout ll = (LinearLayout)findViewById(R.id.ll);
        // On API 19 and above the layout is padded down by the status bar height, so the header is
        // not drawn under the status bar, which this activity does not reserve space for.
        if (Build.VERSION.SDK_INT >= 19) {
            ll.setPadding(0, AppContext.getInstance().getStatusBarHeight(), 0, 0);
        }
        final View tip = findViewById(R.id.tip);
        // The tip shows until tapped once; the tap stores false under "honor_list_tip" so it stays
        // hidden on later launches.
        boolean tipVisible = PrefUtil.getBoolean(this, true, "honor_list_tip", true);
        tip.setVisibility(tipVisible ? View.VISIBLE : View.GONE);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tip.setVisibility(View.GONE);
                PrefUtil.putBoolean(HonorListActivity.this, true, "honor_list_tip", false);
            }
        });
        TextView tv_left = (TextView)findViewById(R.id.tv_left);
        TintedIconDrawable drawable = new TintedIconDrawable(mContext, R.drawable.icon_headbar_back);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.setTintColor(getResources().getColor(R.color.white));
        tv_left.setCompoundDrawables(drawable, null, null, null);
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyCurrentActivity();
            }
        });
        tabGroup = (RadioGroup)findViewById(R.id.rg);
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        // Single-tenant users get a plain title and no tab listener, which matches getCount
        // returning 1.
        if (AppContext.getInstance().getUser().IsMultiTenant) {
            //多企业情况下显示Tab
            tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rb_left) {
                        viewPager.setCurrentItem(0, true);
                    } else if (checkedId == R.id.rb_right) {
                        viewPager.setCurrentItem(1, true);
                    }
                }
            });
            tabGroup.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            tabGroup.setVisibility(View.GONE);
        }
        TextView tv_right = (TextView)findViewById(R.id.tv_right);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No targetUserId is passed, so the opened screen loads tenant-wide entries and
                // offers its own button for the user's personal view.
                Intent intent = new Intent(HonorListActivity.this, HonorDynamicListActivity.class);
                intent.putExtra("isSomeOneDetail", false);
                intent.putExtra("isMe", false);
                jumpToActivity(intent);
            }
        });

        viewPager = (ViewPager)findViewById(R.id.viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // This is the other half of the sync. Checking a radio button moves the pager, and
                // the page change checks the same button again, which RadioGroup ignores, so the
                // loop ends there.
                if (position == 0) tabGroup.check(R.id.rb_left);
                else if (position == 1) tabGroup.check(R.id.rb_right);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return AppContext.getInstance().getUser().IsMultiTenant ? 2 : 1;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                // Page 1 uses type 2 and page 0 uses type 1; each fragment is built once and
                // cached.
                if (position == 1) {
                    if (rightFragment == null) {
                        rightFragment = new HonorListFragment();
                        Bundle args = new Bundle();
                        args.putInt("type", 2);
                        rightFragment.setArguments(args);
                    }
                    fragment = rightFragment;
                } else {
                    if (leftFragment == null) {
                        leftFragment = new HonorListFragment();
                        Bundle args = new Bundle();
                        args.putInt("type", 1);
                        leftFragment.setArguments(args);
                    }
                    fragment = leftFragment;
                }
                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The fragment manager can return a fragment it already holds without calling
                // getItem, for example after the activity is recreated. Storing the returned item
                // keeps the fields on the live fragment.
                Object item = super.instantiateItem(container, position);
                if (position == 1) rightFragment = (HonorListFragment)item;
                else leftFragment = (HonorListFragment)item;
                return item;
            }
        });
        TextView add = (TextView)findViewById(R.id.tv_send);
        // Opens the send-honor screen for a result; the list itself is refreshed through the
        // create broadcast.
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 发送荣誉
                jumpToActivityForResult(AddHonorActivity.class, 1);
            }
        });

    }

    private HonorListFragment leftFragment;

    /**
     * Both honor-change actions trigger refresh(true) on every existing fragment; pages not yet
     * created load fresh data when built.
     */
    private BroadcastReceiver honorChangeReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, android.content.Intent intent) {
            if (intent != null) LogUtil.log(intent.getAction());
            if (leftFragment != null) {leftFragment.refresh(true);};
            if (rightFragment != null) {rightFragment.refresh(true);};
        };
    };

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.ORANGE;
    }

    @Override
    protected boolean showHeadBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hornor_list);
        // Opening this screen clears the "newHonor" flag stored in the application-level
        // preferences.
        PrefUtil.saveBoolean(AppContext.getInstance(), "newHonor", false);
        IntentFilter filter = new IntentFilter();
        filter.addAction("Honor/CreateHonor");
        filter.addAction("Honor/DeleteHonor");
        registerReceiver(honorChangeReceiver, filter);
        initViews();
    }

    @Override
    protected boolean showStatusBar() {
        return false;
    }

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(honorChangeReceiver);
        super.onDestroy();
    }

}
