/*
 * Shows one user's attendance for a chosen day, with a calendar picker above it. initDetailViews
 * passes the userId and dayString extras to an AttendanceSignInFragment, links the fragment to the
 * calendar pick layout, and adds it to the content container. The header shows the fragment's
 * title day with a calendar icon on the right, and tapping the title asks the fragment to toggle
 * the calendar.
 */
package com.tormerex.cloud.module.attendance.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background.BubbleDrawable2;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.module.attendance.fragment.AttendanceSignInFragment;
import com.tormerex.cloud.module.attendance.view.AttendanceCalendarPickLayout;

/**
 * 考勤详情-查看
 */
public class AttendanceDetailByUserActivity extends BaseActivity {
	
	private AttendanceCalendarPickLayout datePickLayout;	
	private AttendanceSignInFragment detailFragment;
	private String userId;
	private String dayString;

	private void initDetailViews() {
		// Both extras are stored and passed to the fragment's arguments. userId also goes to the
		// calendar layout.
		userId = getIntent().getStringExtra("userId");
		dayString = getIntent().getStringExtra("dayString");
		datePickLayout = (AttendanceCalendarPickLayout) findViewById(R.id.datePickLayout);
		datePickLayout.setUserId(userId);
		datePickLayout.setCalendarPadding(15, 0, 15, 0);
		// The values 12 and 4 are multiplied by screen density. For example, at density 3.0 they
		// become 36 and 12.
		datePickLayout.setCalendarBackground(new BubbleDrawable2(Color.WHITE, App.getInstance().getScreenDensity() * 12, App.getInstance().getScreenDensity() * 4, 0));
		detailFragment = new AttendanceSignInFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		bundle.putString("dayString", dayString);
		detailFragment.setArguments(bundle);
		// The fragment receives the calendar layout before it is added, so both use the same
		// picker.
		detailFragment.setCalendarPickLayout(datePickLayout);
		addFragment(R.id.content, detailFragment);
		getHeadBar().applyCustomTheme(getCustomTheme());
		// The header title comes from the fragment's getTitleDay, read right after addFragment.
		getHeadBar().setTitleText(detailFragment.getTitleDay());
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.attendance_ic_calendar);
		// setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
		// first; without bounds the icon would not be drawn.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		getHeadBar().getTitleView().setCompoundDrawables(null, null, drawable, null);
		getHeadBar().setTitleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The calendar toggles only while the day is not refreshing.
				if(!detailFragment.isRefreshing()){
					detailFragment.toggleCalendar();
				}
			}
		});
	}

	@Override
	protected boolean darkStatusBar() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_activity_detail_user_layout);
		// This must follow setContentView, because initDetailViews looks up datePickLayout and the
		// content container in that layout.
		initDetailViews();
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}
	
}
