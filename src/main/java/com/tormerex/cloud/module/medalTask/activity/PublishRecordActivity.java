/*
 * Collects text, up to nine pictures and one recorded voice clip for a task record, queues the
 * upload in the background and returns a locally built preview item to the caller. initView wires
 * the head bar confirm button to createComment, sets up the picture fragment, the press-to-talk
 * button and the text counter. Recording runs through the IAudioRecordCallback methods implemented
 * here, and a successful clip is kept in sound. The flags touched, started and cancelled are
 * shared between the touch listener, the asynchronous permission callback and the recorder
 * callbacks. Draft text is cached under key 3000 in onPause and restored in initView.
 */
package com.tormerex.cloud.module.medalTask.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.cache.InputCache;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.module.medalTask.bean.MissionRequestBean;
import com.tormerex.cloud.module.medalTask.bean.PublishRecordShowItem;
import com.tormerex.cloud.module.medalTask.config.MissionMedalConfig;
import com.tormerex.cloud.module.medalTask.task.PublishRecordTask;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.view.MaxLengthInputFilter;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishRecordActivity extends BaseActivity implements View.OnLongClickListener, IAudioRecordCallback {
	private EditText et_content;
	private TextView tv_textCountView, tv_audio;
	// -----------------------------------------------拍照-----------------------------------------------
	private SelectPicFragment selectPicFragment;
	private LinearLayout ll_cameraAndAudio;
	private View picLayout;
	private View audioLayout;
	/**
	 * Set only by onRecordSuccess for clips longer than 1000 ms and reset to null by the delete
	 * button; null means no voice is attached.
	 */
	private Sound sound;
	private String taskId;
	private String currentYMD;
	private String taskType;
	private String targetUserId;
	private String targetTenantId;
	// --------------------------------------------------------------------------------------
	private View recordStateLayout;
	private Chronometer time;
	private TextView timerTip;
	private LinearLayout timerTipContainer;

	private Button recordView;
	private TextView recordHintView;
	private View recordLayout;

	/**
	 * True from onRecordStart until onEndAudioRecord; cancelAudioRecord ignores moves outside this
	 * window.
	 */
	private boolean started;
	/**
	 * Whether the finger is currently in the cancel zone; reset to false on each start.
	 */
	private boolean cancelled;
	/**
	 * Cleared on release so a permission grant or recorder start that arrives after the finger is
	 * lifted does not show the recording UI.
	 */
	private boolean touched; // 是否有摸屏动作

	/**
	 * Created lazily on the first granted press and reused; while null, a release skips
	 * onEndAudioRecord.
	 */
	private AudioRecorder audioMessageHelper;

	private AudioPlayer.PlayListener progressListener = new AudioPlayer.PlayListener() {
		@Override
		public void onPrepare(String path) {}

		@Override
		public void onStart(String path) {}

		@Override
		public void onProgress(String path, long currPosition, long total) {
			// Converts milliseconds to whole seconds, e.g. 2500 shows 2".
			tv_audio.setText(currPosition / 1000 + "\"");
		}

		@Override
		public void onStop(String path) {}

		@Override
		public void onError(String path) {
			ToastUtil.show("播放失败");
		}

		@Override
		public void onComplete(String path) {
			// Restores the label to the clip's full length once playback ends.
			tv_audio.setText(sound.Size / 1000 + "\"");
		}
	};

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
		getHeadBar().setTitleText("发表任务记录");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("确定");
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_content.getText().toString().trim();
				createComment(content);
			}
		});

		ll_cameraAndAudio = (LinearLayout) findViewById(R.id.ll_cameraAndAudio);
		recordStateLayout = findViewById(R.id.audioTimerLayout);
		time = (Chronometer) findViewById(R.id.timerView);
		timerTip = (TextView) findViewById(R.id.timerTipView);
		timerTipContainer = (LinearLayout) findViewById(R.id.timerTipLayout);
		audioLayout = findViewById(R.id.ll_audio);
		tv_audio = (TextView) findViewById(R.id.tv_audio);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_textCountView = (TextView) findViewById(R.id.tv_textCountView);
		picLayout = findViewById(R.id.ll_pic);
		recordView = (Button) findViewById(R.id.recordView);
		recordHintView = (TextView) findViewById(R.id.recordHint);
		recordLayout = findViewById(R.id.recordLayout);
		audioLayout.setOnLongClickListener(this);

		selectPicFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_pic);
		selectPicFragment.setMaxCount(9);
		selectPicFragment.setShowAdd(false);
		selectPicFragment.setOnImageCountChangedListener(new SelectPicFragment.OnImageCountChangedListener() {
			@Override
			public void onImageCountChanged(SelectPicFragment fragment, int imageCount, boolean changed) {
				// The picture row is shown only while at least one image is selected.
				picLayout.setVisibility(selectPicFragment.getSelectedImages().size() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		recordView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touched = true;
					// The grant arrives asynchronously, so the finger may already be up when
					// onRequestSuccess runs.
					requestPermission(200, Permissions.audioPermissions, "录音需要使用录音权限，请授予录音权限", new PermissionHandler() {
						@Override
						protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
							ToastUtil.show("没有录音权限");
						}

						@Override
						protected void onRequestSuccess(int requestCode) {
							super.onRequestSuccess(requestCode);
							if (!touched) {
								return;
							}
							initAudioRecord();
							onStartAudioRecord();
						}
					});
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
					touched = false;
					if (audioMessageHelper != null) {
						// A release outside the button area ends the recording as cancelled.
						onEndAudioRecord(isCancelled(v, event));
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					touched = true;
					// Moves only toggle the cancel tip; nothing happens until recording has
					// started.
					cancelAudioRecord(isCancelled(v, event));
				}
				// Returning false leaves the button's normal touch handling in place.
				return false;
			}
		});

		et_content.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The toast fires on every change while the length is 500 or more; the counter
				// below shows the raw length against 500.
				if (s.length() >= 500) {
					ToastUtil.show("输入文字上限是500！");
				}
				tv_textCountView.setText(s.toString().length() + "/" + 500);
			};
		});
		// The filter is given 500 + 1, one above the counter's limit.
		et_content.setFilters(new InputFilter[] { new MaxLengthInputFilter(500 + 1, "输入的字符已经达到500上限！") });
		// Restores the draft saved by onPause under the same key.
		et_content.setText(InputCache.getInput(3000));
		et_content.setSelection(et_content.getText().length());
	}

	private void sendRefreshFromPublicRecord() {
		Intent intent = new Intent();
		intent.setAction(MissionMedalConfig.Broadcast_Action_Refresh);
		sendBroadcast(intent);
	}

	private void createComment(String content) {
		// Rejects only when text, pictures and voice are all missing; whitespace-only text counts
		// as empty because the caller trims it.
		if (TextUtils.isEmpty(content) &&
				(selectPicFragment.getSelectedImages() == null || selectPicFragment.getSelectedImages().isEmpty()) &&
				sound == null) {
			ToastUtil.show("请输入内容、图片、录音");
			return;
		}
		List<MissionRequestBean> tasks = new ArrayList<>();
		// Exactly one entry, built from the date and task id passed in the intent.
		tasks.add(new MissionRequestBean(currentYMD, taskId));
		LogManager.warn("tasks=" + JsonUtils.toJson(tasks) + "currentYMD=" + currentYMD + " ,taskId=" + taskId);
		Map<String, String> params = new HashMap<>();
		params.put("tasks", JsonUtils.toJson(tasks));
		params.put("state", 0 + "");
		params.put("taskType", taskType);
		params.put("content", content);
		params.put("targetUserId", targetUserId);
		params.put("targetTenantId", targetTenantId);
		if (sound != null) {
			// The voice key is added only when a clip exists, while image is always sent, as an
			// empty JSON list if nothing is selected.
			params.put("voice", JsonUtils.toJson(sound));
		}
		params.put("image", JsonUtils.toJson(selectPicFragment.getSelectedImages()));
		// The activity does not wait for the upload; the preview below is built from local data
		// instead.
		BackgroundTaskManager.addTask(new PublishRecordTask("Honor/HandleUserTasks", params));
		Intent intent = new Intent();
		// Echoes the caller's original item extra so the caller can match the result to it.
		intent.putExtra("item", getIntent().getSerializableExtra("item"));
		PublishRecordShowItem item = new PublishRecordShowItem();
		item.CreateTime = currentYMD;
		item.UserId = App.getInstance().getLoginInfo().Id;
		item.Name = App.getInstance().getLoginInfo().UserName;
		item.UserHead = App.getInstance().getLoginInfo().HeadIco;

		item.Content = content;
		if (selectPicFragment.getSelectedImages().size() > 0) {
			item.Imgs = new ArrayList<>();
			for (int i = 0; i < selectPicFragment.getSelectedImages().size(); i++) {
				Picture pic = new Picture();
				pic.PicUrl = selectPicFragment.getSelectedImages().get(i).path;
				// The local file path serves as both the full and thumbnail URL for the preview.
				pic.minPicUrl = pic.PicUrl;
				item.Imgs.add(pic);
			}
		}
		if (sound != null) {
			if (item.Sounds == null) {
				item.Sounds = new ArrayList<>();
			}
			item.Sounds.add(sound);
		}
		intent.putExtra("result", item);
		sendRefreshFromPublicRecord();
		setResult(Activity.RESULT_OK, intent);
		// Emptying the field before finishing makes the following onPause cache an empty draft.
		et_content.setText("");
		destroyCurrentActivity();
	}

	/**
	 * Each branch tests the id independently and handles the camera, record panel, clip delete and
	 * clip play buttons.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.addCamera) {// 点击拍照
			hideInputMethod();
			// The record panel is hidden before the camera opens.
			showRecordLayout(false);
			selectPicFragment.openCameraDefault(false);
		}
		if (v.getId() == R.id.addAudio) {// 点击语音
			hideInputMethod();
			showRecordLayout(true);
		}
		if (v.getId() == R.id.iv_audio_cancel) {// 语音删除
			audioLayout.setVisibility(View.GONE);
			if (sound != null) {
				// Playback of this clip is stopped before its file is deleted.
				if (AudioPlayer.isCurrent(sound.Url)) {
					AudioPlayer.stop();
				}
				new File(sound.Url).delete();
			}
			sound = null;
		}
		if (v.getId() == R.id.ll_audio) {
			if (sound != null) {
				AudioPlayer.play(sound.Url, progressListener);
			}
		}
	}

	/**
	 * 初始化语音录制
	 */
	private void initAudioRecord() {
		if (audioMessageHelper == null) {
			// Built only once; this activity receives all of its callbacks.
			audioMessageHelper = new AudioRecorder(mContext, RecordType.AAC, 120, this);
		}
	}

	// 播放时长动画
	private void playAudioRecordAnim() {
		recordStateLayout.setVisibility(View.VISIBLE);
		// Resetting the base to now makes the chronometer count from zero.
		time.setBase(SystemClock.elapsedRealtime());
		time.start();
	}

	private void stopAudioRecordAnim() {
		recordStateLayout.setVisibility(View.GONE);
		time.stop();
		// The base is reset again so a stopped timer shows zero.
		time.setBase(SystemClock.elapsedRealtime());
	}

	private void showRecordLayout(boolean show) {
		recordLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	// 上拉取消录制
	private void cancelAudioRecord(boolean cancel) {
		if (!started) {
			return;
		}

		// Acts only on a change, so repeated move events in the same zone do not redraw the tip.
		if (cancelled == cancel) {
			return;
		}

		cancelled = cancel;
		updateTimerTip(cancelled);
	}

	// 松开结束录制
	private void onEndAudioRecord(boolean cancel) {
		started = false;
		// Clears the keep-screen-on flag set in onStartAudioRecord.
		getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		audioMessageHelper.completeRecord(cancel);
		recordHintView.setText("请按住录音");
		showRecordLayout(false);
		stopAudioRecordAnim();
	}

	// 按下说话开始录制
	private void onStartAudioRecord() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		audioMessageHelper.startRecord();
		// Reset so the first move into the cancel zone is seen as a change.
		cancelled = false;
	}

	private static boolean isCancelled(View view, MotionEvent event) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);

		// Outside horizontally or more than 40 px above the top counts as cancel; dragging below
		// the button does not. With the button at x=100 and width 200, rawX 350 cancels, and with
		// its top at 500, rawY 450 cancels while 470 does not.
		return event.getRawX() < location[0] ||
				event.getRawX() > location[0] + view.getWidth() ||
				event.getRawY() < location[1] - 40;
	}

	// 隐藏输入法
	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
		et_content.clearFocus();
	}

	// 语音上拉取消
	private void updateTimerTip(boolean cancel) {
		if (cancel) {
			timerTip.setText(R.string.recording_cancel_tip);
			timerTipContainer.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
		} else {
			timerTip.setText(R.string.recording_cancel);
			// Resource 0 removes the red background.
			timerTipContainer.setBackgroundResource(0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medaltask_publish_task_record);
		// Missing extras stay null and are put into the request params unchanged.
		taskId = getIntent().getStringExtra("taskId");
		currentYMD = getIntent().getStringExtra("currentYMD");
		taskType = getIntent().getStringExtra("taskType");
		targetUserId = getIntent().getStringExtra("targetUserId");
		targetTenantId = getIntent().getStringExtra("targetTenantId");
		initView();
	}

	@Override
	public boolean onLongClick(View v) {
		if (v == audioLayout) {
			// Long press on the clip lets the user pick the audio output before playing.
			AudioPlayer.showOutputChoiceAndPlay(mContext, sound.Url, progressListener);
			return true;
		}
		return false;
	}

	@Override
	public void onRecordReady() {
	}

	@Override
	public void onRecordStart(File audioFile, RecordType recordType) {
		// started is set even if the finger is already up, so a later release or failure still
		// sees the recording as active.
		started = true;
		if (!touched) {
			return;
		}
		updateTimerTip(false);
		playAudioRecordAnim();
	}

	@Override
	public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
		// Clips of 1000 ms or less are deleted, e.g. 800 ms is rejected while 1500 ms is kept and
		// shown as 1".
		if (audioLength > 1000) {
			sound = new Sound(audioLength, audioFile.getAbsolutePath());
			audioLayout.setVisibility(View.VISIBLE);
			tv_audio.setText(audioLength / 1000 + "\"");
		} else {
			audioFile.delete();
			ToastUtil.show("录音时间太短，请重新再录");
		}
	}

	@Override
	public void onRecordFail() {
		// The error toast appears only while a recording is in progress.
		if (started) {
			ToastUtil.show(R.string.recording_error);
		}
	}

	@Override
	public void onRecordCancel() {
	}

	@Override
	public void onRecordReachedMaxTime(final int maxTime) {
		// The timer stops first; confirming passes maxTime to handleEndRecord with true, while the
		// non-cancelable dialog's cancel button only closes it.
		stopAudioRecordAnim();
		DialogBuilderFactory.createBuilder(mContext)
				.setMessage("录音达到最大时间，是否保存")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (audioMessageHelper != null) {
							audioMessageHelper.handleEndRecord(true, maxTime);
						}
					}
				}).setNegativeButton("取消", null)
				.setCancelable(false)
				.show();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// The trimmed text is saved so reopening the screen restores the draft.
		InputCache.putInput(3000, et_content.getText().toString().trim());
	}
}
