/*
 * Lets the user write a new inspection summary or edit an existing one, with text, selected photos
 * and a single voice recording, and queue it for background upload. onCreate reads the intent
 * extras, then initViews fills the screen from the cached draft under key 1018 for a new summary
 * or from the passed summary for an edit. The record button's touch events drive the recorder: a
 * press asks for permission and starts recording, the recorder callbacks switch the timer on and
 * set isRecording, and a release stops recording, cancelling it if the finger ended outside the
 * button. submitSummary checks the input, builds a task map and a local InspectionSummary copy,
 * hands the task to BackgroundTaskManager, returns the copy and list position as the result, and
 * closes the screen.
 */
package com.tormerex.cloud.module.inspection.activity;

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
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.inspection.InspectionSummary;
import com.tormerex.cloud.cache.InputCache;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.module.inspection.task.InspectionSummaryTask;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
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

/**
 * Implements long-click for the recorded-audio bar and the recorder callbacks that report start,
 * success, failure and the maximum-time event.
 */
public class AddInspectionSummaryActivity extends BaseActivity implements View.OnLongClickListener, IAudioRecordCallback {

    /** 输入框的内容 */
    private EditText contentEdit;
    /** 对应显示的数量 */
    private TextView countView;
    /** 图片区域 */
    private SelectPicFragment selectPicFragment;
    /**
     * Container for the picture fragment, visible only while the fragment holds at least one
     * selected image.
     */
    private View picLayout;
    /** 录音区域的控件 */
    private View audioLayout;
    /** 录制的音频 */
    private Sound recordedSound;
    /** 录音的时间 */
    private TextView audioDurationView;
    /** 录音布局 */
    private View recordLayout;
    /** 录音的按钮 */
    private Button recordButton;
    private TextView recordHintView;
    private View audioTimerLayout;
    private Chronometer timerView;
    private TextView timerTipView;
    private LinearLayout timerTipLayout;
    private AudioRecorder audioRecorder;
    /**
     * True while the finger sits in the cancel zone; updateCancelState compares against it so the
     * tip is redrawn only when the state flips.
     */
    private boolean cancelling;
    /**
     * Set true in onRecordStart and false in stopRecord; it gates cancel-tip updates and the
     * failure toast.
     */
    private boolean isRecording;
    /**
     * True while the finger is down on the record button; onRecordStart checks it because
     * permission and recorder start are asynchronous, so the finger may already be lifted.
     */
    private boolean recordPressed;
    /**
     * Null means a new summary; non-null means editing, which turns off draft caching and adds the
     * Id to the upload.
     */
    private InspectionSummary inspectionSummary;
    private String inspectionId;
    /**
     * Read from the "postion" extra with default -1 and sent back unchanged in the result under
     * the same key.
     */
    private int position;
    public int sourceType;
    private String storeId;

