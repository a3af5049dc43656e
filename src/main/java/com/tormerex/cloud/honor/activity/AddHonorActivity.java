/*
 * Composes and sends an honor award made of text, optional pictures from an embedded picker
 * fragment, an optional hold-to-record voice clip, a set of recipients and a medal. Recipients and
 * medal come back from two child activities on request codes 98 and 99. submit checks these
 * inputs, builds a parameter map, queues a CreateHonorRequest and finishes with RESULT_OK without
 * waiting for a response. The record button's touch listener and the recorder callbacks share
 * isTouchHeld, isRecording and isCancelling. sound keeps the single kept clip until it is removed
 * or sent. Intent extras can preset the text and a fixed recipient range, which then locks
 * recipient choice.
 */
package com.tormerex.cloud.honor.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.MixChooseContactsRangeActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.honor.R;
import com.tormerex.cloud.honor.request.CreateHonorRequest;
import com.tormerex.cloud.network.request.RequestManager;
import com.tormerex.cloud.sortkey.AudioPlayer;
import com.tormerex.cloud.sortkey.DialogUtil;
import com.tormerex.cloud.sortkey.JsonUtil;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.PermissionUtils;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddHonorActivity extends BaseActivity implements OnClickListener, IAudioRecordCallback {
	private LinearLayout picLayout;
	private ImageView addImageView;
	private ImageView addCameraView;
	private ImageView addAudioView;
	private FrameLayout audioTimerLayout;
	private Chronometer timerView;
	private LinearLayout timerTipLayout;
	private TextView timerTipView;
	private Button recordButton;
	private TextView recordHintView;
	private LinearLayout recordLayout;
	private LinearLayout audioLayout;
	private TextView audioView;
	private AppCompatEditText editContent;
	private TextView aimView;
	private TextView honorView;
	private TextView countView;
	private SelectPicFragment selectPicFragment;
	
	/**
	 * Created lazily on the first permitted press and reused afterwards; onDestroy cancels any
	 * recording still running.
	 */
	private AudioRecorder audioRecorder;
	/**
	 * Set true only when the recorder reports a start, and cleared in finishRecord and onDestroy;
	 * it gates the cancel tip and the failure toast.
	 */
	private boolean isRecording = false;
	/**
	 * Remembers whether the finger is currently outside the button, so the tip is only redrawn
	 * when this flips.
	 */
	private boolean isCancelling = false;
	/**
	 * Non-null satisfies submit's content check even when the text is empty; each later successful
	 * recording replaces it.
	 */
	private Sound sound;
	
	private String presetContent;
	private String presetRangeIds;
	private String presetRangeName;
	private String rangeIds;
	/**
	 * -1 means no recipient chosen, and submit refuses to send; a preset range or a chooser result
	 * sets it to 3.
	 */
	private int rangeType = -1;
	private String honorTypeId;
	/**
	 * Handed to the recipient chooser so earlier picks show as selected, then replaced by the
	 * chooser's result.
	 */
	private ArrayList<SimpleUser> selectedUsers = new ArrayList<>();
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.ORANGE;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_honor);
		Intent intent = getIntent();
		presetContent = intent.getStringExtra("content");
		presetRangeIds = intent.getStringExtra("rangeIds");
		presetRangeName = intent.getStringExtra("rangeName");
		// A preset range fixes the recipients up front, and the recipient click handler later
		// refuses to change them.
		if (!TextUtils.isEmpty(presetRangeIds)) {
			rangeType = 3;
			rangeIds = presetRangeIds;
		}
		// Extras must be read before initViews, which uses presetRangeIds and presetContent.
		setupHeadBar();
		initViews();
	}
	
	private void setupHeadBar() {
		getHeadBar().setTitleText("颁发荣誉");
		getHeadBar().setRightText("发送");
		getHeadBar().applyTheme(getCustomTheme());
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
	
	private void setRecordLayoutVisible(boolean visible) {
		recordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Checks run in order: content (trimmed text or a clip), then recipients, then medal; the
	 * first failure shows a toast and nothing is sent. Whitespace-only text counts as empty.
	 */
	private void submit() {
		if (sound == null && TextUtils.isEmpty(editContent.getText().toString().trim())) {
			ToastUtil.showToast("请说点什么吧~~");
		} else if (rangeType == -1) {
			ToastUtil.showToast("请选择要颁发给谁~~");
		} else if (TextUtils.isEmpty(honorTypeId)) {
			ToastUtil.showToast("请选择要颁发的勋章~~");
		} else {
			Map<String, String> params = new HashMap<>();
			params.put("rangeType", rangeType+"");
			params.put("rangeIds", rangeIds);
			// Content is added only when non-empty and sound only when a clip exists, but images
			// are always sent, even as an empty list.
			if (!TextUtils.isEmpty(editContent.getText().toString().trim())) {
				params.put("content", editContent.getText().toString().trim());
			}
			params.put("images", JsonUtil.toJson(selectPicFragment.getSelectedPics()));
			if (sound != null) {
				params.put("sound", JsonUtil.toJson(sound));
			}
			params.put("honorTypeId", honorTypeId);
			// The request is only queued; the screen closes at once, so the result code does not
			// reflect whether the server accepted it.
			RequestManager.addRequest(new CreateHonorRequest("Honor/CreateHonor", params));
			setResult(RESULT_OK);
			destroyCurrentActivity();
		}
	}
	
	/**
	 * Compares raw screen coordinates with the view's on-screen position: outside means left of
	 * it, right of it, or more than 40 px above its top; a finger below the view still counts as
	 * inside. Example: view at x=100, width 200, top 500: (350,520) is outside, (150,470) inside,
	 * (150,455) outside.
	 */
	private static boolean isOutsideView(View view, MotionEvent event) {
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		return event.getRawX() < loc[0] || event.getRawX() > loc[0] + view.getWidth() || event.getRawY() < (loc[1] - 40);
	}
	
	private void initViews() {
		audioTimerLayout = findViewById(R.id.audioTimerLayout);
		timerTipLayout = findViewById(R.id.timerTipLayout);
		timerTipView = findViewById(R.id.timerTipView);
		timerView = findViewById(R.id.timerView);
		recordLayout = findViewById(R.id.recordLayout);
		recordButton = findViewById(R.id.recordView);
		recordHintView = findViewById(R.id.recordHint);
		addAudioView = findViewById(R.id.addAudio);
		addCameraView = findViewById(R.id.addCamera);
		addImageView = findViewById(R.id.addImage);
		audioLayout = findViewById(R.id.ll_audio);
		ImageView audioClose = findViewById(R.id.iv_audio_cancel);
		audioView = findViewById(R.id.tv_audio);
		ImageView honorHandler = findViewById(R.id.iv_honor_handler);
		honorView = findViewById(R.id.tv_honor);
		ImageView aimHandler = findViewById(R.id.iv_aim_handler);
		aimView = findViewById(R.id.tv_aim);
		// Without a preset, the hint depends on the current user's IsHQ flag; with one, the preset
		// name is shown.
		if (TextUtils.isEmpty(presetRangeIds)) {
			if (AppContext.getInstance().getUserInfo().IsHQ) {
				aimView.setText("可选择个人/门店");
			} else {
				aimView.setText("可选择个人/部门");
			}
		} else {
			aimView.setText(presetRangeName);
		}
		picLayout = findViewById(R.id.ll_pic);
		selectPicFragment = (SelectPicFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_select_pic);
		countView = findViewById(R.id.tv_count);
		editContent = findViewById(R.id.et_content);
		editContent.setOnClickListener(this);
		editContent.addTextChangedListener(new TextWatcher() {// 达到字数上限时提示

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only warns, on every change once the length reaches 400; the watcher itself
				// never cuts the text.
				if (s.toString().length() >= 400) {
					ToastUtil.showToast("已达到最大数字啦");
				} 
			}
		});
		editContent.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the scrolling parent from stealing the gesture while the finger is on the
				// text box, so the box can scroll its own text; the lock is released on ACTION_UP.
				// Returning false keeps normal focus and cursor handling.
				v.getParent().requestDisallowInterceptTouchEvent(true);
		        switch (event.getAction() & MotionEvent.ACTION_MASK){  
		           case MotionEvent.ACTION_UP:  
		               v.getParent().requestDisallowInterceptTouchEvent(false);  
		               break;  
	          }  
		        return false; 
			}
		});
		if (!TextUtils.isEmpty(presetContent)) {
			editContent.setText(presetContent);
			// Puts the cursor after the preset text.
			editContent.setSelection(editContent.getText().toString().length());
		}
		selectPicFragment.setOnPicSelectListener(new SelectPicFragment.OnPicSelectListener() {
			@Override
			public void onPicSelect(SelectPicFragment selectPicFragment, int position, boolean isDelete) {
				// The picture row is shown only while at least one picture is selected, and is
				// recomputed after every add or delete.
				picLayout.setVisibility(AddHonorActivity.this.selectPicFragment.getSelectedPics().size() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		recordButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press starts recording only if the audio permission is granted; the recording UI
				// waits for onRecordStart. Release or cancel ends it, discarding the clip when the
				// finger ended outside the button. Moves only update the cancel tip.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (checkRecordPermission()) {
						isTouchHeld = true;
						createRecorder();
						startRecording();
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
					isTouchHeld = false;
					// No recorder exists if permission was refused on every press so far.
					if (audioRecorder != null) {
						finishRecord(isOutsideView(v, event));
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					isTouchHeld = true;
					updateCancelState(isOutsideView(v, event));
				}
				return false;
			}
		});
		addImageView.setOnClickListener(this);
		addCameraView.setOnClickListener(this);
		addAudioView.setOnClickListener(this);
		honorView.setOnClickListener(this);
		honorHandler.setOnClickListener(this);
		aimView.setOnClickListener(this);
		aimHandler.setOnClickListener(this);
		audioClose.setOnClickListener(this);
		audioLayout.setOnClickListener(this);
	}
	
	/**
	 * Whether the finger is still on the record button; onRecordStart is asynchronous and shows
	 * the recording UI only if the press is still held.
	 */
	private boolean isTouchHeld = false;
	
	private void finishRecord(boolean cancel) {
		isRecording = false;
		// Clears the keep-screen-on flag set by startRecording.
		getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The outcome arrives later through onRecordSuccess or the other recorder callbacks.
		audioRecorder.completeRecord(cancel);
		
		recordHintView.setText("请按住录音");
		recordLayout.setVisibility(View.GONE);
		hideTimer();
	}
	
	@Override
	protected void onDestroy() {
		// Ends any recording as cancelled so no clip is kept; isRecording is cleared first so a
		// failure callback shows no toast.
		if (audioRecorder != null) {
			isRecording = false;
			audioRecorder.completeRecord(true);
		}
		super.onDestroy();
	}
	
	private void updateCancelState(boolean cancel) {
		// Ignores moves while not recording and moves that keep the same inside/outside state.
		if (isRecording && isCancelling != cancel) {
			isCancelling = cancel;
			updateCancelTip(isCancelling);
		}
	}
	
	private void updateCancelTip(boolean cancel) {
		if (cancel) {
			timerTipView.setText(com.netease.nim.uikit.R.string.recording_cancel_tip);
			timerTipLayout.setBackgroundResource(com.netease.nim.uikit.R.drawable.nim_cancel_record_red_bg);
		} else {
			timerTipView.setText(com.netease.nim.uikit.R.string.recording_cancel);
			// A resource id of 0 removes the red background.
			timerTipLayout.setBackgroundResource(0);
		}
	}
	
	private boolean checkRecordPermission() {
		// Returns false while the permission is missing, in which case the press starts nothing.
		return PermissionUtils.checkPermission(mContext, Manifest.permission.RECORD_AUDIO, 200, "请您授予录音的权限 否则无法发送语音消息");
	}
	
	private void createRecorder() {
		if (audioRecorder == null) {
			// The 120 is the maximum length handed to the recorder; reaching it triggers
			// onRecordReachedMaxTime.
			audioRecorder = new AudioRecorder(mContext, RecordType.AAC, 120, this);
		}
	}
	
	private void startRecording() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		audioRecorder.startRecord();
		isCancelling = false;
	}
	
	private void showTimer() {
		audioTimerLayout.setVisibility(View.VISIBLE);
		// Resetting the base to now makes the chronometer count from zero.
		timerView.setBase(SystemClock.elapsedRealtime());
		timerView.start();
	}
	
	private void hideTimer() {
		audioTimerLayout.setVisibility(View.GONE);
		timerView.stop();
		// The base is reset so the next display starts clean.
		timerView.setBase(SystemClock.elapsedRealtime());
	}
	
	@Override
	public void onRecordReady() {
	
	}
	
	@Override
	public void onRecordCancel() {
	
	}
	
	@Override
	public void onRecordStart(File audioFile, RecordType recordType) {
		isRecording = true;
		if (isTouchHeld) {
			recordButton.setText(com.netease.nim.uikit.R.string.record_audio_end);
			recordButton.setBackgroundResource(com.netease.nim.uikit.R.drawable.nim_message_input_edittext_box_pressed);
			updateCancelTip(false);
			showTimer();
		}
	}
	
	@Override
	public void onRecordSuccess(File audioFile, final long time, RecordType recordType) {
		// time is in milliseconds, and clips of 1000 ms or less are deleted. Example: 2500 keeps
		// the clip and shows 2" through integer division; exactly 1000 is rejected.
		if (time > 1000) {
			sound = new Sound(time, audioFile.getAbsolutePath());
			audioLayout.setVisibility(View.VISIBLE);
			audioView.setText(time / 1000 + "\"");
		} else {  // 录音时间太短
			audioFile.delete();
			ToastUtil.showToast("录音时间太短，请重新再录");
		}
	}
	
	@Override
	public void onRecordFail() {
		// Only a failure after a reported start is shown to the user.
		if (isRecording) {
			ToastUtil.showToast(com.netease.nim.uikit.R.string.recording_error);
		}
	}
	
	@Override
	public void onRecordReachedMaxTime(final int maxTime) {
		// The timer is hidden at once, and the non-cancelable dialog forces a choice. Confirming
		// keeps the clip through handleEndRecord; "cancel" does nothing more. isRecording and the
		// screen flag stay set until the finger's release calls finishRecord.
		hideTimer();
		DialogUtil.createBuilder(mContext)
				.setMessage("录音达到最大时间，是否保存")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (audioRecorder != null) {
							audioRecorder.handleEndRecord(true, maxTime);
						}
					}
				})
				.setNegativeButton("取消", null)
				.setCancelable(false)
				.show();
	}
	
	@Override
	public void onBackPressed() {
		// A visible record panel is closed first instead of leaving the screen.
		if (recordLayout.getVisibility() == View.VISIBLE) {
			setRecordLayoutVisible(false);
		} else {
			super.onBackPressed();
		}
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
		editContent.clearFocus();
	}
	
	private AudioPlayer.AudioPlayListener playCallback = new AudioPlayer.AudioPlayListener() {
		@Override
		public void onProgress(String path, long currentPosition, long maxDuration) {
			// Shows elapsed whole seconds while playing.
			long duration = currentPosition / 1000;
			audioView.setText(duration + "\"");
		}
		
		@Override
		public void onStop(String path) {
			// Restores the label from sound.Size divided by 1000 once playback stops.
			audioView.setText(sound.Size / 1000 + "\"");
		}
		
		@Override
		public void onError(String path) {
			ToastUtil.showToast("播放失败");
		}
		
		@Override
		public void onPause(String path) {
		}
		
		@Override
		public void onResume(String path) {
		}
		
		@Override
		public void onStart(String path) {
		}
	};
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tapping the text box closes the record panel so the keyboard has room.
		if (id == R.id.et_content) {// 发表文字
			if (recordLayout.getVisibility() == View.VISIBLE) {
				setRecordLayoutVisible(false);
			}
		} else if (id == R.id.addImage) {// 选择图片
			hideKeyboard();
			setRecordLayoutVisible(false);
			selectPicFragment.pickFromGallery();
		} else if (id == R.id.addCamera) {
			hideKeyboard();
			setRecordLayoutVisible(false);
			selectPicFragment.takePhoto();
		} else if (id == R.id.addAudio) {// 录音
			hideKeyboard();
			setRecordLayoutVisible(true);
		} else if (id == R.id.iv_honor_handler || id == R.id.tv_honor) {// 勋章
			Class<HonorChooseActivity> activity = HonorChooseActivity.class;
			// Request code 99 is matched in onActivityResult to read the chosen medal.
			jumpToActivityForResult(activity, 99);
		} else if (id == R.id.iv_aim_handler || id == R.id.tv_aim) {// 选择发送对象
			// A preset recipient range cannot be changed; otherwise code 98 returns the chosen
			// recipients.
			if (!TextUtils.isEmpty(presetRangeIds)) {
				ToastUtil.showToast("您已选择发送人员啦,不能更换荣誉对象");
			} else {
				Intent intent = new Intent(AddHonorActivity.this, MixChooseContactsRangeActivity.class);
				intent.putExtra("where", "honor");
				intent.putExtra("selectUsers", selectedUsers);
				intent.putExtra("title", "选择荣誉对象");
				jumpToActivityForResult(intent, 98);
			}
		} else if (id == R.id.iv_audio_cancel) {
			// Stops playback if this clip is playing, deletes its file and clears sound, so submit
			// no longer sends it.
			audioLayout.setVisibility(View.GONE);
			if (sound != null) {
				if (AudioPlayer.isPlaying(sound.Url)) {
					AudioPlayer.stop();
				}
				new File(sound.Url).delete();
			}
			sound = null;
		} else if (id == R.id.ll_audio) {
			if (sound != null) {
				// Tapping the clip plays it, and playCallback drives the seconds label.
				AudioPlayer.play(sound.Url, playCallback);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with data changes anything; a cancelled chooser keeps the previous
		// selection.
		if (RESULT_OK == resultCode) {
			if (requestCode == 98) {
				if (data != null) {
					String showText = data.getStringExtra("showText");
					String id = data.getStringExtra("id");
					selectedUsers = (ArrayList<SimpleUser>) data.getSerializableExtra("selectUsers");
					LogUtil.log("id" + id);
					LogUtil.log("showText" + showText);
					// Any recipient result uses rangeType 3, with rangeIds taken from the returned
					// "id".
					rangeType = 3;
					rangeIds = id;
					aimView.setText(showText);
				}
			} else if (requestCode == 99) {
				if (data != null) {
					// honorTypeId is what submit requires before sending.
					honorTypeId = data.getStringExtra("honorId");
					String honorName = data.getStringExtra("honorName");
					honorView.setText(honorName);
				}
			}
		}
	}
}
