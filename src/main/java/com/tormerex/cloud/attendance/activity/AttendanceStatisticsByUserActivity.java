/*
 * Hosts StatisticsByUserFragment under a green head bar whose title carries a calendar icon. The
 * layout's MonthPickLayout is styled here and handed to the fragment together with the
 * "monthString" extra. The fragment then owns the month state: the title text is read from it, and
 * title taps ask it to toggle the picker.
 */
package com.tormerex.cloud.attendance.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.attendance.R;
import com.tormerex.cloud.attendance.fragment.StatisticsByUserFragment;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.drawable.CalendarBackgroundDrawable;
import com.tormerex.cloud.view.MonthPickLayout;

public class AttendanceStatisticsByUserActivity extends BaseActivity {

	private MonthPickLayout monthPickLayout;

	private StatisticsByUserFragment statisticsFragment;

	public AttendanceStatisticsByUserActivity() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_activity_statistics_user_layout);
		setupViews();
	}

	private void setupViews() {
		getHeadBar().setCustomTheme(getCustomTheme());

		getHeadBar().setTitleListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				// The picker toggles only when the fragment reports it can refresh; otherwise the
				// tap is ignored.
				if (statisticsFragment.canRefresh()) {
					statisticsFragment.toggleMonthPicker();
				}
			}
		});
		// Bounds must be set by hand because setCompoundDrawables, unlike the WithIntrinsicBounds
		// variant, draws nothing without them.
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.attendance_ic_calendar);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		getHeadBar().getTitleView().setCompoundDrawables(null, null, drawable, null);
		
		monthPickLayout = (MonthPickLayout) findViewById(R.id.monthPickLayout);
		monthPickLayout.setContentPadding(15, 0, 15, 0);
		monthPickLayout.setContentBackground(new CalendarBackgroundDrawable(Color.WHITE, 12 * AppContext.getInstance().getScale(), 4 * AppContext.getInstance().getScale(), 0));
		
		// The fragment comes from the layout, so it exists once setContentView has run.
		// bindMonthPicker must come before getMonth so the title reflects the month passed in.
		statisticsFragment = (StatisticsByUserFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
		statisticsFragment.bindMonthPicker(monthPickLayout, getIntent().getStringExtra("monthString"));
		getHeadBar().setTitleText(statisticsFragment.getMonth());
	}

	@Override
	protected boolean darkStatusBar() {
		return false;
	}
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}
}
