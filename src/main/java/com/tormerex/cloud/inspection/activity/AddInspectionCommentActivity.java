/*
 * Collects text, selected pictures and one recorded audio clip for an inspection item, then sends
 * them as a single create request and returns a locally built comment to the calling screen.
 * onCreate reads the item's identifiers from the intent and picks one of two layouts; initViews
 * wires the header button, switches, picture picker and a press-and-hold record button. The
 * recorder's callbacks update the UI and set sound, and finishRecord restores the idle state.
 * submitComment validates the input, builds a string map with JSON-encoded parts, submits an
 * InspectionCommentTask, sets the result and closes. Draft text is saved on every pause and
 * restored on open.
 */
package com.tormerex.cloud.inspection.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.cache.DraftCache;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.InspectionComment;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.QSCInspectionItemResult;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.inspection.task.InspectionCommentTask;
import com.tormerex.cloud.network.request.RequestManager;
import com.tormerex.cloud.utils.AudioPlayer;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.PermissionUtils;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.MaxLengthFilter;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddInspectionCommentActivity extends BaseActivity implements View.OnLongClickListener, IAudioRecordCallback{
	private String storeId;
	private String pointId;
	private String itemId;
	private String userId;
	
	private EditText contentEdit;
	private SelectPicFragment selectPicFragment;
	private View picLayout;
	private View audioLayout;
	private TextView audioDurationView;
	private View audioTimerLayout;
	private Chronometer timerView;
	private TextView timerTipView;
	private LinearLayout timerTipLayout;
	
	private View forumLayout;
	private View sendForumLayout;
	private SwitchCompat forumCheck;
	private RadioGroup categoryGroup;
	private AudioRecorder audioRecorder;
	/**
	 * True from onRecordStart until finishRecord; it gates cancel-tip updates and the failure
	 * toast.
	 */
	private boolean recording;
	private boolean recordCancelled;
	/**
	 * Tracks whether the finger is still on the record button, because onRecordStart arrives later
	 * as a callback and should only switch the button to its recording look while the press lasts.
	 */
	private boolean touching;
	private Button recordButton;
	/**
	 * Captured from the layout so finishRecord can restore the button after each recording.
	 */
	private CharSequence recordButtonIdleText;
	private Drawable recordButtonIdleBackground;
	private TextView recordHint;
	private View recordLayout;
	
	/**
	 * The single accepted recording, or null; a new successful recording replaces it, and
	 * submitComment sends it.
	 */
	private Sound sound;
	private View sendLayout;
	private SwitchCompat sendCheck;
	
	private String inspectionId;
	private boolean isOk;
	private int status;
	private String itemName;
	/**
	 * Forum category from categoryGroup: 1, 2 or 3 by radio id, and 0 until one is picked.
	 */
	private int bbsType;
	private int qsc;
	private AudioPlayer.AudioPlayListener audioPlayListener = new AudioPlayer.AudioPlayListener() {
		
		@Override
		public void onPlayComplete(String id) {
			// Seconds are shown by integer division, so a Size of 5400 ms shows 5". Completion
			// restores the full length after the progress updates.
			audioDurationView.setText(sound.Size/1000+"\"");
		}
		
		@Override
		public void onPlayStop(String id) {}
		
		@Override
		public void onPlayError(String id) {
			ToastUtil.showToast("播放失败");
		}
		
		@Override
		public void onPlayStart(String id) {}
		
		@Override
		public void onPlayProgress(String id, long i, long g) {
			audioDurationView.setText(i/1000+"\"");
		}
		
		@Override
		public void onPrepared(String id) {}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Missing extras default to qsc 1 (the QSC layout), status 0 and IsOk false.
		qsc = intent.getIntExtra("qsc", 1);
		status = intent.getIntExtra("status", 0);
		isOk = intent.getBooleanExtra("IsOk", false);
		storeId = intent.getStringExtra("storeId");
		pointId = intent.getStringExtra("pointId");
		itemId = intent.getStringExtra("itemId");
		userId = intent.getStringExtra("userId");
		itemName = intent.getStringExtra("itemName");
		inspectionId = intent.getStringExtra("inspectionId");
		if(qsc==1){
			setContentView(R.layout.activity_add_inspection_qsc_comment_layout);
		}else{
			setContentView(R.layout.activity_add_inspection_comment_layout);
		}
		initViews();
	}

	private void initViews() {
		getHeadBar().setTheme(CustomTheme.PURPLE);
		getHeadBar().setTitleText("发表检查记录");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("确定");
		getHeadBar().setRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitComment(contentEdit.getText().toString().trim());
			}
		});
		audioTimerLayout = findViewById(R.id.audioTimerLayout);
		timerView = (Chronometer) findViewById(R.id.timerView);
		timerTipView = (TextView) findViewById(R.id.timerTipView);
		timerTipLayout = (LinearLayout) findViewById(R.id.timerTipLayout);
		audioDurationView = (TextView) findViewById(R.id.tv_audio);
		contentEdit = (EditText) findViewById(R.id.et_content);
		picLayout = findViewById(R.id.ll_pic);
		audioLayout = findViewById(R.id.ll_audio);
		recordButton = (Button)findViewById(R.id.recordView);
		recordButtonIdleText = recordButton.getText();
		recordButtonIdleBackground = recordButton.getBackground();
		recordHint = (TextView)findViewById(R.id.recordHint);
		recordLayout = findViewById(R.id.recordLayout);
		audioLayout.setOnLongClickListener(this);
		sendLayout = findViewById(R.id.ll_send);
		sendCheck = (SwitchCompat) findViewById(R.id.sendCheck);
		forumLayout = findViewById(R.id.ll_forum);
		sendForumLayout = findViewById(R.id.ll_send_forum);
		forumCheck = (SwitchCompat) findViewById(R.id.forum_check);
		categoryGroup = (RadioGroup) findViewById(R.id.rg);
		// The notify row appears only when userId is set and differs from the logged-in user. It
		// starts checked when IsOk is false and status is nonzero, and unchecked otherwise.
		if(!TextUtils.isEmpty(userId) && !TextUtils.equals(userId, AppContext.getInstance().getUser().Id)){
			sendLayout.setVisibility(View.VISIBLE);
			if(!isOk && status!=0){
				sendCheck.setChecked(true);
			}else{
				sendCheck.setChecked(false);
			}
		}
		forumLayout.setVisibility(View.VISIBLE);
		forumCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Category choices are shown only while forum publishing is on, and submitComment
				// then requires one.
				if(isChecked){
					categoryGroup.setVisibility(View.VISIBLE);
				}else{
					categoryGroup.setVisibility(View.GONE);
				}
			}
		});
		categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.biaoyang){
					bbsType = 1;
				}else if(checkedId==R.id.question){
					bbsType = 2;
				}else if(checkedId==R.id.jianyi){
					bbsType = 3;
				}
			}
		});
		
		selectPicFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_pic);
		selectPicFragment.setShowAddView(false);
		selectPicFragment.setOnPicSelectListener(new SelectPicFragment.OnPicSelectListener() {
			@Override
			public void onPicChanged(SelectPicFragment fragment, int pos, boolean selected) {
				// The picture strip hides again once the last selected image is removed.
				picLayout.setVisibility(selectPicFragment.getSelectedImages().size() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		recordButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Recording starts only on a press with audio permission granted. Without it,
				// audioRecorder may still be null, which the release branch checks before
				// finishing.
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					if(checkRecordPermission()){
						touching = true;
						initRecorder();
                		startRecording();
					}
                } else if((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_UP)){ 
                	touching = false;
                	if(audioRecorder!=null){
                		// Releasing outside the button cancels the recording; isTouchOutside
                		// defines the bounds.
                		finishRecord(isTouchOutside(v, event));
                	}
                } else if(event.getAction() == MotionEvent.ACTION_MOVE){
					touching = true;
                	updateCancelState(isTouchOutside(v, event));
                }
				// Returning false lets the button's own press handling run as well.
				return false;
			}
		});
		contentEdit.setFilters(new InputFilter[]{new MaxLengthFilter(401, "输入的字符已经达到400上限！")});
		// Restores the text saved under draft key 1009 in onPause and puts the cursor at its end.
		contentEdit.setText(DraftCache.getDraft(1009));
		contentEdit.setSelection(contentEdit.getText().length());
	}
	
	private void submitComment(String content) {
		// A comment needs at least one of text, a selected image or a recording.
		if(TextUtils.isEmpty(content) && (selectPicFragment.getSelectedImages()==null || selectPicFragment.getSelectedImages().isEmpty()) && sound == null){
			ToastUtil.showToast("请输入内容、图片、录音");
			return;
		}
		if(forumCheck.isChecked() && categoryGroup.getCheckedRadioButtonId() == -1){
			ToastUtil.showToast("请选择公示类别");
			return;
		}
		QSCInspectionItemResult itemResult = new QSCInspectionItemResult();
		itemResult.ItemId = itemId;
		itemResult.Content = content;
		itemResult.Status = 0;
		// IsSendToBBs is "1" for forum publishing and "2" otherwise. BBSType is sent either way,
		// holding the last picked category or 0.
		if(forumCheck.isChecked()){
			itemResult.IsSendToBBs = "1";
			itemResult.BBSType = bbsType+"";
		}else{
			itemResult.IsSendToBBs = "2";
			itemResult.BBSType = bbsType+"";
		}
		
		Map<String,String> params = new HashMap<String, String>();
		// Structured values travel as JSON strings, and the sound entry is left out when nothing
		// was recorded.
		if(sound != null) params.put("sound", JsonUtil.toJson(sound));
		params.put("images", JsonUtil.toJson(selectPicFragment.getSelectedImages()));
        params.put("itemResult", JsonUtil.toJson(itemResult));
		params.put("sendMsg", sendCheck.isChecked()?"1":"0");
		params.put("userId", userId);
		params.put("PointId", pointId);
		params.put("ItemId", itemId);
		params.put("Status1", status+"");
		params.put("ItemName", itemName);
		params.put("InspectionId", inspectionId);
		params.put("targetTenantId", storeId);
		params.put("type", "addComment");
		params.put("qsc", qsc+"");
		
		// The comment built here with Id "create" is sent with the request as localObject and also
		// returned to the caller in the result intent.
		InspectionComment localObject = new InspectionComment();
		localObject.Id = "create";
		localObject.Content = content;
		localObject.Name = AppContext.getInstance().getUser().UserName;
		localObject.CreateTime = DateUtils.format(AppSession.getInstance().getCurrentTime(), "yyyy-MM-dd HH:mm:ss");
		localObject.UserHead = AppContext.getInstance().getUser().HeadIco;
		localObject.UserId = AppContext.getInstance().getUser().Id;
		if(sound != null) {
			localObject.Sounds = new ArrayList<Sound>();
			localObject.Sounds.add(sound);
		}
		if(selectPicFragment.getSelectedImages().size() > 0) {
			localObject.Imgs = new ArrayList<Picture>();
			for(int i=0; i<selectPicFragment.getSelectedImages().size(); i++) {
				Picture p = new Picture();
				p.PicUrl = "file://"+((SelectImage) selectPicFragment.getSelectedImages().get(i)).path;
				p.minPicUrl = p.PicUrl;
				localObject.Imgs.add(p);
			}
		}
        params.put("localObject", JsonUtil.toJson(localObject));
        RequestManager.submit(new InspectionCommentTask("Inspection/CreateItemResult", params));
        // Clearing the text before closing means the draft saved by onPause is empty after a
        // submit.
        contentEdit.setText(null);
        Intent intent = new Intent();
        intent.putExtra("result", localObject);
        setResult(RESULT_OK, intent);
        destroyCurrentActivity();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.addCamera) {
			hideKeyboard();
			setAudioPanelVisible(false);
			selectPicFragment.showPicker(true);
		} else if (v.getId() == R.id.addAudio) {
			hideKeyboard();
			setAudioPanelVisible(true);
		} else if (v.getId() == R.id.iv_audio_cancel) {
			audioLayout.setVisibility(View.GONE);
			// Removing the clip stops playback if it is playing, deletes the file and clears sound
			// so nothing is submitted.
			if(sound != null) {
				if(AudioPlayer.isPlaying(sound.Url)) AudioPlayer.stop();
				new File(sound.Url).delete();
			}
			sound = null;
		} else if (v.getId() == R.id.ll_audio) {
			if(sound != null) AudioPlayer.play(sound.Url, audioPlayListener);
		}
	}

	private void setAudioPanelVisible(boolean visible) {
		recordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

	private void finishRecord(boolean cancel) {
		recording = false;
		// setFlags with value 0 and the keep-screen-on mask clears only that flag, undoing
		// startRecording.
		getWindow().setFlags(0,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The cancel flag is passed through to the recorder, whose callbacks then report the
		// outcome.
		audioRecorder.completeRecord(cancel);
		recordButton.setText(recordButtonIdleText);
		recordButton.setBackgroundDrawable(recordButtonIdleBackground);
		recordHint.setText("请按住录音");
		recordLayout.setVisibility(View.GONE);
		hideTimer();
	}

	private boolean checkRecordPermission() {
		if(!PermissionUtils.checkPermission(mContext, Manifest.permission.RECORD_AUDIO, 200, "请您授予录音的权限 否则无法发送语音消息")) return false;
		return true;
	}

	private static boolean isTouchOutside(View v, MotionEvent event) {
        int[] l = new int[2];
        v.getLocationOnScreen(l);
        // Outside means left or right of the view, or more than 40 px above its top; dragging
        // below the button still counts as inside. For a button whose top is at screen y 500, raw
        // y 470 is inside and 450 is outside.
        return event.getRawX() < l[0] || event.getRawX() > l[0] + v.getWidth() || event.getRawY() < (l[1] - 40);
	}
	
	private void initRecorder() {
        // The recorder is created once and reused for later presses, with this activity receiving
        // its callbacks.
        if(audioRecorder == null)
            audioRecorder = new AudioRecorder(mContext,
            		RecordType.AAC,
            		120, this);
    }
	
	private void updateCancelState(boolean cancel) {
        // The tip updates only when the state actually changes during recording, so repeated move
        // events don't redraw it.
        if (recording && recordCancelled != cancel) {
        	recordCancelled = cancel;
            updateCancelTip(cancel);
        }
    }

	private void startRecording() {
        // The screen stays on for the length of the recording.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		audioRecorder.startRecord();
		recordCancelled = false;
    }
	
	/**
	 * 切换 正常状态 : 取消状态
	 */
    private void updateCancelTip(boolean isCancelled) {
        if (isCancelled) {
            timerTipView.setText(com.netease.nim.uikit.R.string.recording_cancel_tip);
            timerTipLayout.setBackgroundResource(com.netease.nim.uikit.R.drawable.nim_cancel_record_red_bg);
        } else {
            timerTipView.setText(com.netease.nim.uikit.R.string.recording_cancel);
            // Resource 0 removes the red cancel background.
            timerTipLayout.setBackgroundResource(0);
        }
    }
    
    private void showTimer(){
    	audioTimerLayout.setVisibility(View.VISIBLE);
    	// Setting the base to now makes the chronometer count from zero.
    	timerView.setBase(SystemClock.elapsedRealtime());
    	timerView.start();
    }
    
    private void hideTimer(){
    	audioTimerLayout.setVisibility(View.GONE);
		timerView.stop();
    	// Resetting the base leaves the timer at zero for the next recording.
    	timerView.setBase(SystemClock.elapsedRealtime());
    }
    
	private void hideKeyboard() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		contentEdit.clearFocus();
	}

	@Override
	public boolean onLongClick(View v) {
		if(v == audioLayout) {
			// A long press on the audio strip plays the clip through startPlay, while a tap goes
			// through onClick and play.
			AudioPlayer.startPlay(mContext, sound.Url, audioPlayListener);
			return true;
		} else return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saved on every pause, so unsent text survives leaving the screen.
		DraftCache.saveDraft(1009, contentEdit.getText().toString().trim());
	}
	
	@Override
	protected void onDestroy() {
		// Any recording still in progress is discarded when the activity is destroyed.
		if(audioRecorder != null) audioRecorder.completeRecord(true);
		super.onDestroy();
	}
	
	@Override
	public void onRecordReady() {}

	@Override
	public void onRecordStart(File audioFile, RecordType recordType) {
		recording = true;
		// If the finger was lifted before this callback, the button keeps its idle look and no
		// timer is shown.
		if(touching){
			recordButton.setText(com.netease.nim.uikit.R.string.record_audio_end);
			recordButton.setBackgroundResource(com.netease.nim.uikit.R.drawable.nim_message_input_edittext_box_pressed);
			updateCancelTip(false);
			showTimer();
		}
	}

	@Override
	public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
		// Clips of 1000 ms or less are deleted and rejected; a 3500 ms clip is kept and shown as
		// 3".
		if(audioLength > 1000) {
			sound = new Sound(audioLength, audioFile.getAbsolutePath());
			audioLayout.setVisibility(View.VISIBLE);
			audioDurationView.setText(audioLength/1000+"\"");
		} else {
			audioFile.delete();
			ToastUtil.showToast("录音时间太短，请重新再录");
		}
	}

	@Override
	public void onRecordFail() {
		// A failure is reported only if recording had actually started.
		if (recording) ToastUtil.showToast(com.netease.nim.uikit.R.string.recording_error);
	}

	@Override
	public void onRecordCancel() {}
	
	@Override
	public void onRecordReachedMaxTime(final int maxTime) {
		hideTimer();
		// The dialog can't be dismissed without a choice. Confirming passes true and maxTime to
		// handleEndRecord, and cancelling closes the dialog without touching the recorder.
		DialogUtil.createDialogBuilder(mContext)
		.setMessage("录音达到最大时间，是否保存")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(audioRecorder != null) audioRecorder.handleEndRecord(true, maxTime);
			}
		}).setNegativeButton("取消", null).setCancelable(false).show();
	}
}
