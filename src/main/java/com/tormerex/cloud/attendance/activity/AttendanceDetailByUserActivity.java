/*
 * Shows one user's attendance detail for a day. It reads a user id and day from the launching
 * intent and passes both to a SignInFragment as arguments. It wires that fragment to a calendar
 * picker that gets the same user id. The head bar title shows the fragment's title with a calendar
 * icon on its right, and tapping it toggles the picker only while the fragment reports it can
 * refresh.
 */
package com.tormerex.cloud.attendance.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.attendance.R;
import com.tormerex.cloud.attendance.fragment.SignInFragment;
import com.tormerex.cloud.attendance.view.AttendanCalendarPickLayout;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.drawable.CalendarBackgroundDrawable;

/** 个人考勤详情 */
public class AttendanceDetailByUserActivity extends BaseActivity {
	
	private String userId;
	private String dayString;
	
	private AttendanCalendarPickLayout datePickLayout;
	private SignInFragment detailFragment;
	
	@Override
	protected boolean darkStatusBar() {
		return false;
	}
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_activity_detail_user_layout);
		initView();
	}
	
	private void initView(){
		userId = getIntent().getStringExtra("userId");
		dayString = getIntent().getStringExtra("dayString");
		
		datePickLayout = (AttendanCalendarPickLayout) findViewById(R.id.datePickLayout);
		// The picker and the fragment get the same userId from the intent.
		datePickLayout.setUserId(userId);
		datePickLayout.setRootPadding(15, 0, 15, 0);
		// Sizes are scaled by screen density, so 12 and 4 become 24 and 8 pixels on a density-2
		// screen.
		datePickLayout.setCalendarBackground(new CalendarBackgroundDrawable(Color.WHITE, 12 * AppContext.getInstance().getDensity(), 4 * AppContext.getInstance().getDensity(), 0));
		
		detailFragment = new SignInFragment();
		Bundle arg = new Bundle();
		arg.putString("userId", userId);
		arg.putString("dayString", dayString);
		detailFragment.setArguments(arg);
		addFragment(R.id.content, detailFragment);
		// The fragment is bound to the picker after it is added, and the title click below toggles
		// the picker through the fragment rather than directly.
		detailFragment.bindCalendarPicker(datePickLayout);
		
		getHeadBar().applyTheme(getCustomTheme());
		getHeadBar().setTitleText(detailFragment.getTitle());
		Drawable d = mContext.getResources().getDrawable(R.drawable.attendance_ic_calendar);
		// setCompoundDrawables draws nothing without bounds, so the icon is first sized to its
		// minimum width and height.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		getHeadBar().getTitleView().setCompoundDrawables(null, null, d, null);
		getHeadBar().setTitleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//刷新过程中不允许打开选择菜单
				if(detailFragment.canRefresh()){
					detailFragment.toggleCalendarPicker();
				}
			}
		});
		
	}
	
}
