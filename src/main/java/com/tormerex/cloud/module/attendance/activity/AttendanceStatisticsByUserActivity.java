/*
 * Hosts a StatisticsByUserFragment declared in the layout together with a month picker. The
 * activity only sets up the header and the picker's look. It then hands the picker and the
 * "monthString" extra to the fragment, which takes over month choice and data, and takes its title
 * from the fragment after binding.
 */
package com.tormerex.cloud.module.attendance.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background.BubbleDrawable2;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.module.attendance.fragment.StatisticsByUserFragment;
import com.tormerex.cloud.view.MonthPickLayout;

/**考勤统计，按个人分类列表*/
public class AttendanceStatisticsByUserActivity extends BaseActivity{

	private StatisticsByUserFragment statisticsFragment;
	private MonthPickLayout monthPickLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_activity_statistics_user_layout);
		initViews();
	}

	@Override
	protected boolean darkStatusBar() {
		return false;
	}
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}

	private void initViews(){
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setTitleListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the title opens or closes the month picker only when the fragment's
				// canLoadMore returns true.
				if (statisticsFragment.canLoadMore()) {
					statisticsFragment.toggleMonthPickerVisibility();
				}
			}
		});
		Drawable calendar = mContext.getResources().getDrawable(R.drawable.attendance_ic_calendar);
		calendar.setBounds(0, 0, calendar.getMinimumWidth(), calendar.getMinimumHeight());
		getHeadBar().getTitleView().setCompoundDrawables(null, null, calendar, null);
		
		monthPickLayout = (MonthPickLayout) findViewById(R.id.monthPickLayout);
		monthPickLayout.setRootPadding(15, 0, 15, 0);
		monthPickLayout.setContentBackground(new BubbleDrawable2(Color.WHITE, 12 * App.getInstance().getScreenDensity(), 4 * App.getInstance().getScreenDensity(), 0));
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The fragment is found by id in the layout set in onCreate, so setContentView has to run
		// before initViews.
		statisticsFragment = (StatisticsByUserFragment) fragmentManager.findFragmentById(R.id.fragment);
		statisticsFragment.bindMonthPicker(monthPickLayout, getIntent().getStringExtra("monthString"));
		// The title is read only after bindMonthPicker has passed the month string in.
		getHeadBar().setTitleText(statisticsFragment.getTitle());
	}

	
	
}
