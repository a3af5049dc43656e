/*
 * Collects a task record made of up to 500 characters of text, images held by a SelectPicFragment,
 * and one push-to-talk voice clip. On submit it queues a PublishRecordTask for
 * "Honor/HandleUserTasks", returns RESULT_OK and closes. Recording starts only after the audio
 * permission is granted while the finger is still on the record button. The NIM AudioRecorder
 * callbacks then drive the timer and cancel-tip views. Releasing the finger finishes or discards
 * the clip, and a successful clip over one second becomes the shared sound field. The draft text
 * is kept in InputCache under key 3000 between visits.
 */
package com.tormerex.cloud.module.medalTask.activity;

import android.annotation.SuppressLint;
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
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.cache.InputCache;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.module.medalTask.task.PublishRecordTask;
import com.tormerex.cloud.util.AudioPlayer;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务记录
 */
public class PublishRecordRejectPassActivity extends BaseActivity implements View.OnLongClickListener, IAudioRecordCallback {

    private LinearLayout ll_cameraAndAudio;//相机、麦克风栏布局
    /**
     * Optional hint from the intent; it replaces the edit text's hint only when non-empty.
     */
    private String hint;
    private Sound sound;//音频文件;
    private View audioLayout;//音频布局
    private TextView tv_audio;//音频时长展示
    private EditText et_content;//要提交的文字内容
    private TextView tv_textCountView;//文字个数统计textview;
    private SelectPicFragment selectPicFragment;//图片列表
    private View picLayout;//贴图布局

    // 录音
    private Button recordView; // 录音按钮
    private TextView recordHintView;
    private View recordStateLayout; // 录音时录音界面布局
    private Chronometer time; // 录音时计时器
    private TextView timerTip;
    private View recordLayout; // 录音布局
    private LinearLayout timerTipContainer;

    private AudioRecorder audioMessageHelper; // 录音帮助类
    /**
     * True while a finger is on the record button. The permission result arrives asynchronously,
     * so this flag decides whether recording may still start.
     */
    private boolean touched;

