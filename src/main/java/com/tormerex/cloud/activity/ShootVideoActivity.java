package com.tormerex.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the short-video recording screen: a camera is a device, so nothing is recorded here.
 * The screen closes at once without a result, and the caller treats that as a cancelled recording.
 */
public class ShootVideoActivity extends Activity {

	public static void start(Activity activity, String videoPath, int maxDuration, int requestCode) {
		Intent intent = new Intent(activity, ShootVideoActivity.class);
		intent.putExtra("videoPath", videoPath);
		intent.putExtra("maxDuration", maxDuration);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
