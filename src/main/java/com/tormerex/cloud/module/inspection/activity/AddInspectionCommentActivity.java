/*
 * Lets a user post a comment on one inspection item, made of text, selected pictures and a voice
 * clip recorded by holding a button, and then queues it for upload. onCreate reads the item's ids
 * and flags from the intent, picks a layout by qsc and wires the views in initViews. Pressing the
 * record button asks for audio permission, then starts the recorder, whose callbacks hold the
 * finished clip in sound. The touch listener and the recorder callbacks share the recording,
 * cancelling and recordPending flags. The confirm button calls submit, which packs text, images
 * and sound into an argument map and a local InspectionComment, queues a background task, returns
 * the comment as the activity result and closes the screen.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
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

import androidx.appcompat.widget.SwitchCompat;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.QuickMenu;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.inspection.InspectionComment;
import com.tormerex.cloud.bean.inspection.QSCInspection;
import com.tormerex.cloud.bean.inspection.QSCInspectionItem;
import com.tormerex.cloud.bean.inspection.QSCInspectionItemResult;
import com.tormerex.cloud.bean.inspection.QSCInspectionPoint;
import com.tormerex.cloud.bean.inspection.QSCInspectionStore;
import com.tormerex.cloud.cache.InputCache;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.module.inspection.cache.QscInspectionCache;
import com.tormerex.cloud.module.inspection.task.InspectionCommentTask;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.view.MaxLengthInputFilter;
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

/**
 * Acts as the long-click listener for the audio row and as the recorder's callback, so recorder
 * events arrive in the on-Record methods below.
 */
