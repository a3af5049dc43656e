/*
 * Hosts a MyVideoListFragment with the user's uploads and chains the record, edit and reload
 * steps. The header button starts video recording with request code 120. A successful recording
 * forwards its path and duration to EditVideoInfoActivity under request code 121. When that screen
 * returns RESULT_OK, the fragment reloads its videos.
 */
package com.tormerex.cloud.module.foundation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.module.foundation.video.MyVideoListFragment;

public class MyFoundationUpgradeActivity extends BaseActivity {

	private MyVideoListFragment upgradeFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foundation_activity_my_foundation_upgrade_layout);
		setupPage();
	}

	private void setupPage(){
		getHeadBar().setTitleText("我的上传");
		getHeadBar().setRightText("上传");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second argument is 10 * 60 * 1000 = 600000. The value 120 is the request
				// code that onActivityResult matches.
				MediaProvideActivity.startVideoRecord(mContext, 10 * 60 * 1000, 120);
			}
		});
		upgradeFragment = new MyVideoListFragment();
		addFragment(R.id.fragmentLayout, upgradeFragment);
		showFragment(upgradeFragment);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 120 && resultCode == RESULT_OK) {
			String path = data.getStringExtra("path");
			// If no duration extra is present, the value falls back to 0.
			long duration = data.getLongExtra("duration", 0);
			Intent intent = new Intent(mContext, EditVideoInfoActivity.class);
			intent.putExtra("path", path);
			intent.putExtra("fromMy", true);
			intent.putExtra("duration", duration);
			jumpToActivityForResult(intent, 121);
		}else if (requestCode == 121 && resultCode == RESULT_OK) {
			// The fragment is created in setupPage; the null check guards the reload call.
			if(upgradeFragment!=null){
				upgradeFragment.loadVideos(true);
			}
		}
	}
	
}
