/*
 * Shows the turnover overview: a ring comparing this month's turnover with the target, today's
 * turnover, and two tabs that each host a TurnoverFragment, one for areas (type 1) and one for
 * brands (type 2). onCreate reads the intent extras, builds the header and the tab pager, then
 * requests the totals. The callback fills the ring and its labels. The date, experience and
 * no-data flags are passed on to both fragments through their argument bundles.
 */
package com.tormerex.cloud.report.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.TurnoverItem;
import com.tormerex.cloud.chart.ChartNumberFormatter;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.report.R;
import com.tormerex.cloud.report.fragment.TurnoverFragment;
import com.tormerex.cloud.report.utils.AmountFormatter;
import com.tormerex.cloud.report.view.CircleView;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.WindowUtil;
import com.loopj.android.http.RequestParams;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.activity.BaseActivity;

/**营业额概况*/
public class DailyReportTurnoverGeneralActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView todayTurnoverText;
    private CircleView circleView;//大圆环
    private LinearLayout circleLayout;
    /**
     * The title count sets the page count; position 0 is the area page and every other position is
     * the brand page.
     */
    private final String[] tabTitles = {"按区域展示", "按品牌展示"};
    private TurnoverFragment areaFragment;
    private TurnoverFragment brandFragment;
    private TextView experienceExit;
    private View experienceHead;
    private String targetDate; //操作之前选的某天;
    private boolean isExperience;  // 是否是从实验之旅界面进入（如果是，退出的时候特殊处理）
	private boolean fromNoDataActivity; //是否是从无数据界面进入（如果是，退出的时候特殊处理）

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_turnover_general);
        targetDate = getIntent().getStringExtra("targetDate");
        isExperience = getIntent().getBooleanExtra("isExperience", false);
        fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);
        setupHeader();
        initViews();
        loadTurnoverData();
    }

    private void setupHeader() {
        getHeadBar().applyTheme(CustomTheme.RED);
        getHeadBar().setTitleText("营业额概况");

        //头部体验模式
        experienceHead = addTopView(R.layout.report_experience_head);
        experienceExit = (TextView) experienceHead.findViewById(R.id.experience_exit);
        if(isExperience){
        	experienceHead.setVisibility(View.VISIBLE);
        	if(Build.VERSION.SDK_INT>=21){
        		getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
        		WindowUtil.setStatusBarMode(getWindow(), true);
        	}
        }else{
        	experienceHead.setVisibility(View.GONE);
        }
        experienceExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destroyCurrentActivity();
				if(fromNoDataActivity){
					jumpToActivity(DailyReportNoDataActivity.class);
				}else{
					boolean isMultTenant = AppContext.getInstance().getUser().IsMultiTenant;
					if (isMultTenant) {
			            jumpToActivity(DailyReportMultipleMainActivity.class);
			        } else {
			            jumpToActivity(DailyReportMain4SimpleStoreActivity.class);
			        }
				}
				
			}
		});
    }

    private void initViews() {
        circleView = (CircleView) findViewById(R.id.circleView);
        circleLayout = (LinearLayout) findViewById(R.id.ll_circle);
        todayTurnoverText = (TextView) findViewById(R.id.tv_today_turnover);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);//预加载两边页数
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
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
                return tabTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
            	// Fragments are kept in fields and reused. The arguments are rebuilt on each
            	// getItem call so the fragment gets the current date and flags.
            	if(position == 0){
            		if (areaFragment == null) {
            			areaFragment = new TurnoverFragment();
	                }
	                Bundle bundle = new Bundle();
	                bundle.putInt("type", 1);
	                bundle.putString("targetDate", targetDate);
	                bundle.putBoolean("isExperience", isExperience);
	                bundle.putBoolean("fromNoDataActivity", fromNoDataActivity);
	                areaFragment.setArguments(bundle);
	                return areaFragment;
            	}else{
            		if (brandFragment == null) {
            			brandFragment = new TurnoverFragment();
	                }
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
                return tabTitles[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    private void loadTurnoverData() {
        RequestParams params = new RequestParams(AppContext.defaultParams);
        if(isExperience){
        	params.put("IsDemo",1);
        }
        params.put("targetDate", targetDate);
        // targetTenantIds is sent as an empty string.
        params.put("targetTenantIds", "");
        HttpHelper.request(this, "mDailyReport/GetTenantTurnoverTotalData", params,
                new JsonCallback(TurnoverItem.class) {
                    // Unlike the detail screen, no loading dialog is shown around this request.
                    @Override
                    protected void handStart() {}

                    @Override
                    protected void handFinish() {}

                    @Override
                    public void onSuccess(Object o) {
                        TurnoverItem turnoverItem = (TurnoverItem) o;
                        showTurnoverItem(turnoverItem);
                    }

                    private void showTurnoverItem(TurnoverItem item) {
                        if (item != null) {
                        	float today = item.CurDayValue;
                        	float month = item.CurMonthValue;
                        	float target = item.TargetValue;
                        	circleLayout.setVisibility(View.VISIBLE);
                        	// A zero target skips the division: the ring is drawn full in the
                        	// normal colors and setHidden(true) is applied.
                        	if(target == 0){
                        		circleView.setCricleColor(Color.parseColor("#D1D1D1"));
                        		circleView.setCricleProgressColor(Color.parseColor("#f96268"));
	                        	circleView.setProgress(100.0f);
	                        	circleView.setHidden(true);
                        	}else{
                        		// Up to 100% the ring uses grey with red progress. Above that, red
                        		// becomes the base and a darker red draws the excess. For example,
                        		// month 130 and target 100 give progress 130, so the ring shows 30
                        		// and the text shows the full value.
                        		float progress = (month/target)*100f;
	                        	if(progress<=100){
	                        		circleView.setCricleColor(Color.parseColor("#D1D1D1"));
	                        		circleView.setCricleProgressColor(Color.parseColor("#f96268"));
		                        	circleView.setProgress(progress);
	                        	}else{
	                        		circleView.setCricleColor(Color.parseColor("#f96268"));
	                        		circleView.setCricleProgressColor(Color.parseColor("#c31f26"));
		                        	circleView.setProgress(progress-100);
	                        	}
	                        	circleView.setHidden(false);
	                        	String progressText = ChartNumberFormatter.format(progress, 2);
	                        	circleView.setProgressText(progressText+"%");
                        	}
                        	
                        	// Each result's first two elements are joined to make the label text.
                        	String[] month12 = AmountFormatter.formatAmount(month);//本月
                        	String[] target12 = AmountFormatter.formatAmount(target);//目标
                        	String[] today12 = AmountFormatter.formatAmount(today);//今日
                        	
                        	// The maximum is set after the progress, on every successful load, and
                        	// is always 100.
                        	circleView.setMax(100);
                        	circleView.setLBtext(month12[0]+month12[1]);
                        	circleView.setRBtext(target12[0]+target12[1]);
                        	circleView.setLTtext("本月营业额");
                            circleView.setRTtext("目标营业额");
                            todayTurnoverText.setText("今日营业额:"+today12[0]+today12[1]);
                        }
                    }
                }
        );
    }
}
