/*
 * Lets the user compose an instruction from text, one voice clip, picked images and one cloud
 * file, choose one responsible user plus helper and copy recipients, set or waive a finish time,
 * and queue the result for upload. The launch intent's type extra decides setup: type 0 restores a
 * saved draft, type 2 prefills from passed extras, and type 1 shows the related item's title.
 * Picker screens return through onActivityResult, which fills the executor, the parallel id lists
 * and comma-joined id strings, and the attached file. Voice capture runs through a press-and-hold
 * button whose touch events drive the recorder, and the recorder's callbacks update the timer and
 * the attached sound. Sending validates the form, builds a parameter map and a local Instruction,
 * hands them to a background task and closes the screen; backing out of type 0 offers to save
 * everything as draft JSON under key 1004.
 */
package com.tormerex.cloud.module.instruction.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.CloudFileListActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.PositionOrgNode;
import com.tormerex.cloud.bean.Role;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.instruction.Instruction;
import com.tormerex.cloud.bean.instruction.InstructionCache;
import com.tormerex.cloud.bean.instruction.InstructionUser;
import com.tormerex.cloud.bean.organization.ExtraGroup;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.bean.organization.PositionExtra;
import com.tormerex.cloud.bean.organization.RoleExtra;
import com.tormerex.cloud.bean.organization.UserExtra;
import com.tormerex.cloud.cache.InputCache;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.module.instruction.submit.CreateInstructionTask;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.module.organization.activity.ContactsMainActivity;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.view.DayTimePicker;
import com.tormerex.cloud.view.ScrollViewAdvance;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own long-click listener for the audio row and as the recorder callback, so recorder
 * events arrive in the on-Record methods further down.
 */
public class AddInstructionActivity extends BaseActivity implements android.view.View.OnLongClickListener, IAudioRecordCallback {

	/**
	 * Request codes passed to jumpToActivityForResult and matched in onActivityResult; each picker
	 * result is told apart only by these values.
	 */
	private static final int REQUEST_SELECT_RESPONSIBLER = 100;
	private static final int REQUEST_SELECT_HELP_MAN = 101;
	private static final int REQUEST_SELECT_DOC = 102;
	private static final int REQUEST_SELECT_COPY_MAN = 103;
	private ScrollViewAdvance scrollView;
	private View recordLayout;
	private Button recordButton;
	private TextView recordHintView;
	private AudioRecorder audioRecorder;
	
	private View audioTimerLayout;
	private Chronometer recordTimer;
	private TextView timerTipView;
	private LinearLayout timerTipLayout;

