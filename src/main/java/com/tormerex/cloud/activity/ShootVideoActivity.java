package com.tormerex.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.core.toast.ToastUtil;

import java.io.File;

/**
 * The short-video recording screen: the record button starts MediaRecorder writing into videoPath and
 * stops it on a second tap or at maxDuration (ms). A recorded file goes back with RESULT_OK and its
 * "duration" (ms); no file is a cancelled recording.
 */
public class ShootVideoActivity extends BaseActivity {

	public static void start(Activity activity, String videoPath, int maxDuration, int requestCode) {
		Intent intent = new Intent(activity, ShootVideoActivity.class);
		intent.putExtra("videoPath", videoPath);
		intent.putExtra("maxDuration", maxDuration);
		activity.startActivityForResult(intent, requestCode);
	}

	private MediaRecorder recorder;
	private long startTime;
	private TextView recordView;

	private final Runnable stopAtMax = new Runnable() {
		@Override
		public void run() {
			stopRecording();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoot_video);
		getHeadBar().setTitleText("拍摄小视频");
		recordView = (TextView) findViewById(R.id.tv_record);
		recordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder == null) {
					startRecording();
				} else {
					stopRecording();
				}
			}
		});
	}

	private void startRecording() {
		int maxDuration = getIntent().getIntExtra("maxDuration", 6000);
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setMaxDuration(maxDuration);
			recorder.setOutputFile(getIntent().getStringExtra("videoPath"));
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			recorder.release();
			recorder = null;
			ToastUtil.show("相机启动失败");
			return;
		}
		startTime = SystemClock.elapsedRealtime();
		recordView.setText("停止");
		post(stopAtMax, maxDuration);
	}

	private void stopRecording() {
		if (recorder == null) {
			return;
		}
		removeCallbacks(stopAtMax);
		long duration = Math.min(SystemClock.elapsedRealtime() - startTime, getIntent().getIntExtra("maxDuration", 6000));
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped before any frame was written: no video
		}
		recorder.release();
		recorder = null;
		File video = new File(getIntent().getStringExtra("videoPath"));
		if (video.length() > 0) {
			setResult(RESULT_OK, new Intent().putExtra("path", video.getPath()).putExtra("duration", duration));
		} else {
			setResult(RESULT_CANCELED);
		}
		destroyCurrentActivity();
	}

	@Override
	protected void onDestroy() {
		removeCallbacks(stopAtMax);
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		super.onDestroy();
	}
}
