/*
 * Shows the contents of one video folder, passed in as a serialized VideoFile extra, inside a
 * hosted FoundationVideoFragment2, and lets the user add a recording to it. The header's right
 * button starts a video recording (request 120), and a successful recording opens
 * EditVideoInfoActivity with the folder's Id as parentId (request 121). When that edit screen
 * returns OK, the fragment reloads its list.
 */
package com.tormerex.cloud.module.foundation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.bean.foundation.VideoFile;
import com.tormerex.cloud.module.foundation.video.FoundationVideoFragment2;

public class FoundationVideoListActivity extends BaseActivity {
	private VideoFile file;
	private FoundationVideoFragment2 fileFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_frame_layout);
		// The "file" extra is required: its Id and Name are dereferenced below and again in
		// onActivityResult, so a missing extra fails here.
		file = (VideoFile) getIntent().getSerializableExtra("file");
		
		fileFragment = new FoundationVideoFragment2();
		Bundle bundle = new Bundle();
		bundle.putString("parentId", file.Id);
		bundle.putString("filePath", getIntent().getStringExtra("filePath"));
		bundle.putSerializable("file", file);
		fileFragment.setArguments(bundle);
		addFragment(R.id.baseFrameLayout, fileFragment); 
		getHeadBar().setTitleText(file.Name);
		getHeadBar().setRightText("上传");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request code 120 must match the first branch of onActivityResult, which
				// picks up the recorded file's path and duration.
				MediaProvideActivity.startVideoRecord(mContext, 1000 * 60 * 10, 120);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
			String path = data.getStringExtra("path");
			long duration = data.getLongExtra("duration", 0);
			Intent intent = new Intent(mContext, EditVideoInfoActivity.class);
			intent.putExtra("path", path);
			intent.putExtra("fromMy", true);
			intent.putExtra("duration", duration);
			// Uses the folder captured in onCreate, so the new video is filed under the folder
			// this screen is showing.
			intent.putExtra("parentId", file.Id);
			jumpToActivityForResult(intent, 121);
		} else if (requestCode == 121 && resultCode == Activity.RESULT_OK){
			if (fileFragment != null) {
				fileFragment.refresh();
			}
		}
	}
}