	/**
	 * Read once from the bType extra with default 0; it picks the setup path in onCreate, shows
	 * the related-item banner in initViews, limits the draft prompt to type 0 and is sent back as
	 * bType.
	 */
	private int instructionType;
	private String relationId;
	private String relationTitle;
	private String initialContent;
	private SUser executor;
	/**
	 * Kept in step with helperIdsBuilder: the list feeds picker preselection and exclusion, while
	 * the builder's comma-joined string is what submit sends.
	 */
	public ArrayList<String> helperIds = new ArrayList<String>();					//协办人ID列表
	public ArrayList<String> copyIds = new ArrayList<String>();
	private TextView dutyView, assistView, copyView;
	private TextView audioTimeView, fileView;
	private TextView timeView;
	private EditText contentEdit;
	private TextView bInfoView;
	private View bIconView, bInfoLayout;
	private View picLayout, fileLayout, audioLayout;
	private SelectPicFragment selectPicFragment;
	private Sound sound;
	/**
	 * Only one cloud file is attached; fileId mirrors its Id and is what createInstruction sends,
	 * so both are set and cleared together.
	 */
	private CloudFile cloudFile ;
	private String fileId;
	/**
	 * Built lazily by showDatePicker on first use and then reused, so the switch and picker keep
	 * their last state between openings.
	 */
	private AlertDialog dateDialog ;
	/**
	 * recording is set by onRecordStart and cleared by stopRecord; cancelling remembers the last
	 * cancel-tip state so updateCancelState only redraws on a change.
	 */
	private boolean recording;
	private boolean cancelling;
	/**
	 * True while the finger is on the record button; the permission callback checks it so a late
	 * grant does not start recording, and onRecordStart checks it before showing the timer.
	 */
	private boolean recordRequested = false;
	/**
	 * Minute-precision text in dateFormat's pattern, or empty when no time is set or the
	 * responsible user is to choose it.
	 */
	private String finishTime = "";
	private StringBuilder helperIdsBuilder = new StringBuilder();
	private StringBuilder helperNamesBuilder = new StringBuilder();
	private StringBuilder copyIdsBuilder = new StringBuilder();
	private StringBuilder copyNamesBuilder = new StringBuilder();
	/**
	 * Starts true, so submit demands a finish time until the dialog's switch is turned on, which
	 * sets it false.
	 */
	private boolean useCustomFinishTime = true;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Contact selections from the helper picker, filled by ContactsIntents.readSelection and later
	 * sent by putDefaultSelectionMap; the same list objects are passed to both calls.
	 */
	private ArrayList<SUser> selectedUsers = new ArrayList<SUser>();
	private ArrayList<OrgNode> selectedOrgNodes = new ArrayList<OrgNode>();
	private ArrayList<PositionOrgNode> selectedPositionNodes = new ArrayList<PositionOrgNode>();
	private ArrayList<Role> selectedRoles = new ArrayList<Role>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction_activity_add_instruction_layout);
		Intent intent = getIntent();
		// Extras are read before initViews because initViews uses instructionType and
		// relationTitle; loadDraft and initFromIntent then need the views it binds.
		instructionType = intent.getIntExtra("bType", 0);
		relationId = intent.getStringExtra("bId");
		relationTitle = intent.getStringExtra("bTitle");
		initialContent = intent.getStringExtra("content");
		initViews();
		if (instructionType == 0) {
			loadDraft();
		} else if (instructionType == 2) {
			initFromIntent();
		}
	}

	/**
	 * Content passed in the intent wins: the draft is then neither offered nor touched. Otherwise
	 * a non-empty draft brings up a prompt; confirming rebuilds the form from the cached JSON,
	 * declining blanks the stored draft.
	 */
	private void loadDraft(){
		if (!TextUtils.isEmpty(initialContent)) {
			initContentFromIntent();
		}else{
			final String draft = InputCache.getInput(1004);
			LogManager.debug("cache    " +draft);
			if (!TextUtils.isEmpty(draft)) {
				DialogBuilderFactory.createBuilder(AddInstructionActivity.this).setMessage("是否使用保存过的草稿")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int which) {
								// When toObject gives null nothing is restored; each field is
								// applied only when present, so a draft lacking a field leaves
								// that part of the form at its default.
								InstructionCache instructionCache = JsonUtils.toObject(draft, InstructionCache.class);
								if (instructionCache != null) {
									contentEdit.setText(instructionCache.content);
									contentEdit.setSelection(contentEdit.getText().toString().length());
									if (instructionCache.excutorUser != null) {
										executor = instructionCache.excutorUser;
										dutyView.setText(executor.Name);
									}
									if (instructionCache.helperIds != null)
										helperIds = instructionCache.helperIds;
									if (instructionCache.copyIds != null)
										copyIds = instructionCache.copyIds;
									// Both the lists and the joined strings are restored, because
									// submit sends the strings while the pickers use the lists.
									if (instructionCache.sbHelperIds != null)
										helperIdsBuilder = new StringBuilder(instructionCache.sbHelperIds);
									if (instructionCache.sbHelperNames != null){
										helperNamesBuilder = new StringBuilder(instructionCache.sbHelperNames);
										assistView.setText(helperNamesBuilder.toString());
									}
									if (instructionCache.sbCopyIds != null)
										copyIdsBuilder = new StringBuilder(instructionCache.sbCopyIds);
									if (instructionCache.sbCopyNames != null){
										copyNamesBuilder = new StringBuilder(instructionCache.sbCopyNames);
										copyView.setText(copyNamesBuilder.toString());
									}
									if (instructionCache.images != null)
										selectPicFragment.addSelectedImages(instructionCache.images);
									// The saved label text is shown as is rather than recomputed
									// from the sound's Size.
									if (instructionCache.sound != null) {
										sound = instructionCache.sound;
										audioLayout.setVisibility(View.VISIBLE);
										audioTimeView.setText(instructionCache.soundText);
									}
									if(instructionCache.cloudFile!=null){
										cloudFile = instructionCache.cloudFile ;
										fileId = instructionCache.cloudFile.Id;
										fileLayout.setVisibility(View.VISIBLE);
										fileView.setText(cloudFile.name);
									}
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						// Declining overwrites the draft with an empty string, so the prompt does
						// not appear again on the next launch.
						InputCache.putInput(1004,"");
					}
				}).show();
			}
		}
	}

	/**
	 * Binds every view and installs listeners; it must run before loadDraft or initFromIntent,
	 * which write into contentEdit, dutyView, selectPicFragment and the attachment rows.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		getHeadBar().setTitleText("创建指令");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("发送");
		getHeadBar().setLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBackAction();
			}
		});
		getHeadBar().setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current joined id strings and the trimmed text; all validation
				// happens in submit.
				submit(executor, helperIdsBuilder.toString(), copyIdsBuilder.toString(), contentEdit.getText().toString().trim(), finishTime);
			}
		});
		this.scrollView = (ScrollViewAdvance) this.findViewById(R.id.scrollView);
		// Any scroll hides the hold-to-record panel.
		this.scrollView.setOnScrollListener(new ScrollViewAdvance.OnScrollListener() {
			@Override
			public void onScroll() {
				setFileLayoutVisible(false);
			}
		});
		audioTimerLayout = findViewById(R.id.audioTimerLayout);
		recordTimer = (Chronometer) findViewById(R.id.timerView);
		timerTipView = (TextView) findViewById(R.id.timerTipView);
		timerTipLayout = (LinearLayout) findViewById(R.id.timerTipLayout);
		this.dutyView = (TextView) this.findViewById(R.id.tv_duty);
		this.timeView = (TextView) this.findViewById(R.id.tv_time);
		this.audioTimeView = (TextView) findViewById(R.id.tv_audio);
		this.fileView = (TextView) findViewById(R.id.tv_file);
		this.assistView = (TextView) this.findViewById(R.id.tv_assist);
		this.copyView = (TextView) this.findViewById(R.id.tv_copy);
		this.contentEdit = (EditText) this.findViewById(R.id.et_content);
		this.bInfoView = (TextView) this.findViewById(R.id.bInfoView);
		this.bInfoLayout = this.findViewById(R.id.bInfoLayout);
		this.bIconView = this.findViewById(R.id.bIconView);
		this.picLayout = this.findViewById(R.id.ll_pic);
		this.fileLayout = this.findViewById(R.id.ll_file);
		this.audioLayout = this.findViewById(R.id.ll_audio);
		recordButton = (Button) findViewById(R.id.recordView);
		recordHintView = (TextView) findViewById(R.id.recordHint);
		recordLayout = this.findViewById(R.id.recordLayout);
		audioLayout.setOnLongClickListener(this);
		this.selectPicFragment = (SelectPicFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_select_pic);
		this.selectPicFragment.setOnImageCountChangedListener(new SelectPicFragment.OnImageCountChangedListener() {
			@Override
			public void onImageCountChanged(SelectPicFragment fragment, int index, boolean selected) {
				// The image row shows only while at least one image is selected, recomputed from
				// the fragment on every change.
				boolean visible = selectPicFragment.getSelectedImages().size() > 0;
				picLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
		recordButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press marks the request and asks for audio permission; recording starts only in
				// the success callback, and only if the finger is still down by then.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					recordRequested = true;
					requestPermission(200, Permissions.audioPermissions, "录音需要使用录音权限，请授予录音权限", new SimplePermissionHandler(){
						@Override
						protected void onRequestDenied(List<String> deniedPermissions, int actionId) {
							ToastUtil.show("没有录音权限");
						}
						@Override
						protected void onRequestSuccess(int actionId) {
							super.onRequestSuccess(actionId);
							if (!recordRequested) {
								return;
							}
							initRecorder();
							startRecording();
						}
					});

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
					// Release or cancel ends the request; a finger lifted outside the area passes
					// true to stopRecord. stopRecord runs only once a recorder has been created.
					recordRequested = false;
					if (audioRecorder != null) {
						boolean isCancelled = isOutsideRecordArea(v, event);
						stopRecord(isCancelled);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// While the finger moves, the cancel tip follows whether it is outside the
					// area.
					recordRequested = true;
					boolean cancelled = isOutsideRecordArea(v, event);
					updateCancelState(cancelled);
				}
				// Returning false leaves the event unconsumed, so the button's own press handling
				// still runs.
				return false;
			}
		});
		this.contentEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Only warns at 1000 characters or more; the text is not cut here.
				if (s.length() >= 1000) {
					ToastUtil.show("字数已经达到1000上限！");
				}
			}
		});
		// Type 1 shows the related item's title banner.
		if (instructionType == 1) {
			this.bInfoLayout.setVisibility(View.VISIBLE);
			this.bInfoView.setText(relationTitle);
		}
	}

	/**
	 * Shows or hides recordLayout, the hold-to-record panel, not the file row.
	 */
	private void setFileLayoutVisible(boolean visible) {
		if (recordLayout != null) {
			recordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * true shows the release-to-cancel text on a red background; false restores the normal text
	 * and clears the background with resource 0.
	 */
	private void showCancelTip(boolean cancel) {
		if (cancel) {
			timerTipView.setText(R.string.recording_cancel_tip);
			timerTipLayout.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
		} else {
			timerTipView.setText(R.string.recording_cancel);
			timerTipLayout.setBackgroundResource(0);
		}
	}

	/**
	 * Ignored until onRecordStart has set recording, and skipped when the state is unchanged, so a
	 * drag redraws only on crossing the boundary.
	 */
	private void updateCancelState(boolean cancel) {
		if (!recording) {
			return;
		}
		if (cancelling == cancel) {
			return;
		}
		cancelling = cancel;
		showCancelTip(cancel);
	}

	/**
	 * Back order: an open record panel is closed first and nothing else happens; only type 0 with
	 * unsaved input prompts to save a draft; otherwise the screen closes directly.
	 */
	private void handleBackAction() {
		if (recordLayout.getVisibility() == View.VISIBLE) {
			setFileLayoutVisible(false);
			return;
		}
		if (instructionType == 0 && hasUnsavedContent()) {
			DialogBuilderFactory.createBuilder(AddInstructionActivity.this).setMessage("你有填写的内容,是否保存到草稿")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							// Snapshots the id lists and joined strings, the image list, the sound
							// and its label into an InstructionCache stored as JSON under key
							// 1004, the slot loadDraft reads.
							InstructionCache cache = new InstructionCache();
							cache.content = contentEdit.getText().toString().trim();
							cache.cloudFile = cloudFile;
							cache.excutorUser = executor;
							cache.sbHelperIds = helperIdsBuilder.toString();
							cache.sbHelperNames = helperNamesBuilder.toString();
							cache.sbCopyIds = copyIdsBuilder.toString();
							cache.sbCopyNames = copyNamesBuilder.toString();
							cache.helperIds = helperIds;
							cache.copyIds = copyIds;
							cache.images = selectPicFragment.getSelectedImages();
							cache.sound = sound;
							cache.soundText = audioTimeView.getText().toString().trim();
							String instructionJson = JsonUtils.toJson(cache);
							LogManager.debug("toJson    " + instructionJson);
							InputCache.putInput(1004, instructionJson);
							destroyCurrentActivity();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int which) {
					// Declining blanks the stored draft before closing, so any earlier draft is
					// dropped too.
					InputCache.putInput(1004, "");
					destroyCurrentActivity();
				}
			}).show();
		} else {
			this.destroyCurrentActivity();
		}
	}
	
	/**
	 * Created once and kept for the activity's life, with the AAC type, 120 as the
	 * maximum-duration argument and this activity as callback.
	 */
	private void initRecorder() {
		if (audioRecorder == null) {
			audioRecorder = new AudioRecorder(mContext, RecordType.AAC, 120, this);
		}
	}
	
	/**
	 * Keeps the screen on during capture until stopRecord clears the flag; cancelling is reset so
	 * each recording starts in the not-cancelled state.
	 */
	private void startRecording() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		audioRecorder.startRecord();
		cancelling = false;
	}

	/**
	 * Outside means beyond the button's left or right edge, or more than 40 pixels above its top;
	 * below the button never counts. Example: for a button spanning screen x 100 to 300 with top
	 * 1500, raw (320, 1600) and (200, 1450) are outside, while (200, 1480) is inside.
	 */
	private static boolean isOutsideRecordArea(View v, MotionEvent event) {
		int[] cacheLoc = new int[2];
		v.getLocationOnScreen(cacheLoc);
		boolean isOutsideHorizontal = event.getRawX() < cacheLoc[0] || event.getRawX() > cacheLoc[0] + v.getWidth();
		boolean isOutsideVertical = event.getRawY() < cacheLoc[1] - 40;
		return isOutsideHorizontal || isOutsideVertical;
	}

	/**
	 * setFlags with value 0 and the keep-screen-on mask clears only that flag; the recorder is
	 * completed with the cancel flag taken from the touch position.
	 */
	private void stopRecord(boolean isCancelled) {
		recording = false;
		getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		audioRecorder.completeRecord(isCancelled);
		recordHintView.setText("请按住录音");
		recordLayout.setVisibility(View.GONE);
		hideRecordTimer();
	}
	
	/**
	 * Restarts the chronometer from zero by setting its base to now.
	 */
	private void showRecordTimer() {
		audioTimerLayout.setVisibility(View.VISIBLE);
		recordTimer.setBase(SystemClock.elapsedRealtime());
		recordTimer.start();
	}
	
	/**
	 * Resets the base after stopping so the next showing starts at zero.
	 */
	private void hideRecordTimer() {
		audioTimerLayout.setVisibility(View.GONE);
		recordTimer.stop();
		recordTimer.setBase(SystemClock.elapsedRealtime());
	}

	/**
	 * Type 2 setup: content, executor, pictures and sound all come from the intent; the sound
	 * label is Size divided by 1000 followed by a quote mark.
	 */
	private void initFromIntent() {
		SUser user = (SUser) this.getIntent().getSerializableExtra("user");
		List<Picture> pictures = (List<Picture>) this.getIntent().getSerializableExtra("pictures");
		this.sound = (Sound) this.getIntent().getSerializableExtra("sound");
		this.contentEdit.setText(initialContent);
		contentEdit.setSelection(contentEdit.getText().toString().length());
		if (user != null) {
			this.executor = user;
			this.dutyView.setText(this.executor.Name);
		}
		if (pictures != null && pictures.size() > 0) {
			this.selectPicFragment.addPictures(pictures);

		}
		if (sound != null) {
			this.audioLayout.setVisibility(View.VISIBLE);
			this.audioTimeView.setText(sound.Size / 1000 + "\"");
		}
	}

	/**
	 * Used by type 0 when content was passed in; fills only the text and pictures, leaving
	 * executor and sound empty.
	 */
	private void initContentFromIntent() {
		List<Picture> pictures = (List<Picture>) this.getIntent().getSerializableExtra("pictures");
		this.contentEdit.setText(initialContent);
		contentEdit.setSelection(contentEdit.getText().toString().length());
		if (pictures != null && pictures.size() > 0) {
			this.selectPicFragment.addPictures(pictures);
		}
	}

	@Override
	protected void onDestroy() {
		// Ends any recording with the cancel flag set before the activity is destroyed.
		if (audioRecorder != null) audioRecorder.completeRecord(true);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only OK results are handled; a cancelled picker leaves the current selection unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_SELECT_RESPONSIBLER) {
				// 项目负责人
				this.executor = (SUser) intent.getSerializableExtra("selectUser");
				this.dutyView.setText(this.executor.Name);
			} else if (requestCode == REQUEST_SELECT_HELP_MAN){
				// The previous helper choice is cleared first, so the returned list replaces it
				// rather than adding to it.
				this.helperIds.clear();
				this.helperIdsBuilder.setLength(0);
				this.helperNamesBuilder.setLength(0);
				ArrayList<SUser> selectUsers = (ArrayList<SUser>) intent.getSerializableExtra("selectUsers");
				// Builds the joined ids and a short name label together. Example with users A, B,
				// C, D, E: ids become A,B,C,D,E; names take A and B with commas, then C followed
				// by the count suffix for 5 because C is not last, giving A,B,C等5人. With exactly
				// three users the suffix is skipped and the label is A,B,C.
				for (int i = 0; i < selectUsers.size(); i++) {
					if (i == selectUsers.size() - 1)
						helperIdsBuilder.append(selectUsers.get(i).Id);
					else {
						helperIdsBuilder.append(selectUsers.get(i).Id);
						helperIdsBuilder.append(",");
					}
					if (i <= 2) {
						helperNamesBuilder.append(selectUsers.get(i).Name);
						if (i < selectUsers.size() - 1) {
							if (i < 2)
								helperNamesBuilder.append(",");
							else
								helperNamesBuilder.append("等" + selectUsers.size() + "人");
						}
					}
					helperIds.add(selectUsers.get(i).Id);
				}

				// The helper label on screen comes from describeSelection over all selection kinds
				// and replaces the name builder's text there; helperNamesBuilder still feeds the
				// draft and the unsaved-input check.
				ContactsIntents.readSelection(selectedUsers, selectedOrgNodes, selectedPositionNodes, selectedRoles, intent);
				String selectionText = ContactsIntents.describeSelection(selectedUsers, selectedOrgNodes, selectedPositionNodes, selectedRoles);
				assistView.setText(selectionText);
			} else if (requestCode == REQUEST_SELECT_COPY_MAN) {
				// Same rebuild as for helpers, but here the names builder's label is what gets
				// displayed.
				this.copyIds.clear();
				this.copyIdsBuilder.setLength(0);
				this.copyNamesBuilder.setLength(0);
				ArrayList<SUser> selectUsers = (ArrayList<SUser>) intent.getSerializableExtra("selectUsers");

				for (int i = 0; i < selectUsers.size(); i++) {
					if (i == selectUsers.size() - 1)
						copyIdsBuilder.append(selectUsers.get(i).Id);
					else {
						copyIdsBuilder.append(selectUsers.get(i).Id);
						copyIdsBuilder.append(",");
					}
					if (i <= 2) {
						copyNamesBuilder.append(selectUsers.get(i).Name);
						if (i < selectUsers.size() - 1) {
							if (i < 2)
								copyNamesBuilder.append(",");
							else
								copyNamesBuilder.append("等" + selectUsers.size() + "人");
						}
					}
					copyIds.add(selectUsers.get(i).Id);
				}
				copyView.setText(copyNamesBuilder.toString());
			} else if (requestCode == REQUEST_SELECT_DOC && intent!=null) {
				// Only the first returned file is used; an empty list or a file without Id leaves
				// any current attachment in place.
				List<CloudFile> cloudFiles = intent.getParcelableArrayListExtra("selectedFiles");
				if(cloudFiles==null || cloudFiles.size()<=0)return;
				CloudFile file = cloudFiles.get(0);
				if(file==null || TextUtils.isEmpty(file.Id))return;
				cloudFile = file ;
				fileId= cloudFile.Id;
				fileLayout.setVisibility(View.VISIBLE);
				fileView.setText(cloudFile.name);
			}
		}
		
	}

	@Override
	public void onBackPressed() {
		handleBackAction();
	}
	
	/**
	 * Dispatches taps by view id. The pickers get ids to exclude and to preselect, keeping one
	 * user out of two roles; when no executor is set, the helper and copy pickers get a null
	 * exclusion list, so the other group is not excluded either.
	 */
	public void onClick(View v) {
		Intent intent;
		int id = v.getId();
		if (id == R.id.ll_assist) {
			hideKeyboard();
			ArrayList<String> assistRemoveIds = null;
			if (executor != null) {
				assistRemoveIds = new ArrayList<>();
				assistRemoveIds.add(executor.Id);
				assistRemoveIds.addAll(copyIds);
			}
			intent = new Intent(mContext, ContactsMainActivity.class);
			// The helper picker mixes organization, position, user and role choices; only the user
			// part carries the exclusion and preselection lists.
			intent.putExtra("extraGroup", ExtraGroup.newMixChooseExtra("选择协办人", OrgExtra.newMultiChooseExtra(new ArrayList<>(), null),
					PositionExtra.newMultiChooseExtra(null, new ArrayList<>(), null), UserExtra.newMultiChooseExtra(false, false, false, assistRemoveIds, helperIds, null, 0, Integer.MAX_VALUE),
					RoleExtra.newMultiChooseExtra(null, null)));
			intent.putExtra("selectOrgs", new ArrayList<String>());
			intent.putExtra("selectPositionOrgs", new ArrayList<String>());
			jumpToActivityForResult(intent, REQUEST_SELECT_HELP_MAN);
		} else if (id == R.id.ll_copy) {
			hideKeyboard();
			ArrayList<String> ids = null;
			if (executor != null) {
				ids = new ArrayList<>();
				ids.add(executor.Id);
				ids.addAll(helperIds);
			}
			intent = ContactsIntents.createMultiUserChooseIntent(mContext, "选择抄送人", false, false, false, ids, copyIds);
			jumpToActivityForResult(intent, REQUEST_SELECT_COPY_MAN);
		} else if (id == R.id.ll_duty) {
			hideKeyboard();
			ArrayList<String> ids2 = new ArrayList<>();
			ids2.addAll(helperIds);
			ids2.addAll(copyIds);
			intent = ContactsIntents.createSingleUserChooseIntent(mContext, "选择责任人", true, false, false, ids2);
			jumpToActivityForResult(intent, REQUEST_SELECT_RESPONSIBLER);
		} else if (id == R.id.ll_time) {
			hideKeyboard();
			// The dialog is built on first tap and reused afterwards.
			if (null ==dateDialog){
				showDatePicker();
			}
			dateDialog.show();
		} else if (id == R.id.addImage) {
			hideKeyboard();
			setFileLayoutVisible(false);
			this.selectPicFragment.openAlbum();
		} else if (id == R.id.addCamera) {
			hideKeyboard();
			setFileLayoutVisible(false);
			this.selectPicFragment.openCameraWithAlbum();
		} else if (id == R.id.addAudio) {
			hideKeyboard();
			// The audio button only opens the hold-to-record panel; capture begins in the record
			// button's touch handler.
			setFileLayoutVisible(true);
		} else if (id == R.id.addFile) {
			hideKeyboard();
			setFileLayoutVisible(false);
			Intent cloudFileIntent = new Intent(this,CloudFileListActivity.class) ;
			jumpToActivityForResult(cloudFileIntent, getCustomTheme(), REQUEST_SELECT_DOC);
		} else if (id == R.id.iv_audio_cancel) {
			// Removing the clip stops it if it is the one playing and deletes the local file at
			// sound.Url, so the clip cannot be brought back afterwards.
			this.audioLayout.setVisibility(View.GONE);
			if (sound != null) {
				if (AudioPlayer.isCurrent(sound.Url))
					AudioPlayer.stop();
				File f = new File(sound.Url);
				f.delete();
			}
			sound = null;
		} else if (id == R.id.iv_file_cancel) {
			this.fileLayout.setVisibility(View.GONE);
			cloudFile = null;
			fileId = null;
		} else if (id == R.id.ll_audio) {
			if (sound != null)
				AudioPlayer.play(sound.Url, audioPlayCallback);
		} else if (id == R.id.ll_file) {
			if(cloudFile != null){
				// Opens the attached file through an action-name intent, tagged with
				// CloudFileType.MYFILE.
				Intent cloudFileShowIntent = AppIntents.createActionIntent("CloudFileShowActivity") ;
				cloudFileShowIntent.putExtra("cloudFile", (Parcelable) cloudFile) ;
				cloudFileShowIntent.putExtra("cloudFileType", CloudFileType.MYFILE);
				jumpToActivity(cloudFileShowIntent);
			}
		}
	}
	
	/**
	 * Shared by tap and long-press playback: the label counts up with progress in whole seconds
	 * and returns to the clip's full length on completion.
	 */
	private AudioPlayer.PlayListener audioPlayCallback = new AudioPlayer.PlayListener() {
		@Override
		public void onError(String url) {
			ToastUtil.show("播放失败");
		}
		@Override
		public void onComplete(String url) {
			audioTimeView.setText(sound.Size / 1000 + "\"");
		}
		@Override
		public void onProgress(String url, long progress, long total) {
			audioTimeView.setText(progress / 1000 + "\"");
		}
		@Override
		public void onStart(String url) {
		}
		@Override
		public void onStop(String url) {
		}
		@Override
		public void onPrepare(String url) {
		}
	};

	@Override
	public boolean onLongClick(View v) {
		// Long-pressing the audio row lets the user pick an output before playing; returning true
		// consumes the press so no tap follows.
		if (v == audioLayout) {
			AudioPlayer.showOutputChoiceAndPlay(mContext, sound.Url, audioPlayCallback);
			return true;
		}
		return false;
	}
	
	/**
	 * The picker starts at the current time. Turning the switch on disables it, so confirming
	 * records that the responsible user sets the time and clears finishTime; with the switch off,
	 * only a time after now is accepted and stored in the minute pattern.
	 */
	private void showDatePicker() {
		View rootView = LayoutInflater.from(this).inflate(R.layout.instruction_dialog_date_picker_layout, null);
		final DayTimePicker dateTimePicker = (DayTimePicker) rootView.findViewById(R.id.picker);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		dateTimePicker.initWithFlag(calendar, true, null);
		SwitchCompat switchView = (SwitchCompat) rootView.findViewById(R.id.switchCompat);
		switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				useCustomFinishTime = !isChecked;
				dateTimePicker.setEnabled(!isChecked);
			}
		});
		dateDialog = DialogBuilderFactory.createBuilder(this).setTitle("指令结束时间")
				.setView(rootView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (useCustomFinishTime) {
							Calendar selected = dateTimePicker.getCalendar();
							// Compared to the moment of tapping; an earlier time leaves finishTime
							// unchanged and shows a toast instead.
							if (selected.after(Calendar.getInstance())) {
								dialog.dismiss();
								String dateTime = dateFormat.format(selected.getTime());
								LogManager.debug("Date_time-----" + dateTime);
								timeView.setText(dateTime + "");
								finishTime = dateTime;
							} else
								ToastUtil.show("请选择当前时间之后的时间");
						} else {
							dialog.dismiss();
							timeView.setText("由责任人指定完成时间");
							finishTime = "";
						}
					}
				}).setNegativeButton("取消", null).create();
	}

	/**
	 * Any typed text, image, executor, file, sound, or helper or copy names counts as unsaved
	 * input; the names builders are filled alongside the id lists, so they stand in for them.
	 */
	private boolean hasUnsavedContent(){
		return !TextUtils.isEmpty(contentEdit.getText().toString().trim()) || !selectPicFragment.getSelectedImages().isEmpty() || executor != null || cloudFile != null || sound != null || !TextUtils.isEmpty(helperNamesBuilder.toString()) || !TextUtils.isEmpty(copyNamesBuilder.toString());
	}

	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		contentEdit.clearFocus();
	}

	/**
	 * Checks run in order: some content or attachment, then an executor, then, when a custom time
	 * is required, a non-empty finishTime after the current minute. Both sides are in minute
	 * format, so a time equal to the current minute fails the equality test and isBeforeTime
	 * rejects earlier ones. With the switch on, any finishTime passes.
	 */
	private void submit(SUser executor, String helperIds, String copyIds, String content, String finishTime) {
		if (TextUtils.isEmpty(content) && (selectPicFragment.getSelectedImages() == null || selectPicFragment.getSelectedImages().isEmpty()) && sound == null && cloudFile == null) {
			ToastUtil.show("请输入指令内容、图片、录音或文件");
		} else if(null == executor){
			ToastUtil.show("请输入责任人");
		} else if (useCustomFinishTime) {
			if (TextUtils.isEmpty(finishTime)) {
				ToastUtil.show("请设置指定完成时间");
			} else if (TextUtils.equals(finishTime, dateFormat.format(new Date())) || isBeforeTime(finishTime, dateFormat.format(new Date()))) {
				ToastUtil.show("所选时间不符合,请选择当前时间之后的完成时间");
			} else {
				createInstruction(executor, helperIds, copyIds, content, finishTime);
			}
		}else{
			createInstruction(executor, helperIds, copyIds, content, finishTime);
		}
	}

	/**
	 * Clears the saved draft first, then builds the request parameters and an Instruction
	 * mirroring them for local display, returns that object to the caller when asked, queues the
	 * upload task and closes the screen.
	 */
	private void createInstruction(SUser executor, String helperIds, String copyIds, String content, String finishTime){
		InputCache.putInput(1004,"");
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("bId", relationId);
		mParams.put("bDesc", relationTitle);
		mParams.put("bType", String.valueOf(instructionType));
		mParams.put("excutor", executor.Id);
		mParams.put("helperIds", helperIds);
		mParams.put("ccUserIds", copyIds);
		mParams.put("content", content);
		// The file id is sent as a JSON array holding the single id.
		if(!TextUtils.isEmpty(fileId)){
			List<String> strings = new ArrayList<>();
			strings.add(fileId);
			mParams.put("InstructionFileId", JsonUtils.toJson(strings));
		}
		// The date key is left out when the responsible user is to pick the time.
		if(!TextUtils.isEmpty(finishTime)) {mParams.put("date", finishTime);}
		if (sound != null) {
			mParams.put("sound", JsonUtils.toJson(sound));
		}
		// Images are always sent, as JSON of the selected list, which may be empty.
		mParams.put("images", JsonUtils.toJson(selectPicFragment.getSelectedImages()));
		contentEdit.setText(null);
		ToastUtil.show("正在创建指令");
		Instruction instruction = new Instruction();
		instruction.Id = null;
		instruction.Content = content;
		instruction.FinishTime = finishTime;
		instruction.CreateTime = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		instruction.Creator = new InstructionUser();
		instruction.Creator.Id = App.getInstance().getLoginInfo().Id;
		instruction.Creator.Name = App.getInstance().getLoginInfo().UserName;
		instruction.Creator.HeadIcon = App.getInstance().getLoginInfo().HeadIco;
		instruction.Executor = new InstructionUser();
		instruction.Executor.Name = executor.Name;
		instruction.Executor.HeadIcon = executor.Head;
		// Replaces the FinishTime set above with a seconds-format copy converted from the minute
		// pattern.
		instruction.FinishTime = DateUtil.convertDateFormat(finishTime,"yyyy-MM-dd HH:mm","yyyy-MM-dd HH:mm:ss");
		instruction.Type = 2;
		instruction.Statu = 2;
		if(cloudFile != null){
			instruction.yunpanattrs = new ArrayList<>();
			instruction.yunpanattrs.add(cloudFile);
		}
		if(this.sound != null){
			instruction.sounds = new ArrayList<>();
			instruction.sounds.add(this.sound);
		}
		// Each picture uses its local path for both the full and the thumbnail URL.
		if (selectPicFragment.getSelectedImages().size() > 0) {
			instruction.files = new ArrayList<>();
			for (int i = 0; i < selectPicFragment.getSelectedImages().size(); i++) {
				Picture picture = new Picture();
				picture.PicUrl = selectPicFragment.getSelectedImages().get(i).path;
				picture.minPicUrl = picture.PicUrl;
				instruction.files.add(picture);
			}
		}
		instruction.RelationType = instructionType;
		instruction.RelationId = relationId;
		instruction.ShareTitle = relationTitle;
		mParams.put("localObject", JsonUtils.toJson(instruction));
		// The built instruction becomes the OK result only when the caller set the result extra to
		// true.
		if(getIntent().getBooleanExtra("result", false)){
			Intent resultIntent=new Intent();
			resultIntent.putExtra("instruction", instruction);
			setResult(Activity.RESULT_OK,resultIntent);
		}

		ContactsIntents.putDefaultSelectionMap(mParams, selectedUsers, selectedOrgNodes, selectedPositionNodes, selectedRoles);
		// The task is queued under this endpoint path and the screen closes right away without
		// waiting for it.
		BackgroundTaskManager.addTask(new CreateInstructionTask("mInstruction/CreateInstructionRelase", mParams));
		destroyCurrentActivity();
	}
	
	@Override
	public void onRecordStart(File audioFile, RecordType recordType) {
		recording = true;
		if (!recordRequested) {
			return;
		}
		showCancelTip(false);
		showRecordTimer();
	}

	@Override
	public void onRecordReady() {
		
	}

	@Override
	public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
		// Clips of 1000 ms or less are deleted. Example: a length of 4500 gives a sound labelled
		// 4" while 800 gives the too-short toast.
		if (audioLength > 1000) {
			sound = new Sound(audioLength, audioFile.getAbsolutePath());
			audioLayout.setVisibility(View.VISIBLE);
			audioTimeView.setText(audioLength / 1000 + "\"");
		} else {
			audioFile.delete();
			ToastUtil.show("录音时间太短，请重新再录");
		}
	}
	
	@Override
	public void onRecordFail() {
		// The error toast appears only when a recording had started.
		if (recording) {
			ToastUtil.showResource(R.string.recording_error);
		}
	}

	@Override
	public void onRecordCancel() {
		
	}

    @Override
    public void onRecordReachedMaxTime(final int maxTime) {
    	// The timer is hidden at the cap; confirming ends the recording and keeps the clip through
    	// handleEndRecord(true, maxTime), while cancel does nothing more. setCancelable(false)
    	// stops back and outside taps from closing it.
    	hideRecordTimer();
    	DialogBuilderFactory.createBuilder(mContext).setMessage("录音达到最大时间，是否保存")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						if (audioRecorder != null) {
							audioRecorder.handleEndRecord(true, maxTime);
						}
					}
				}).setNegativeButton("取消", null)
				.setCancelable(false).show();
    }

	/**
	 * True when date1 is strictly earlier than date2, both in dateFormat's minute pattern; if
	 * either fails to parse it returns false, so submit lets that time through this check.
	 */
	public boolean isBeforeTime(String date1,String date2){
		try {
			Date dateTime = dateFormat.parse(date1);
			Date date = dateFormat.parse(date2);
			return dateTime.before(date);
		}catch (ParseException ex){
			return false;
		}
	}
}