public class AddInspectionCommentActivity extends BaseActivity
       implements View.OnLongClickListener, IAudioRecordCallback {
	
	
	private Chronometer recordTimer;
    private TextView recordHint;
    private TextView audioDurationText;
    private TextView timerTipText;
    private LinearLayout timerTipLayout;
    private EditText contentEdit;
    private View picLayout;
    private View audioLayout;
    private View recordLayout;
    private Button recordButton;
    private View audioTimerLayout;
    
    private String storeId;
    private String pointId;
    private String itemId;
    private String inspectionId;
    private String itemName;
    private String userId;
    
    /**
     * Set true in onRecordStart and false in stopRecord; updateCancelState and onRecordFail act
     * only while it is true.
     */
    private boolean recording;
    /**
     * Whether the finger is now in the cancel zone; compared in updateCancelState so the tip is
     * redrawn only on a change.
     */
    private boolean cancelling;
    /**
     * Set while the finger is on the record button and cleared on release; a permission grant or a
     * recorder start that arrives after release checks it.
     */
    private boolean recordPending;

    /**
     * The one kept clip, or null; set by onRecordSuccess, cleared by the delete button, and read
     * by submit and playback.
     */
    private Sound sound;
    private AudioRecorder audioRecorder;
    private SelectPicFragment picFragment;
    private View sendLayout;//是否推送给发布人
    private SwitchCompat sendCheck;
    private View forumLayout;//是否发布微社区
    private View sendForumLayout;
    private SwitchCompat forumCheck;//是否推送微社区
    private RadioGroup categoryGroup;
    /**
     * Forum category, 1 to 3 from the radio group; stays 0 until a radio is picked.
     */
    private int bbsType;//微社区发表类别
    private boolean isOk;
    private int status;//检查项状态
    private String tenantName;//门店名称
	/**
	 * Defaults to 1 when the extra is absent and selects which of the two layouts is inflated.
	 */
	private int qsc;
	private int inspectionDataType;
	private QSCInspection inspection;
	private List<QSCInspectionPoint> pointList;
	private QSCInspectionStore store;
	/**
	 * The cached item whose Id equals itemId, found by loadItem; stays null when no match exists.
	 */
	private QSCInspectionItem currentItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// All extras are read before setContentView, because the layout choice depends on qsc and
		// initViews depends on the other values.
		qsc = intent.getIntExtra("qsc", 1);
		status = intent.getIntExtra("status", 0);
		isOk = intent.getBooleanExtra("IsOk", false);
		storeId = intent.getStringExtra("storeId");
		pointId = intent.getStringExtra("pointId");
		itemId = intent.getStringExtra("itemId");
		userId = intent.getStringExtra("userId");
		itemName = intent.getStringExtra("itemName");
		inspectionId = intent.getStringExtra("inspectionId");
		tenantName = intent.getStringExtra("TenantName");
		setContentView(qsc == 1 ? 
				R.layout.inspection_activity_add_inspection_qsc_comment_layout : 
				R.layout.inspection_activity_add_inspection_comment_layout);
		// Must run after setContentView, since it looks up views in the inflated layout.
		initViews();
	}
	
	private void initViews() {
		getHeadBar().applyInvertedTheme(CustomTheme.PURPLE);
		getHeadBar().setTitleText("发表检查记录");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("确定");
		// Sets the image flag on the cached item before submit, so it is already set when submit
		// closes the screen; submit can still reject the post afterwards.
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//增加一层中间判断，是否改变服务端字段Item.IsExistsImage
				if(picFragment.getSelectedImages() != null && picFragment.getSelectedImages().size() > 0)
					markItemImageExists(itemId);
				submit(contentEdit.getText().toString().trim());
			}
		});
		// Only reads the inspection cache and touches no views, so it can run before the views are
		// looked up.
		loadItem(itemId);
		audioTimerLayout = findViewById(R.id.audioTimerLayout);
        recordTimer = (Chronometer) findViewById(R.id.timerView);
        timerTipText = (TextView) findViewById(R.id.timerTipView);
        timerTipLayout = (LinearLayout) findViewById(R.id.timerTipLayout);
        audioDurationText = (TextView) findViewById(R.id.tv_audio);
		contentEdit = (EditText) findViewById(R.id.et_content);
		picLayout = findViewById(R.id.ll_pic);
		audioLayout = findViewById(R.id.ll_audio);
		recordButton = (Button) findViewById(R.id.recordView);
		recordHint = (TextView) findViewById(R.id.recordHint);
		recordLayout = findViewById(R.id.recordLayout);
		// A long press on the audio row lets the user pick an output before playback; a plain tap
		// goes through onClick.
		audioLayout.setOnLongClickListener(this);
		
		sendLayout = findViewById(R.id.ll_send);
		sendCheck = (SwitchCompat) findViewById(R.id.sendCheck);
		
		forumLayout = findViewById(R.id.ll_forum);
		sendForumLayout = findViewById(R.id.ll_send_forum);
		forumCheck = (SwitchCompat) findViewById(R.id.forum_check);
		categoryGroup = (RadioGroup) findViewById(R.id.rg);
		
		// The push option appears only when an author id was passed and it is not the logged-in
		// user. Its default is off when isOk is set or status is 0, and on otherwise; for example,
		// status 2 with isOk false starts checked.
		if (!TextUtils.isEmpty(userId) && !TextUtils.equals(userId, App.getInstance().getLoginInfo().Id)) {
			//不是自己评的分才可以推送给发布人
			sendLayout.setVisibility(View.VISIBLE);
			if (isOk || status == 0) {
				sendCheck.setChecked(false);
			}else
				sendCheck.setChecked(true);
		}
		{
			// This block runs for every item, so the forum option is always visible, and the
			// category group follows the switch.
			forumLayout.setVisibility(View.VISIBLE);
			forumCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton v, boolean isChecked) {
					categoryGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				}
			});
			categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Maps each radio id to a category number; any other id leaves bbsType at its
					// last value.
					if (checkedId == R.id.biaoyang) {
						bbsType = 1;
					}else if (checkedId == R.id.question) {
						bbsType = 2;
					}else if (checkedId == R.id.jianyi) {
						bbsType = 3;
					}
				}
			});
		}
		
		// The picture fragment comes from the layout and serves the confirm button, submit and the
		// camera and album buttons.
		picFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_pic);
		picFragment.setShowAdd(false);
		picFragment.setAlbumName(BitmapUtils.getUserImageDir(App.getInstance().getLoginInfo().LoginName));
		picFragment.setOnImageCountChangedListener(new SelectPicFragment.OnImageCountChangedListener() {
			@Override
			public void onImageCountChanged(SelectPicFragment fragment,
					int count, boolean isUploading) {
				// Hides the picture area whenever the selection becomes empty.
				picLayout.setVisibility(picFragment.getSelectedImages().size() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		
		recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press requests permission with request code 200. The recorder is created and
                // started only in the grant callback, so the first press after a permission prompt
                // may arrive before any recorder exists.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    recordPending = true;
                    requestPermission(200,
						Permissions.audioPermissions,
						"录音需要使用录音权限，请授予录音权限",
						new BaseActivity.SimplePermissionHandler() {
							@Override
							protected void onRequestDenied(List<String> permissions,int requestCode) {
								ToastUtil.showToast("没有录音权限");
							}
							
							@Override
							protected void onRequestSuccess(int requestCode) {
								super.onRequestSuccess(requestCode);

								// The permission grant may arrive after the finger has already
								// lifted. recordPending is set on press and cleared on release,
								// so a press that has already ended starts no recording.
								if (!recordPending) {
									return;
								}
				                initAudioRecorder();
				                startRecord();
							}
						});
                	
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // While held, dragging updates the cancel zone based on whether the finger has
                    // left the button.
                    recordPending = true;
                    updateCancelState(isTouchOutside(v, event));
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_UP) {
                    // Cleared on release so a permission grant that arrives later starts no
                    // recording.
                    recordPending = false;
                    // A release before any grant finds no recorder and does nothing. Otherwise a
                    // release outside the button stops with the cancel flag set.
                    if (audioRecorder != null) {
                        stopRecord(isTouchOutside(v, event));
                    }
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
		
		// Attaches a custom length filter. The draft saved by onPause under key 1009 is restored,
		// and the cursor is put at its end.
		contentEdit.setFilters(new InputFilter[] { new MaxLengthInputFilter(401, "输入的字符已经达到400上限！") });
        contentEdit.setText(InputCache.getInput(1009));
        contentEdit.setSelection(contentEdit.getText().length());
        
        View view = findViewById(R.id.addImage);
		boolean b=false;
		// The album button is shown only if the user's quick menus include the "InspectionCapture"
		// key.
		for(QuickMenu entry:UserCache.getQuickMenus()){
			if(TextUtils.equals(entry.MenuKey, "InspectionCapture")){
				b=true;
				break;
			}
		}
		view.setVisibility(b? View.VISIBLE :View.GONE);
		
	}
	
	private void setRecordLayoutVisible(boolean visible) {
        recordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
	
	private void initAudioRecorder() {
        if (audioRecorder == null) {
            // The recorder is built once, on the first granted press, and reused for later
            // recordings, with this activity as its callback.
            audioRecorder = new AudioRecorder(mContext, RecordType.AAC, 120, this);
        }
    }
	
	private void submit(String content) {
	    // A post needs at least one of trimmed text, a selected image or a kept clip.
	    if(TextUtils.isEmpty(content) && (picFragment.getSelectedImages() == null || picFragment.getSelectedImages().isEmpty()) && sound == null){
			ToastUtil.showToast("请输入内容、图片、录音");
			return;
		}
		// A getCheckedRadioButtonId of -1 means no category is chosen, which is refused while the
		// forum switch is on.
		if (forumCheck.isChecked() && categoryGroup.getCheckedRadioButtonId() == -1) {
			ToastUtil.showToast("请选择公示类别");
			return;
		}
		QSCInspectionItemResult result = new QSCInspectionItemResult();
		result.ItemId = itemId;
		result.Content = content;
		result.Status = 0;
		// The forum flag is sent as "1" for yes and "2" for no, and the category as its number in
		// text, which is "0" if never picked.
		result.IsSendToBBs = forumCheck.isChecked() ? "1" : "2";
		result.BBSType = bbsType+"";
		Map<String, String> args = new HashMap<String, String>();
		if(sound != null){
			args.put("sound", JsonUtils.toJson(sound));
		}
		ArrayList<SelectImage> localImages = picFragment.getSelectedImages();
		if(localImages != null && localImages.size() > 0){
			// Each image gets the store name in attachInfo2 before serialization, so it travels
			// inside the "images" JSON.
			for(SelectImage dat:localImages){
				dat.attachInfo2 = tenantName;//存入门店名称
			}
		}
		String jsonImg = JsonUtils.toJson(localImages);
		LogManager.warn("jsonImg="+jsonImg);
		args.put("images", jsonImg);
		args.put("itemResult", JsonUtils.toJson(result));
		// The push flag is sent as "1" or "0"; the ids and the status below let the task identify
		// the item on the server side.
		args.put("sendMsg", sendCheck.isChecked() ? "1" : "0");//是否推送给人员
		args.put("userId", userId);//推送的人员主键
		args.put("PointId", pointId);
		args.put("ItemId", itemId);
		args.put("Status1", status+"");//检查项结果状态
		args.put("ItemName", itemName);
		args.put("InspectionId", inspectionId);
		args.put("targetTenantId", storeId);
		args.put("type", "addComment");//发表检查记录
		args.put("qsc", qsc+"");
		
		// Builds the comment returned to the caller in the "result" extra, using the id "create"
		// and the logged-in user's name, avatar and id.
		InspectionComment comment = new InspectionComment();
		comment.Id = "create";
		comment.Content = content;
		comment.Name = App.getInstance().getLoginInfo().UserName;
		// The time comes from the manager's server time, not the device clock, formatted as
		// "yyyy-MM-dd HH:mm:ss".
		comment.CreateTime = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd HH:mm:ss");
		comment.UserHead = App.getInstance().getLoginInfo().HeadIco;
		comment.UserId = App.getInstance().getLoginInfo().Id;
		if(sound != null){
			comment.Sounds = new ArrayList<Sound>();
			comment.Sounds.add(sound);
		}
		if(picFragment.getSelectedImages().size() > 0){
			comment.Imgs = new ArrayList<Picture>();
			for(int i=0;i<picFragment.getSelectedImages().size();i++){
				Picture pic = new Picture();
				// Uses the local file path for both the full-size and the small picture URL.
				pic.PicUrl = picFragment.getSelectedImages().get(i).path;
				pic.minPicUrl = pic.PicUrl;
				comment.Imgs.add(pic);
			}
		}
		
		args.put("localObject", JsonUtils.toJson(comment));
		
		// The upload is queued under the path "Inspection/CreateItemResult", and the screen does
		// not wait for it to finish.
		BackgroundTaskManager.addTask(new InspectionCommentTask("Inspection/CreateItemResult", args));
        // Clearing the text means a later onPause saves an empty draft rather than the text just
        // posted.
        contentEdit.setText(null);
        
		Intent intent = new Intent();
	    intent.putExtra("result", comment);
	    setResult(RESULT_OK, intent);
	    
		destroyCurrentActivity();
	}
	
	private void stopRecord(boolean cancel) {
        // The flag is cleared before the recorder is finished; the keep-screen-on flag is removed
        // to match startRecord.
        recording = false;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Passes whether the release was in the cancel zone, then resets the hint and hides the
        // panel and the timer.
        audioRecorder.completeRecord(cancel);
        
        recordHint.setText("请按住录音");
        recordLayout.setVisibility(View.GONE);
        hideRecordTimer();
    }
	
    private static boolean isTouchOutside(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Counts as outside when the finger is left or right of the button, or more than 40 pixels
        // above its top; moving below it never counts. For example, with the button at screen y
        // 500, a rawY of 470 is inside and 450 is outside.
        return (event.getRawX() < location[0]) ||
                (event.getRawX() > location[0] + view.getWidth()) ||
                (event.getRawY() < location[1] - 40);
    }
	
	private void startRecord() {
        // Keeps the screen on while recording; stopRecord clears this flag again. cancelling
        // starts false for each new recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.startRecord();
        cancelling = false;
    }
	
	/** 将当前itemId对应的item的IsExistsImage置为true*/
	private void markItemImageExists(String itemId){
		// Changes only the cached item object found by loadItem, and only when its Id matches;
		// with no match nothing happens.
		if(currentItem != null && TextUtils.equals(currentItem.Id, itemId)){
			currentItem.IsExistsImage = true;
		}
	}
	
	private void updateCancelState(boolean cancel) {
        // Moves that arrive before recording has started, or that do not cross the zone edge,
        // change nothing.
        if (!recording) {
            return;
        }
        if (cancelling == cancel) {
            return;
        }
        cancelling = cancel;
        updateCancelTip(cancel);
    }
	
	private void showRecordTimer() {
        audioTimerLayout.setVisibility(View.VISIBLE);
        // Setting the base to the current elapsed time makes the chronometer count from zero.
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.start();
    }
	
	private void updateCancelTip(boolean cancel) {
        if (cancel) {
            timerTipText.setText(R.string.recording_cancel_tip);
            timerTipLayout.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
        } else {
            timerTipText.setText(R.string.recording_cancel);
            // A resource id of 0 removes the red background shown while in the cancel zone.
            timerTipLayout.setBackgroundResource(0);
        }
    }
	
	@Override
    public void onRecordReady() {
		
    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        // recording is set even when the finger has already lifted; in that case the cancel tip
        // and timer are not shown.
        recording = true;

        if (!recordPending) {
            return;
        }
        updateCancelTip(false);
        showRecordTimer();
    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
    	// Clips of 1000 ms or less are deleted with a message. A longer clip replaces sound and
    	// shows its whole seconds; for example, 2500 ms shows 2".
    	if(audioLength > 1000){
    		sound = new Sound(audioLength, audioFile.getAbsolutePath());
    		audioLayout.setVisibility(View.VISIBLE);
    		audioDurationText.setText(audioLength / 1000 + "\"");
    	}else{
    		audioFile.delete();
    		ToastUtil.showToast("录音时间太短，请重新再录");
    	}
    }

    @Override
    public void onRecordFail() {
        // The error message appears only while the recording flag is still set.
        if (recording) {
            ToastUtil.showToastRes(R.string.recording_error);
        }
    }

    @Override
    public void onRecordCancel() {
    }

    @Override
    public void onRecordReachedMaxTime(final int maxTime) {
        // On reaching the maximum time the timer is hidden and a dialog that cannot be dismissed
        // asks whether to keep the clip. Confirming passes true and maxTime to the recorder's
        // handleEndRecord, while cancelling only closes the dialog.
        hideRecordTimer();
        
        DialogBuilderFactory.createBuilder(mContext)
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
	
	public void onClick(View v) {
		// The camera and album buttons both hide the keyboard and the record panel before opening
		// the picker.
		if (v.getId() == R.id.addCamera) {
			hideKeyboard();
			setRecordLayoutVisible(false);
			LogManager.warn("TenantName="+tenantName);
			picFragment.openCameraDefault(true);
			
		}else if (v.getId() == R.id.addImage) {
			hideKeyboard();
			setRecordLayoutVisible(false);
			LogManager.warn("TenantName="+tenantName);
			// Clears the user's expired image cache before opening the album.
			BitmapUtils.clearExpiredCache(App.getInstance().getLoginInfo().LoginName);
			picFragment.openAlbum();
			
		}else if (v.getId() == R.id.addAudio) {
			hideKeyboard();
			// Only shows the record panel; recording itself starts from the button's touch
			// listener.
			setRecordLayoutVisible(true);
			
		}else if (v.getId() == R.id.iv_audio_cancel) {
			// Removing the clip stops playback if this file is playing, deletes the file and
			// clears sound so submit leaves it out.
			audioLayout.setVisibility(View.GONE);
			if (sound != null) {
                if (AudioPlayer.isCurrent(sound.Url)) {
                    AudioPlayer.stop();
                }
                new File(sound.Url).delete();
			}
			sound = null;
			
		}else if (v.getId() == R.id.ll_audio) {
			if (sound != null) {
                AudioPlayer.play(sound.Url, audioPlayCallback);
			}
		}
	}
	
	@Override
    public boolean onLongClick(View v) {
		if (v == audioLayout) {
            // Reads sound.Url directly, since the audio row is visible only after a clip has been
            // kept.
            AudioPlayer.showOutputChoiceAndPlay(mContext, sound.Url, audioPlayCallback);
			return true;
		}
		return false;
	}
	
	private AudioPlayer.PlayListener audioPlayCallback = new AudioPlayer.PlayListener() {
		
		@Override
		public void onStop(String path) {
			
		}
		
		@Override
		public void onStart(String path) {
			
		}
		
		@Override
		public void onProgress(String path, long currentPosition, long totalDuration) {
			// During playback the duration text shows the elapsed whole seconds; onComplete
			// restores it from sound.Size.
			audioDurationText.setText(currentPosition / 1000 + "\"");
		}
		
		@Override
		public void onPrepare(String path) {
			
		}
		
		@Override
		public void onError(String path) {
			ToastUtil.showToast("播放失败");
		}
		
		@Override
		public void onComplete(String path) {
			audioDurationText.setText(sound.Size / 1000 + "\"");
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saves the trimmed draft under the same key 1009 that initViews reads.
		InputCache.putInput(1009, contentEdit.getText().toString().trim());
		
	}
	
	@Override
	protected void onDestroy() {
		// Finishes any recorder with the cancel flag set before the activity goes away.
		if (audioRecorder != null) audioRecorder.completeRecord(true);
		super.onDestroy();
	}
	
	private void hideRecordTimer() {
        audioTimerLayout.setVisibility(View.GONE);
        recordTimer.stop();
        // Resets the base so the next showRecordTimer begins from a clean value.
        recordTimer.setBase(SystemClock.elapsedRealtime());
    }
	
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the edit field's window token to hide the keyboard, then drops its focus.
		inputManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		contentEdit.clearFocus();
	}
	
	public void loadItem(String itemId) {
		// The data type defaults to 0. Type 2 takes points straight from the cached inspection,
		// and any other type first finds the store whose tenant matches storeId.
		inspectionDataType = getIntent().getIntExtra("inspectionDataTypeCache", 0);
		inspection = QscInspectionCache.getInspection(inspectionId);
		if (inspectionDataType == 2) {
			if (inspection != null) {
				pointList = inspection.Points;
			}
		}else{
			if (inspection != null) {
				store = QscInspectionCache.findStoreByTenant(inspection.InspectionStores, storeId);
			}
			if (store != null) {
				pointList = store.Points;
			}
		}
		// Logs the point list as JSON before the search.
		LogManager.warn("JDO:pointList 修改前="+JsonUtils.toJson(pointList));
		if (pointList != null && pointList.size() > 0) {
			
			// Walks points, then their ItemsList groups, then each group's Items. Every item whose
			// Id equals itemId is assigned in turn, so the last match wins.
			for (int j = 0; j < pointList.size(); j++) {
				if (pointList.get(j).ItemsList != null && pointList.get(j).ItemsList.size() > 0) {
					
					for (int k = 0; k < pointList.get(j).ItemsList.size(); k++) {
						if (pointList.get(j).ItemsList.get(k).Items != null && pointList.get(j).ItemsList.get(k).Items.size() > 0) {
							
							for (int m = 0; m < pointList.get(j).ItemsList.get(k).Items.size(); m++) {
								QSCInspectionItem item = pointList.get(j).ItemsList.get(k).Items.get(m);
								
								if (TextUtils.equals(item.Id, itemId)) {
									//当前itemId
									currentItem = item;
								}
								
							}
						}
					}
				}
			}
		}
	}
}
