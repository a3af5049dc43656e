/*
 * Shows the turnover overview for the chosen date: a ring chart of month turnover against target,
 * today's turnover beneath it, and two tabs that list the data by region and by brand. onCreate
 * reads the intent extras, builds the header and the optional experience banner, wires the tabs to
 * a ViewPager of two TurnoverGeneralFragment pages, then requests the summary. Each page gets the
 * date, the experience and origin flags, and a type of 1 or 2 through its arguments. The summary
 * response fills only the ring and today's text.
 */
package com.tormerex.cloud.module.report.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.report.TurnoverItem;
import com.tormerex.cloud.module.report.compare.TurnoverGeneralFragment;
import com.tormerex.cloud.module.report.format.ReportValueUtils;
import com.tormerex.cloud.module.report.view.CircleView;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.WindowUtil;
import com.tormerex.core.chart.AmountFormatter;

/**
 * 营业额总览
 */

public class DailyReportTurnoverGeneralActivity extends BaseActivity {
    private String targetDate;
    private CircleView circleView;
    private TextView todayTurnoverText;
    private LinearLayout circleContainer;
    private boolean isExperience;
    private boolean fromNoDataActivity;
    private View topView;
    private TextView exitView;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private TurnoverGeneralFragment regionFragment, brandFragment;
    /**
     * Tab titles, "by region" and "by brand". Their count sets the number of pager pages, and
     * their order matches the positions in getItem.
     */
    private final String[] titles = {"按区域展示", "按品牌展示"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_turnover_general);
        targetDate = getIntent().getStringExtra("targetDate");
        isExperience = getIntent().getBooleanExtra("isExperience", false);
        fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);
        setupHeader();
        bindViews();
        loadTurnoverSummary();
    }

    private void setupHeader() {
        getHeadBar().applyCustomTheme(CustomTheme.RED);
        getHeadBar().setTitleText("营业额概况");
        topView = addTopView(R.layout.report_experience_head);
        exitView = (TextView) topView.findViewById(R.id.experience_exit);
        // In experience mode the banner is shown, and from API 21, where setStatusBarColor exists,
        // the status bar gets a light colour and light mode.
        if(isExperience){
            topView.setVisibility(View.VISIBLE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
                WindowUtil.setStatusBarLightMode(getWindow(), true);
            }
        }else{
            topView.setVisibility(View.GONE);
        }
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen, then opens the no-data screen if this screen was opened from
                // there; otherwise it opens the multi-tenant or simple-store main screen according
                // to the login info.
                destroyCurrentActivity();
                if(fromNoDataActivity){
                    jumpToActivity(DailyReportNoDataActivity.class);
                }else{
                    jumpToActivity(App.getInstance().getLoginInfo().IsMultiTenant() ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class);
                }
            }
        });
    }

    private void bindViews() {
        circleView = (CircleView) findViewById(R.id.circleView);
        circleContainer = (LinearLayout) findViewById(R.id.ll_circle);
        todayTurnoverText = (TextView) findViewById(R.id.tv_today_turnover);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps pages within two positions of the current one alive, which covers both tabs, so
        // switching tabs does not rebuild either fragment's view.
        viewPager.setOffscreenPageLimit(2);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Selecting a tab moves the pager to the same index; setupWithViewPager at the end also
        // builds the tabs from getPageTitle.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public Fragment getItem(int position) {
                // Each fragment is created once and kept in a field. Its arguments are rebuilt on
                // every getItem call: type 1 for regions or 2 for brands, plus the date and flags
                // from this activity's intent.
                if(position == 0){
                    if(regionFragment == null)regionFragment = new TurnoverGeneralFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    bundle.putString("targetDate", targetDate);
                    bundle.putBoolean("isExperience", isExperience);
                    bundle.putBoolean("fromNoDataActivity", fromNoDataActivity);
                    regionFragment.setArguments(bundle);
                    return regionFragment;
                }else{
                    if (brandFragment == null)brandFragment = new TurnoverGeneralFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);
                    bundle.putString("targetDate", targetDate);
                    bundle.putBoolean("isExperience", isExperience);
                    bundle.putBoolean("fromNoDataActivity", fromNoDataActivity);
                    brandFragment.setArguments(bundle);
                    return brandFragment;
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    private void loadTurnoverSummary() {
        RequestParams param = new RequestParams(App.sessionParams);
        if(isExperience){
            param.putInt("IsDemo",1);
        }
        param.put("targetDate", targetDate);
        param.put("targetTenantIds", "");
        // No loading dialog is shown for this request, because handStart and handFinish are empty.
        HttpUtil.request(this, "mDailyReport/GetTenantTurnoverTotalData", param, new ObjectResponseHandler(TurnoverItem.class) {
            // Up to 100% of target the ring draws a grey track with a red arc for the percentage.
            // Above that the track turns red and a darker arc shows only the excess, so 130% draws
            // an arc of 30. The text keeps the full percentage.
            public void onSummaryLoaded(TurnoverItem result) {
                if(result != null){
                    circleContainer.setVisibility(View.VISIBLE);
                    float cur = result.CurDayValue;
                    float curMonth = result.CurMonthValue;
                    float target = result.TargetValue;
                    if (target != 0) {
                        float progress = curMonth / target * 100;
                        if (progress <= 100) {
                            circleView.setCricleColor(Color.parseColor("#D1D1D1"));
                            circleView.setCricleProgressColor(Color.parseColor("#f96268"));
                            circleView.setProgress(progress);
                        } else {
                            circleView.setCricleColor(Color.parseColor("#f96268"));
                            circleView.setCricleProgressColor(Color.parseColor("#c31f26"));
                            circleView.setProgress(progress - 100);
                        }
                        circleView.setFullCircle(false);
                        String progressTxt = AmountFormatter.format(progress,2)+"%";
                        circleView.setProgressText(progressTxt);
                    } else {
                        circleView.setCricleColor(Color.parseColor("#D1D1D1"));
                        circleView.setCricleProgressColor(Color.parseColor("#f96268"));
                        circleView.setProgress(100);
                        circleView.setFullCircle(true);
                    }

                    // Each amount is split by splitMoneyUnit, and its first two parts are joined
                    // for the ring's bottom labels and for today's line.
                    String[] curMonthStr = ReportValueUtils.splitMoneyUnit(curMonth);
                    String[] targetStr = ReportValueUtils.splitMoneyUnit(target);
                    String[] curDayStr = ReportValueUtils.splitMoneyUnit(cur);

                    // A max of 100 makes the progress values read as percentages.
                    circleView.setMax(100);
                    circleView.setLBtext(curMonthStr[0] + curMonthStr[1]);
                    circleView.setRBtext(targetStr[0] + targetStr[1]);
                    circleView.setLTtext("本月营业额");
                    circleView.setRTtext("目标营业额");
                    todayTurnoverText.setText("今日营业额:" + curDayStr[0] + curDayStr[1]);
                }
            }

            @Override
            protected void handStart() {

            }

            @Override
            protected void handFinish() {

            }

            @Override
            public void onSuccess(Object o) {
                onSummaryLoaded((TurnoverItem) o);
            }
        });
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }
}
