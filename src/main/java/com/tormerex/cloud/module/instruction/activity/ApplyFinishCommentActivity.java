/*
 * Collects a completion report for an instruction from typed text, up to nine pictures and an
 * optional hold-to-record voice clip. When the "isShowOperateLayout" extra is "hide", the picture
 * and audio controls are hidden and confirming only hands the text and the "key" extra back to the
 * caller. Otherwise confirming queues an ApplyFinishCommentTask and returns an
 * ApplyFinishParamBean as the result. Recording runs across touch events and recorder callbacks:
 * press asks for permission, a grant starts the recorder, onRecordStart shows the timer, and
 * release completes or cancels the clip. The flags pressed, recording and cancelling carry that
 * state between these asynchronous steps.
 */
package com.tormerex.cloud.module.instruction.activity;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.module.instruction.bean.ApplyFinishParamBean;
import com.tormerex.cloud.module.instruction.submit.ApplyFinishCommentTask;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.JsonUtils;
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
 * 指令完成情况填写报告
 */

public class ApplyFinishCommentActivity extends BaseActivity implements View.OnLongClickListener, IAudioRecordCallback {
    private String instructionId;
    private EditText contentInput;
    private SelectPicFragment selectPicFragment;
    private View picLayout;
    private View audioLayout;
    private Button recordButton;
    private TextView recordHintText;
    private View recordLayout;
    private Chronometer recordTimer;
    private TextView timerTipText;
    private View audioTimerLayout;
    private LinearLayout timerTipLayout;
    /**
     * pressed is true while the record button is held, so a late permission grant can tell the
     * finger has already lifted; recording runs from onRecordStart until finishRecord; cancelling
     * tracks which cancel tip is on screen.
     */
    private boolean pressed;
    private boolean recording;
    private boolean cancelling;

    /**
     * Set only by onRecordSuccess for clips longer than 1000 ms, and cleared by the audio delete
     * button.
     */
    private Sound recordedSound;
    private AudioRecorder audioRecorder;
    private TextView audioDurationText;
    /**
     * Read from the "isShowOperateLayout" extra; the value "hide" selects the text-only mode in
     * initViews and in the confirm handler.
     */
    private String showOperateLayout;
    private LinearLayout cameraAndAudioLayout;