    /**
     * Values copied from the intent in onCreate and sent unchanged as request parameters in
     * createComment.
     */
    private String title;
    private String state;
    private String taskType;
    private String tasks;
    private String targetTenantId;
    private String targetUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.medaltask_publish_task_record);
        title = getIntent().getStringExtra("title");
        hint = getIntent().getStringExtra("hint");
        state = getIntent().getStringExtra("state");
        targetTenantId = getIntent().getStringExtra("targetTenantId");
        targetUserId = getIntent().getStringExtra("targetUserId");
        tasks = getIntent().getStringExtra("tasks");
        taskType = getIntent().getStringExtra("taskType");
        // The extras are read before initView because initView uses title and hint.
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        // Falls back to a fixed title when the intent carries none.
        getHeadBar().setTitleText(TextUtils.isEmpty(title) ? "驳回理由" : title);
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightText("确定");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = et_content.getText().toString().trim();
                createComment(content);
            }
        });
        ll_cameraAndAudio = (LinearLayout) findViewById(R.id.ll_cameraAndAudio);//语音音频栏布局
        recordStateLayout = findViewById(R.id.audioTimerLayout);
        time = (Chronometer) findViewById(R.id.timerView);
        timerTip = (TextView) findViewById(R.id.timerTipView);
        timerTipContainer = (LinearLayout) findViewById(R.id.timerTipLayout);
        audioLayout = findViewById(R.id.ll_audio);//音频布局
        tv_audio = (TextView) findViewById(R.id.tv_audio);//音频时长展示
        et_content = (EditText) findViewById(R.id.et_content);//内容布局
        if (!TextUtils.isEmpty(hint)) {
            et_content.setHint(hint);
        }
        tv_textCountView = (TextView) findViewById(R.id.tv_textCountView);//输入的文本条数
        picLayout = findViewById(R.id.ll_pic);//图片布局
        recordView = (Button) findViewById(R.id.recordView);//录音按钮
        recordHintView = (TextView) findViewById(R.id.recordHint);
        recordLayout = findViewById(R.id.recordLayout);

        // A long press on the recorded clip lets the user choose an audio output before playback.
        audioLayout.setOnLongClickListener(this);

        selectPicFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_pic);
        // Allows at most 9 images and hides the fragment's own add button, so images arrive
        // through the camera branch of onClick.
        selectPicFragment.setMaxCount(9);
        selectPicFragment.setShowAdd(false);
        selectPicFragment.setOnImageCountChangedListener(new SelectPicFragment.OnImageCountChangedListener() {
            @Override
            public void onImageCountChanged(SelectPicFragment fragment, int count, boolean deleted) {
                // Uses the real selection size rather than count: the image row is visible only
                // when at least one image is selected.
                picLayout.setVisibility(selectPicFragment.getSelectedImages().size() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        recordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touched = true;
                    // Request code 200. If the finger is lifted before the user grants the
                    // permission, onRequestSuccess sees touched false and starts nothing.
                    requestPermission(200, Permissions.audioPermissions, "录音需要使用录音权限，请授予录音权限", new SimplePermissionHandler() {
                        @Override
                        protected void onRequestSuccess(int requestCode) {
                            super.onRequestSuccess(requestCode);

                            if (!touched) {
                                return;
                            }
                            // The recorder is created lazily here, so audioMessageHelper stays
                            // null until the first granted press.
                            initAudioRecord();
                            onStartAudioRecord();
                        }

                        @Override
                        protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
                            ToastUtil.show("没有录音权限");
                        }
                    });
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    touched = false;
                    // The null check covers presses where permission was never granted, so no
                    // recorder exists to complete.
                    if (audioMessageHelper != null) {
                        // Where the finger is released decides the outcome: outside the button, or
                        // too far above it, discards the clip.
                        onEndAudioRecord(isCancelled(view, event));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    touched = true;
                    // This updates only the cancel tip. cancelAudioRecord ignores moves until
                    // onRecordStart has set started.
                    cancelAudioRecord(isCancelled(view, event));
                }
                // Returning false does not consume the event, so the button's normal touch
                // handling still runs.
                return false;
            }
        });

        et_content.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The toast appears once the length reaches 500. The filter below is built with a
                // limit of 500 + 1.
                if (s.length() >= 500) {
                    ToastUtil.show("输入文字上限是500！");
                }
                // Shows the live count, e.g. 120 typed characters give "120/500".
                tv_textCountView.setText(s.toString().length()+"/500");
            }
        });
        et_content.setFilters(new InputFilter[]{new MaxLengthInputFilter(500 + 1, "输入的字符已经达到500上限！")});
        // 如果之前存有数据，则加载数据
        et_content.setText(InputCache.getInput(3000));
        // Puts the cursor after the restored text.
        et_content.setSelection(et_content.getText().length());
    }

    // 提交评论
    private void createComment(String content) {
        // 1.判断是否可以提交
        if (TextUtils.isEmpty(content) && (selectPicFragment.getSelectedImages() == null || selectPicFragment.getSelectedImages().isEmpty()) && sound == null) {
            ToastUtil.show("请输入内容、图片、录音");
            return;
        }

        // 2.准备参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("tasks", tasks);
        params.put("state", state);
        params.put("taskType", taskType);
        // Content may be an empty string when only images or a voice clip are sent.
        params.put("content", content);
        params.put("targetTenantId", targetTenantId);
        params.put("targetUserId", targetUserId);
        if (sound != null) {
            // The voice parameter is added only when a clip exists. The image parameter is always
            // sent, as JSON of the selected list.
            params.put("voice", JsonUtils.toJson(sound));
        }
        params.put("image", JsonUtils.toJson(selectPicFragment.getSelectedImages()));

        // 3.提交评论
        BackgroundTaskManager.addTask(new PublishRecordTask("Honor/HandleUserTasks", params));
        // Clears the field so a later onPause caches an empty draft rather than the text just
        // submitted.
        et_content.setText("");
        setResult(RESULT_OK, new Intent());
        destroyCurrentActivity();
    }

    // 初始化录音对象
    private void initAudioRecord() {
        if (audioMessageHelper == null) {
            // Built once with AAC format and this activity as the callback, then reused for every
            // later recording.
            audioMessageHelper = new AudioRecorder(mContext, RecordType.AAC, 120, this);
        }
    }

    private void showRecordLayout(boolean show) {
        recordLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // 录音相关
    private void onStartAudioRecord() {
        // Keeps the screen on while recording. onEndAudioRecord clears the flag again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioMessageHelper.startRecord();
        // Resets the cancel state, so the first move outside the button changes the tip.
        cancelled = false;
    }

    private void onEndAudioRecord(boolean cancel) {
        // Clearing started makes later move events no-ops and stops onRecordFail from showing its
        // toast after the end.
        started = false;
        // A zero value with the KEEP_SCREEN_ON mask removes only that flag.
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioMessageHelper.completeRecord(cancel);
        recordHintView.setText("请按住录音");
        // The record panel is hidden after every recording, so the user must tap addAudio again to
        // record another clip.
        recordLayout.setVisibility(View.GONE);
        stopAudioRecordAnim();
    }

    private void playAudioRecordAnim() {
        recordStateLayout.setVisibility(View.VISIBLE);
        // Setting the base to now makes the chronometer count up from zero.
        time.setBase(SystemClock.elapsedRealtime());
        time.start();
    }

    private void stopAudioRecordAnim() {
        recordStateLayout.setVisibility(View.GONE);
        time.stop();
        // Resetting the base after stopping leaves the display at zero for the next recording.
        time.setBase(SystemClock.elapsedRealtime());
    }

    private boolean cancelled;
    private boolean started;

    /**
     * A point counts as cancelled if it is left or right of the button, or more than 40 px above
     * its top; being below the button never cancels. Example: with the button top at screen y 800,
     * a raw y of 750 is below 760, so the clip is cancelled.
     */
    private static boolean isCancelled(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth() || event.getRawY() < location[1] - 40;
    }

    private void cancelAudioRecord(boolean cancel) {
        if (!started) {
            return;
        }

        // Only a change in state updates the tip, so a stream of move events on the same side does
        // no redundant view work.
        if (cancelled == cancel) {
            return;
        }

        // Remembers the current cancel state, so onEndAudioRecord is not needed to track it
        // between moves.
        cancelled = cancel;
        updateTimerTip(cancel);
    }

    private void updateTimerTip(boolean cancel) {
        if (cancel) {
            timerTip.setText(R.string.recording_cancel_tip);
            timerTipContainer.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
        } else {
            timerTip.setText(R.string.recording_cancel);
            // Resource id 0 removes the red background shown in the cancel state.
            timerTipContainer.setBackgroundResource(0);
        }
    }

    @Override
    public void onRecordReady() {

    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        // started is set even when the finger is already up, but the timer UI is then not shown.
        started = true;
        if (!touched)
            return;
        updateTimerTip(false);
        playAudioRecordAnim();
    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
        // Clips of 1000 ms or less are deleted. For example, 2500 ms is kept and shown as 2"
        // through integer division, while 800 ms is discarded with a toast.
        if (audioLength > 1000) {
            // Replaces any earlier clip held in sound, and the audio row becomes visible.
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
        // The failure toast appears only while a recording is in progress.
        if (started) {
            ToastUtil.showResource(R.string.recording_error);
        }
    }

    @Override
    public void onRecordCancel() {

    }

    @Override
    public void onRecordReachedMaxTime(final int maxTime) {
        // Stops the timer at once. The non-cancelable dialog then either saves the clip through
        // handleEndRecord(true, maxTime) or, on the negative button, only dismisses.
        stopAudioRecordAnim();
        DialogBuilderFactory.createBuilder(mContext).setMessage("录音达到最大时间，是否保存").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (audioMessageHelper != null) {
                    audioMessageHelper.handleEndRecord(true, maxTime);
                }
            }
        }).setNegativeButton("取消", null).setCancelable(false).show();
    }

    /**
     * Handles clicks by view id: the camera and audio buttons hide the keyboard and toggle the
     * record panel; the cancel icon discards the clip; tapping the clip plays it.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.addCamera) {
            hideInputMethod();
            showRecordLayout(false);
            selectPicFragment.openCameraDefault(false);
        } else if (v.getId() == R.id.addAudio) {
            hideInputMethod();
            showRecordLayout(true);
        } else if (v.getId() == R.id.iv_audio_cancel) {
            audioLayout.setVisibility(View.GONE);
            if (sound != null) {
                // Playback is stopped only when the player is on this clip's file, before that
                // file is deleted.
                if (AudioPlayer.isCurrent(sound.Url))
                    AudioPlayer.stop();
                new File(sound.Url).delete();
            }
            // With sound cleared, createComment no longer sends a voice parameter.
            this.sound = null;
        } else if (v.getId() == R.id.ll_audio) {
            if (sound != null) {
                AudioPlayer.play(sound.Url, progressListener);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == audioLayout) {
            AudioPlayer.showOutputChoiceAndPlay(mContext, sound.Url, progressListener);
            return true;
        }
        return false;
    }

    /**
     * Shared by tap and long-press playback. It rewrites tv_audio with the elapsed seconds and
     * restores the clip length when playback finishes.
     */
    private AudioPlayer.PlayListener progressListener = new AudioPlayer.PlayListener() {

        @Override
        public void onStop(String filePath) {
        }

        @Override
        public void onStart(String filePath) {
        }

        @Override
        public void onProgress(String filePath, long position, long duration) {
            // Whole seconds played, e.g. a position of 3400 ms shows 3".
            tv_audio.setText(position / 1000 + "\"");
        }

        @Override
        public void onPrepare(String filePath) {

        }

        @Override
        public void onError(String filePath) {
            ToastUtil.show("播放失败");
        }

        @Override
        public void onComplete(String filePath) {
            // Resets the label to the clip's full length in seconds once playback ends.
            tv_audio.setText(sound.Size / 1000 + "\"");
        }
    };

    /**
     * Hides the soft keyboard and drops focus before the camera opens or the record panel shows.
     */
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
        et_content.clearFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the trimmed draft under key 3000 each time the screen pauses, for initView to
        // restore.
        InputCache.putInput(3000, et_content.getText().toString().trim());
    }
}