    /**
     * Needs setContentView and the intent fields set first, since it looks up views and branches
     * on inspectionSummary.
     */
    private void initViews() {
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        getHeadBar().setTitleText("总结");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightText("确定");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSummary(contentEdit.getText().toString().trim());
            }
        });
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        countView = (TextView) findViewById(R.id.countView);
        audioTimerLayout = findViewById(R.id.audioTimerLayout);
        timerView = (Chronometer) findViewById(R.id.timerView);
        timerTipView = (TextView) findViewById(R.id.timerTipView);
        timerTipLayout = (LinearLayout) findViewById(R.id.timerTipLayout);
        audioDurationView = (TextView) findViewById(R.id.tv_audio);
        contentEdit = (EditText) findViewById(R.id.et_content);
        picLayout = findViewById(R.id.ll_pic);
        audioLayout = findViewById(R.id.ll_audio);
        recordButton = (Button) findViewById(R.id.recordView);
        recordHintView = (TextView) findViewById(R.id.recordHint);
        recordLayout = findViewById(R.id.recordLayout);
        audioLayout.setOnLongClickListener(this);

        selectPicFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_pic);
        // The fragment's own add tile is hidden; adding goes through the activity's addImage and
        // addCamera buttons in onClick.
        selectPicFragment.setShowAdd(false);
        selectPicFragment.setOnImageCountChangedListener(new SelectPicFragment.OnImageCountChangedListener() {
            @Override
            public void onImageCountChanged(SelectPicFragment selectPicFragment, int count, boolean isAddPicAdd) {
                // Visibility follows the fragment's selected list size rather than the count
                // parameter.
                picLayout.setVisibility(AddInspectionSummaryActivity.this.selectPicFragment.getSelectedImages().size() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Recording starts only inside the success callback, so the grant prompt can
                    // finish before any recorder exists.
                    requestPermission(200, Permissions.audioPermissions, "录音需要使用录音权限，请授予录音权限", new SimplePermissionHandler() {
                        @Override
                        protected void onRequestDenied(List<String> permissions, int requestId) {
                            ToastUtil.showToast("没有录音权限");
                        }

                        @Override
                        protected void onRequestSuccess(int requestId) {
                            super.onRequestSuccess(requestId);
                            recordPressed = true;
                            initRecorder();
                            startRecord();
                        }
                    });
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    // The recorder is created on the first granted press, so a release before that
                    // finds it null and nothing is stopped.
                    recordPressed = false;
                    if (audioRecorder != null) {
                        // Ending the touch outside the button's bounds passes true and throws the
                        // recording away.
                        stopRecord(isTouchOutside(v, event));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    recordPressed = true;
                    boolean cancel = isTouchOutside(v, event);
                    updateCancelState(cancel);
                }
                // Returning false leaves the event to the button's normal touch handling.
                return false;
            }
        });

        contentEdit.setFilters(new InputFilter[]{new MaxLengthInputFilter(400 + 1, "输入的字符已经达到400上限！")});
        contentEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current length against the limit, e.g. 12 characters give " 12/400".
                countView.setText( " " + contentEdit.getText().toString().length() + "/400");
            }
        });

        // A new summary restores the draft saved under key 1018; an edit shows the saved content,
        // images and first sound instead.
        if (inspectionSummary == null) {
            contentEdit.setText(InputCache.getInput(1018));
            contentEdit.setSelection(contentEdit.getText().length());
        } else {
            contentEdit.setText(inspectionSummary.Content);
            contentEdit.setSelection(contentEdit.getText().length());
            if (null != inspectionSummary.Imgs && inspectionSummary.Imgs.size() > 0) {
                selectPicFragment.addPictures(inspectionSummary.Imgs);
            }
            if (null != inspectionSummary.Sounds && inspectionSummary.Sounds.size() > 0) {
                // The sound's Size is read as milliseconds: 4500 passes the 1000 check and shows
                // 4" by integer division, while 1000 or less hides the audio bar.
                long duration = inspectionSummary.Sounds.get(0).Size;
                if (duration > 1000) {
                    recordedSound = new Sound(duration, inspectionSummary.Sounds.get(0).Url);
                    audioLayout.setVisibility(View.VISIBLE);
                    audioDurationView.setText(duration / 1000 + "\"");
                }
            }
        }
    }

    /** 提交总结 */
    private void submitSummary(String content) {
        // The three-way check only gives a clearer message when everything is empty; the next
        // check still requires text, so images or audio alone are refused.
        if (TextUtils.isEmpty(content) && (selectPicFragment.getSelectedImages() == null || selectPicFragment.getSelectedImages().isEmpty()) && recordedSound == null) {
            ToastUtil.showToast("请输入内容、图片、录音");
            return;
        }

        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("请输入内容");
            return;
        }
        Map<String, String> taskData = new HashMap<>();
        if (recordedSound != null) {
            taskData.put("Sounds", JsonUtils.toJson(recordedSound));
        }
        ArrayList<SelectImage> selectedImages = selectPicFragment.getLocalImages();
        // Images already on the server go under "hasList" and new local ones under "Img", so the
        // task can tell them apart.
        taskData.put("hasList", JsonUtils.toJson(selectPicFragment.getServerImages()));
        taskData.put("Img", JsonUtils.toJson(selectedImages));
        taskData.put("qsc", "1");
        taskData.put("InspectionId", inspectionId);
        taskData.put("targetTenantId", storeId);
        // Id is sent only when editing, marking the upload as a change to an existing summary.
        if (inspectionSummary != null) {
            taskData.put("Id", inspectionSummary.Id);
        }
        taskData.put("Content", content);

        // 本地对象
        InspectionSummary localSummary = new InspectionSummary();
        if (inspectionSummary != null) {
            localSummary.Id = inspectionSummary.Id;
        }
        localSummary.Content = content;
        localSummary.Name = App.getInstance().getLoginInfo().UserName;
        localSummary.CreateTime = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd HH:mm:ss");
        localSummary.UserHead = App.getInstance().getLoginInfo().HeadIco;
        localSummary.UserId = App.getInstance().getLoginInfo().Id;
        if (recordedSound != null) {
            localSummary.Sounds = new ArrayList<>();
            localSummary.Sounds.add(recordedSound);
        }
        if (selectPicFragment.getSelectedImages().size() > 0) {
            localSummary.Imgs = new ArrayList<>();
            for (int i = 0; i < selectPicFragment.getSelectedImages().size(); i++) {
                SelectImage selectImage = selectPicFragment.getSelectedImages().get(i);
                Picture picture = new Picture();
                String localPath = selectImage.path;
                if (!localPath.contains("//")) {
                    localPath = "file://" + localPath;
                }
                picture.PicUrl = localPath;
                picture.minPicUrl = picture.PicUrl;
                localSummary.Imgs.add(picture);
            }
        }
        taskData.put("localObject", JsonUtils.toJson(localSummary));
        BackgroundTaskManager.addTask(new InspectionSummaryTask("AddInspectionSummaryActivity", taskData));
        // Emptying the field means onPause stores an empty draft for a new summary, so a submitted
        // text is not offered again.
        contentEdit.setText("");
        Intent intent = new Intent();
        intent.putExtra("result", localSummary);
        intent.putExtra("postion", position);
        setResult(Activity.RESULT_OK, intent);
        destroyCurrentActivity();
    }

    /**
     * Shared by tap and long-press playback: progress shows elapsed whole seconds and completion
     * restores the recording's total length.
     */
    private AudioPlayer.PlayListener playCallback = new AudioPlayer.PlayListener() {
        @Override
        public void onStop(String path) {
        }

        @Override
        public void onStart(String path) {
        }

        @Override
        public void onProgress(String path, long progress, long totalDuration) {
            onStop(path);
            audioDurationView.setText(progress / 1000 + "\"");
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
            // Resets the label to the full duration, e.g. Size 6200 shows 6".
            audioDurationView.setText(recordedSound.Size / 1000 + "\"");
        }
    };

    private void setRecordLayoutVisible(boolean visible) {
        recordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void initRecorder() {
        if (audioRecorder == null) {
            // Created once and reused for every press; AAC format with 120 as the maximum, which
            // leads to onRecordReachedMaxTime.
            audioRecorder = new AudioRecorder(mContext, RecordType.AAC, 120, this);
        }
    }

    private void stopRecord(boolean isCancel) {
        isRecording = false;
        // Clears the keep-screen-on flag set in startRecord.
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Passing true discards the recording; false lets the recorder finish and report through
        // onRecordSuccess.
        audioRecorder.completeRecord(isCancel);
        recordHintView.setText("请按住录音");
        setRecordLayoutVisible(false);
        hideTimer();
    }
    /**
     * Outside means left of, right of, or more than 40 pixels above the button; e.g. a button at x
     * 100 with width 200 treats rawX 350 as outside, and dragging downward never counts.
     */
    private static boolean isTouchOutside(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth() || event
                .getRawY() < location[1] - 40;
    }

    /**
     * Keeps the screen awake while recording and starts each recording in the non-cancel state.
     */
    private void startRecord() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.startRecord();
        cancelling = false;
    }

    /**
     * Ignores moves before the recorder reports a start and redraws the tip only when the cancel
     * state changes.
     */
    private void updateCancelState(boolean cancel) {
        if (!isRecording) {
            return;
        } else if (cancelling == cancel) {
            return;
        }
        cancelling = cancel;
        updateCancelTip(cancel);
    }
    private void showTimer() {
        audioTimerLayout.setVisibility(View.VISIBLE);
        // Setting the base to now makes the chronometer count from zero.
        timerView.setBase(SystemClock.elapsedRealtime());
        timerView.start();
    }

    private void updateCancelTip(boolean isCancel) {
        if (isCancel) {
            timerTipView.setText(R.string.recording_cancel_tip);
            timerTipLayout.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
        } else {
            timerTipView.setText(R.string.recording_cancel);
            timerTipLayout.setBackgroundResource(0);
        }
    }
    private void hideTimer() {
        audioTimerLayout.setVisibility(View.GONE);
        timerView.stop();
        // Resets the base so a hidden timer does not keep an old elapsed value.
        timerView.setBase(SystemClock.elapsedRealtime());
    }

    private void hideKeyboard() {
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        contentEdit.clearFocus();
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    @Override
    public void onBackPressed() {
        // The keep-draft prompt appears only for a new summary with text. Both answers write to
        // the same cache key 1018 that a new summary loads on open.
        if (inspectionSummary == null && !TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            DialogBuilderFactory.createBuilder(this).setMessage("是否需要保留当前内容？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            InputCache.putInput(1018, contentEdit.getText().toString().trim());
                            dialog.dismiss();
                            destroyActivity(true);
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the field as well as the cache stops onPause from writing the text
                    // back under key 1018 while the screen closes.
                    InputCache.putInput(1018, "");
                    contentEdit.setText("");
                    dialog.dismiss();
                    destroyActivity(true);
                }
            }).create().show();
        } else {
            // Editing, or a new summary with blank text, goes straight back without touching the
            // cache.
            super.onBackPressed();
        }
    }

    public void onClick(View v) {
        // The photo and camera buttons hide the keyboard and close the recording panel first so
        // the pickers open over a clean screen.
        if (v.getId() == R.id.addImage) {
            hideKeyboard();
            setRecordLayoutVisible(false);
            selectPicFragment.openAlbum();
        } else if (v.getId() == R.id.addCamera) {
            hideKeyboard();
            setRecordLayoutVisible(false);
            selectPicFragment.openCameraDefault(true);
        } else if (v.getId() == R.id.addAudio) {
            hideKeyboard();
            setRecordLayoutVisible(true);
        } else if (v.getId() == R.id.iv_audio_cancel) {
            audioLayout.setVisibility(View.GONE);
            if (recordedSound != null) {
                if (AudioPlayer.isCurrent(recordedSound.Url)) {
                    AudioPlayer.stop();
                }
                File file = new File(recordedSound.Url);
                file.delete();
            }
            recordedSound = null;
        } else if (v.getId() == R.id.ll_audio) {
            if (recordedSound != null) {
                AudioPlayer.play(recordedSound.Url, playCallback);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_add_inspection_summary_layout);
        Intent intent = getIntent();
        sourceType = intent.getIntExtra("qsc", 0);
        // The summary arrives as a Serializable extra; absent means a new summary.
        inspectionSummary = (InspectionSummary) intent.getSerializableExtra("inspectionSummary");
        inspectionId = intent.getStringExtra("inspectionId");
        storeId = intent.getStringExtra("storeId");
        position = intent.getIntExtra("postion", -1);
        initViews();
    }

    @Override
    public boolean onLongClick(View v) {
        // Long press on the audio bar lets the user pick the output before playback; the click on
        // the same view plays directly.
        if (v == audioLayout) {
            AudioPlayer.showOutputChoiceAndPlay(mContext, recordedSound.Url, playCallback);
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only new summaries save a draft, so an edit never overwrites the cached new-summary
        // text.
        if (inspectionSummary == null) {
            InputCache.putInput(1018, contentEdit.getText().toString().trim());
        }
    }

    @Override
    public void onRecordCancel() {

    }

    @Override
    public void onRecordFail() {
        // The error toast appears only once recording has really started.
        if (isRecording) {
            ToastUtil.showToast(R.string.recording_error);
        }
    }

    @Override
    public void onRecordReachedMaxTime(final int maxTime) {
        // The timer is hidden at once; OK asks the recorder to end and keep the file at maxTime,
        // while Cancel has no listener and only closes the non-cancelable dialog.
        hideTimer();
        DialogBuilderFactory.createBuilder(mContext).setMessage("录音达到最大时间，是否保存").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (audioRecorder != null) {
                    audioRecorder.handleEndRecord(true, maxTime);
                }
            }
        }).setNegativeButton("取消", null).setCancelable(false).show();
    }

    @Override
    public void onRecordReady() {

    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        // Marked as recording even when the finger is gone, so a later stop and updateCancelState
        // behave as for a live recording.
        isRecording = true;
        // If the finger was lifted before the start arrived, the timer and tip are not shown.
        if (!recordPressed) {
            return;
        }
        updateCancelTip(false);
        showTimer();
    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
        // Recordings of 1000 ms or less are deleted with a retry prompt; e.g. 3700 ms is kept and
        // shown as 3".
        if (audioLength > 1000) {
            recordedSound = new Sound(audioLength,audioFile.getAbsolutePath());
            audioLayout.setVisibility(View.VISIBLE);
            audioDurationView.setText(audioLength / 1000 + "\"");
        } else {
            audioFile.delete();
            ToastUtil.showToast("录音时间太短，请重新再录");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