    /**
     * Shows playback time in whole seconds by integer division, so a progress of 2500 ms displays
     * 2".
     */
    private AudioPlayer.PlayListener playListener = new AudioPlayer.PlayListener() {
        @Override
        public void onPrepare(String local) {
        }

        @Override
        public void onError(String local) {
            ToastUtil.show("播放失败");
        }

        @Override
        public void onComplete(String local) {
            // On completion the label goes back to recordedSound.Size divided by 1000.
            audioDurationText.setText(recordedSound.Size / 1000 + "\"");
        }

        @Override
        public void onProgress(String local, long progress, long duration) {
            audioDurationText.setText(progress / 1000 + "\"");
        }

        @Override
        public void onStart(String local) {
        }

        @Override
        public void onStop(String local) {
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        String title = getIntent().getStringExtra("title");
        getHeadBar().setTitleText(TextUtils.isEmpty(title) ? "填写完成报告" : title);
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightText("确定");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is required in both modes, even when pictures or a voice clip are attached.
                String content = contentInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show("请输入内容");
                    return;
                }
                // Text-only mode makes no network call; it returns the trimmed content and passes
                // the caller's "key" extra straight back.
                if (TextUtils.equals(showOperateLayout, "hide")) {
                    Intent intent = new Intent();
                    intent.putExtra("content", content);
                    intent.putExtra("key", getIntent().getStringExtra("key"));
                    setResult(RESULT_OK, intent);
                    destroyCurrentActivity();
                } else {
                    submitReport(contentInput.getText().toString().trim());
                }
            }
        });

        cameraAndAudioLayout = (LinearLayout) findViewById(R.id.ll_cameraAndAudio);
        if (TextUtils.equals(showOperateLayout, "hide")) {
            cameraAndAudioLayout.setVisibility(View.GONE);

        }
        audioTimerLayout = findViewById(R.id.audioTimerLayout);
        recordTimer = (Chronometer) findViewById(R.id.timerView);
        timerTipText = (TextView) findViewById(R.id.timerTipView);
        timerTipLayout = (LinearLayout) findViewById(R.id.timerTipLayout);
        audioLayout = findViewById(R.id.ll_audio);
        audioDurationText = (TextView) findViewById(R.id.tv_audio);
        contentInput = (EditText) findViewById(R.id.et_content);
        String desc = getIntent().getStringExtra("desc");
        contentInput.setHint(TextUtils.isEmpty(desc) ? "请输入完成报告....." : desc);
        picLayout = findViewById(R.id.ll_pic);
        recordButton = (Button) findViewById(R.id.recordView);
        recordHintText = (TextView) findViewById(R.id.recordHint);
        recordLayout = findViewById(R.id.recordLayout);

        audioLayout.setOnLongClickListener(this);
        selectPicFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_pic);
        // Caps selection at nine images.
        selectPicFragment.setMaxCount(9);
        selectPicFragment.setShowAdd(true);
        selectPicFragment.setOnImageCountChangedListener(new SelectPicFragment.OnImageCountChangedListener() {
            @Override
            public void onImageCountChanged(SelectPicFragment sp, int index, boolean first) {
                // The picture area is shown only while at least one image is selected.
                picLayout.setVisibility(selectPicFragment.getSelectedImages().size() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The permission result arrives asynchronously. Recording starts only once
                    // access is granted, and only if the button is still held.
                    pressed = true;
                    requestPermission(200, Permissions.audioPermissions, "录音需要使用录音权限，请授予录音权限", new SimplePermissionHandler() {
                        @Override
                        protected void onRequestDenied(List<String> deniedPermissions, int tag) {
                            ToastUtil.show("没有录音权限");
                        }

                        @Override
                        protected void onRequestSuccess(int tag) {
                            super.onRequestSuccess(tag);
                            if (!pressed) {
                                return;
                            }
                            initRecorder();
                            startRecording();
                        }
                    });
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    // Clearing pressed on release or cancel stops a permission grant that arrives
                    // later from starting a recording. audioRecorder is null until the first
                    // grant, so a release before then has nothing to finish.
                    pressed = false;
                    if (audioRecorder != null) {
                        // Releasing outside the button discards the clip, and releasing on it
                        // keeps the clip.
                        finishRecord(isOutsideView(v, event)); // 根据离开的位置来检查是否为取消状态
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    pressed = true;
                    updateCancelState(isOutsideView(v, event)); // 根据离开的位置来刷新是否为取消状态
                }
                // Returning false leaves the event to the button's own touch handling.
                return false;
            }
        });

        contentInput.setFilters(new InputFilter[]{new MaxLengthInputFilter(401, "输入的字符已经达到400上限！")});
        // 光标移到最后
        contentInput.setSelection(contentInput.getText().length());
    }

    /**
     * 提交
     */
    private void submitReport(String report) {
        // Gives up only when text, pictures and voice are all missing.
        if (TextUtils.isEmpty(report) && (selectPicFragment.getSelectedImages() == null || selectPicFragment.getSelectedImages().isEmpty()) && recordedSound == null) {
            ToastUtil.show("请输入内容、图片、录音");
            return;
        }
        // The request always carries "key" (the instructionId), "report" and "pics", which is the
        // selected image list as JSON and may be empty. "voice" is added only when a clip exists.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("key", instructionId);
        paramMap.put("report", report);
        if (recordedSound != null) {
            String voice = JsonUtils.toJson(recordedSound);
            paramMap.put("voice", voice);
        }
        String pics = JsonUtils.toJson(selectPicFragment.getSelectedImages());
        paramMap.put("pics", pics);
        // The upload is only queued here. The activity finishes right away and does not wait for
        // the task's outcome.
        BackgroundTaskManager.addTask(new ApplyFinishCommentTask("mInstruction/ApplyComplete", paramMap));
        // 返回
        ApplyFinishParamBean bean = new ApplyFinishParamBean();
        bean.key = instructionId;
        bean.report = report;
        // Each selected image's local path is used for both PicUrl and minPicUrl. bean.pics stays
        // unset when nothing is selected.
        if (selectPicFragment.getSelectedImages().size() > 0) {
            bean.pics = new ArrayList<>();
            for (int i = 0; i < selectPicFragment.getSelectedImages().size(); i++) {
                Picture picture = new Picture();
                picture.PicUrl = selectPicFragment.getSelectedImages().get(i).path;
                picture.minPicUrl = picture.PicUrl;
                bean.pics.add(picture);
            }
        }
        if (recordedSound != null) bean.voice = recordedSound;
        Intent intent = new Intent();
        intent.putExtra("result", bean);
        setResult(RESULT_OK, intent);
        destroyCurrentActivity();
    }

    private void setRecordLayoutVisible(boolean visible) {
        recordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void initRecorder() {
        if (audioRecorder == null) {
            // Built on the first permission grant and reused for later presses. It records AAC
            // with a limit of 60 * 2, and this activity receives the callbacks.
            audioRecorder = new AudioRecorder(mContext, RecordType.AAC, 60 * 2, this);
        }
    }

    // 录音结束
    private void finishRecord(boolean cancel) {
        // Setting recording to false before completeRecord keeps onRecordFail from showing its
        // error toast for a recording that was deliberately ended.
        recording = false;
        // setFlags(0, mask) clears the keep-screen-on flag that startRecording set.
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.completeRecord(cancel);

        recordHintText.setText("请按住录音");
        recordLayout.setVisibility(View.GONE);
        stopTimer();
    }

    /**
     * Works in screen coordinates. A touch counts as outside when it is left or right of the
     * button, or more than 40 px above its top; anything below the button counts as inside. For a
     * button at (100, 500) that is 200 wide, rawX 350 is outside, rawY 470 is inside and rawY 450
     * is outside.
     */
    private static boolean isOutsideView(View v, MotionEvent event) {
        int location[] = {0, 0};
        v.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        return (event.getRawX() < x) || (event.getRawX() > (x + v.getWidth())) || (event.getRawY() < (y - 40));
    }

    private void startRecording() {
        // Keeps the screen awake while the recorder runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.startRecord();
        // Each new recording starts in the non-cancel state.
        cancelling = false;
    }

    private void updateCancelState(boolean isCancel) {
        // Moves before onRecordStart are ignored. After that, the tip is redrawn only when the
        // finger crosses the boundary, not on every move.
        if (!recording) {
            return;
        }
        if (cancelling == isCancel) {
            return;
        }
        cancelling = isCancel;
        updateCancelTip(isCancel);
    }

    private void startTimer() {
        audioTimerLayout.setVisibility(View.VISIBLE);
        // Setting the base to now makes the chronometer count from zero.
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.start();
    }

    private void updateCancelTip(boolean cancel) {
        if (cancel) {
            timerTipText.setText(R.string.recording_cancel_tip);
            timerTipLayout.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
        } else {
            timerTipText.setText(R.string.recording_cancel);
            // Resource id 0 removes the red cancel background.
            timerTipLayout.setBackgroundResource(0);
        }
    }

    private void stopTimer() {
        audioTimerLayout.setVisibility(View.GONE);
        recordTimer.stop();
        // Resets the base so the next start does not show stale time.
        recordTimer.setBase(SystemClock.elapsedRealtime());
    }

    //================================== Click & Touch ================================
    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
        contentInput.clearFocus();
    }

    /**
     * Dispatches the camera, audio, delete-clip and play-clip controls by view id. The camera and
     * audio buttons first dismiss the keyboard so the picker or record panel is not covered.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.addCamera) {
            hideKeyboard();
            setRecordLayoutVisible(false);
            selectPicFragment.showPickDialog();
        } else if (v.getId() == R.id.addAudio) {
            hideKeyboard();
            setRecordLayoutVisible(true);
        } else if (v.getId() == R.id.iv_audio_cancel) {
            audioLayout.setVisibility(View.GONE);
            if (recordedSound != null) {
                // Playback is stopped before the clip's file is deleted if that clip is the one
                // currently playing.
                if (AudioPlayer.isCurrent(recordedSound.Url)) {
                    AudioPlayer.stop();
                }
                new File(recordedSound.Url).delete();
            }
            recordedSound = null;
        } else if (v.getId() == R.id.ll_audio) {
            if (recordedSound != null) {
                AudioPlayer.play(recordedSound.Url, playListener);
            }
        }
    }

    //================================== Override ================================
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.instruction_apply_finlish_comment_activity);
        // Both extras must be read before initViews, because initViews branches on
        // showOperateLayout.
        instructionId = getIntent().getStringExtra("instructionId");
        showOperateLayout = getIntent().getStringExtra("isShowOperateLayout");
        initViews();
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == audioLayout) {
            // Long-pressing the clip plays it after an output choice. A short tap on ll_audio goes
            // through onClick and plays it directly.
            AudioPlayer.showOutputChoiceAndPlay(mContext, recordedSound.Url, playListener);
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioRecorder != null) {
            // Completes with cancel set to true, so a recording still running when the screen
            // closes is discarded.
            audioRecorder.completeRecord(true);
        }
    }

    @Override
    public void onRecordReady() {
    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        // recording becomes true even if the button was already released, but the timer and tip
        // are shown only while it is still held.
        recording = true;
        if (!pressed) {
            return;
        }
        updateCancelTip(false);
        startTimer();
    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
        // Clips of 1000 ms or less are deleted with a hint to record again. A 2400 ms clip is kept
        // and shown as 2".
        if (audioLength > 1000) {
            recordedSound = new Sound(audioLength, audioFile.getAbsolutePath());
            audioLayout.setVisibility(View.VISIBLE);
            audioDurationText.setText(audioLength / 1000 + "\"");
        } else {
            audioFile.delete();
            ToastUtil.show("录音时间太短，请重新再录");
        }
    }

    @Override
    public void onRecordFail() {
        // The error toast appears only for failures that happen while recording is active.
        if (recording) {
            ToastUtil.show(R.string.recording_error);
        }
    }

    @Override
    public void onRecordCancel() {
    }

    @Override
    public void onRecordReachedMaxTime(final int maxTime) {
        // The timer stops at the limit. handleEndRecord(true, maxTime) keeps the clip only if "确定"
        // is chosen; "取消" does nothing, and setCancelable(false) means the dialog can be left only
        // through one of its buttons.
        stopTimer();

        DialogBuilderFactory.createBuilder(mContext).setMessage("录音达到最大时间，是否保存")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (audioRecorder != null) {
                            audioRecorder.handleEndRecord(true, maxTime);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false).show();
    }
}
