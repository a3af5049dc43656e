/*
 * Shows one user's feed in a DynamicFragment, using the target id and name from the intent extras.
 * When the target is the logged-in user, the title becomes "我的动态" and a right-hand button opens
 * AddInstantActivity with request code 288. For other users, the title is the target's name
 * followed by "的动态".
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.fragment.DynamicFragment;

/**
 * 个人动态列表
 */
public class PersonInstantActivity extends BaseActivity {
	private DynamicFragment instantFragment;
	private String targetUserId;
	private String targetUserName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_instant);
		Intent intent = getIntent();
		targetUserId = intent.getStringExtra("targetUserId");
		targetUserName = intent.getStringExtra("targetUserName");
		
		instantFragment = new DynamicFragment();
		// TextUtils.equals is null-safe, so a missing extra does not throw; it is treated as
		// another user's feed unless the login Id is also null.
		if(TextUtils.equals(targetUserId, App.getInstance().getLoginInfo().Id)){
			getHeadBar().setTitleText("我的动态");
			getHeadBar().setRightText("创建动态");
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToActivityForResult(AddInstantActivity.class, 288);
				}
			});
		}else {
			getHeadBar().setTitleText(targetUserName+"的动态");
		}
		// The fragment receives the same id and name plus an isPerson flag set to true.
		Bundle bundle = new Bundle();
		bundle.putString("targetUserId", targetUserId);
		bundle.putString("targetUserName", targetUserName);
		bundle.putBoolean("isPerson", true);
		instantFragment.setArguments(bundle);
		addFragment(R.id.ll_content, instantFragment);
	}
}
