/*
 * Lets a user write or edit an inspection summary made of text, pictures and one voice recording,
 * then queues it for upload and returns a locally built copy to the caller. onCreate reads the
 * summary being edited and the ids from the launching intent. initViews then fills the form either
 * from the draft cache, for a new summary, or from the passed summary. Touch events on the record
 * button drive an AudioRecorder whose callbacks, implemented here, set recordedSound and update
 * the timer UI. submitSummary builds a request map and a local InspectionSummary, enqueues an
 * InspectionSummaryTask and finishes with RESULT_OK; for a new summary the trimmed text is also
 * saved as a draft on pause and on back.
 */
package com.tormerex.cloud.inspection.activity;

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

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.cache.DraftCache;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.InspectionSummary;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.inspection.task.InspectionSummaryTask;
import com.tormerex.cloud.request.manager.RequestManager;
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

/**
 * 添加总结
 */
public class AddInspectionSummaryActivity extends BaseActivity implements View.OnLongClickListener, IAudioRecordCallback {
    private EditText contentInput;//内容
    private View picLayout, audioLayout;// 图片、录音布局
    /**
     * Read from the "qsc" extra in onCreate; submitSummary sends a fixed "qsc" value of "1"
     * whatever this holds.
     */
    public int sourceType;
    private SelectPicFragment picFragment;
    private View timerLayout;
    /**
     * Null means a new summary; non-null switches the screen to edit mode, where the draft cache
     * is neither loaded nor saved and the summary's Id is sent with the request.
     */
    private InspectionSummary editingSummary;
    private TextView recordHint, audioTimeText, timerTipText;
    private String inspectionId;
    private String storeId;
    /**
     * Row index taken from the "postion" extra (spelled that way), defaulting to -1, and echoed
     * back unchanged in the result intent.
     */
    private int position;
    private Button recordButton; // 录音按钮
    //录音计时器
    private Chronometer recordTimer;
    // 录音布局
    private View recordLayout;
    /**
     * Whether the finger is currently in the cancel zone; it is kept so updateCancelState only
     * redraws the tip when the state flips, and startRecord resets it to false.
     */
    private boolean isCancelling = false; // 是否取消发送
    /**
     * Set true in onRecordStart and false in stopRecord; it gates updateCancelState and the
     * failure toast in onRecordFail.
     */
    private boolean isRecording = false;
    private LinearLayout timerTipLayout;
    /**
     * True while the finger is down or moving on the record button, so the pressed look and timer
     * appear only if the finger is still there when the recorder reports its start.
     */
    private boolean isTouching;
    /**
     * The single recording kept for this summary, set by onRecordSuccess or restored from the
     * edited summary; null means no audio. Size holds milliseconds, shown as whole seconds.
     */
    private Sound recordedSound;
    // 录音器
    private AudioRecorder audioRecorder;

    /**
     * Updates the audio bar label during playback, using integer division, so 2500 ms of progress
     * shows 2".
     */
    private AudioPlayer.AudioPlayListener playbackListener = new AudioPlayer.AudioPlayListener() {
        @Override
        public void onPlayComplete(String path) {
            // Resets the label to the full length once playback ends; a Size of 12345 ms shows
            // 12".
            audioTimeText.setText(recordedSound.Size / 1000 + "\"");
        }

        @Override
        public void onPlaying(String path) {

        }

        @Override
        public void onPlayError(String path) {
            ToastUtil.show("\u64ad\u653e\u5931\u8d25");
        }

        @Override
        public void onPlayPause(String path) {

        }

        @Override
        public void onPlayProgress(String path, long currentMilliseconds, long totalMilliseconds) {
            onPlaying(path);
            audioTimeText.setText(currentMilliseconds / 1000 + "\"");
        }

        @Override
        public void onPlayStart(String path) {

        }
    };

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_inspection_summary_layout);
        Intent intent = getIntent();
        sourceType = intent.getIntExtra("qsc", 0);
        editingSummary = (InspectionSummary) intent.getSerializableExtra("inspectionSummary");
        inspectionId = intent.getStringExtra("inspectionId");
        storeId = intent.getStringExtra("storeId");
        // The "postion" key must match the one the caller reads, because the same key is used
        // again in submitSummary's result.
        position = intent.getIntExtra("postion", -1);

        // Runs after the extras are read because it branches on editingSummary to decide between
        // the draft and the edited content.
        initViews();
    }

    @Override
    public void onBackPressed() {
        // The keep-or-discard dialog appears only for a new summary with non-blank text.
        // Otherwise the default back handling runs.
        if (editingSummary == null && !TextUtils.isEmpty(contentInput.getText().toString().trim())) {
            DialogUtil.getBuilder(this).setMessage("\u662f\u5426\u9700\u8981\u4fdd\u7559\u5f53\u524d\u5185\u5bb9\uff1f")
                    .setPositiveButton("\u662f", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores the trimmed text under draft key 1018, the same key initViews
                            // reads back for a new summary.
                            DraftCache.saveDraft(1018, contentInput.getText().toString().trim());
                            dialog.dismiss();
                            destroyActivity(true);
                        }
                    }).setNegativeButton("\u5426", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clears both the stored draft and the field; clearing the field matters
                    // because onPause runs as the activity leaves and would otherwise save the old
                    // text again.
                    DraftCache.saveDraft(1018, "");
                    contentInput.setText("");
                    dialog.dismiss();
                    destroyActivity(true);
                }
            }).create().show();
        } else {
            super.onBackPressed();
        }

    }

    private void initViews() {
        getHeadBar().applyTheme(CustomTheme.PURPLE);
        getHeadBar().setTitleText("\u603b\u7ed3");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightText("\u786e\u5b9a");
        getHeadBar().setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text is trimmed, so whitespace-only input counts as empty in submitSummary.
                String content = contentInput.getText().toString().trim();
                //提交总结
                submitSummary(content);
            }
        });
        getHeadBar().setLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        timerLayout = findViewById(R.id.audioTimerLayout);
        recordTimer = (Chronometer) findViewById(R.id.timerView);
        timerTipText = (TextView) findViewById(R.id.timerTipView);
        timerTipLayout = (LinearLayout) findViewById(R.id.timerTipLayout);
        audioTimeText = (TextView) findViewById(R.id.tv_audio);
        contentInput = (EditText) findViewById(R.id.et_content);
        picLayout = findViewById(R.id.ll_pic);
        audioLayout = findViewById(R.id.ll_audio);
        recordButton = (Button) findViewById(R.id.recordView);
        recordHint = (TextView) findViewById(R.id.recordHint);
        recordLayout = findViewById(R.id.recordLayout);

        // A long press on the audio bar plays the recording through onLongClick; onClick also
        // handles this view's id and plays it through AudioPlayer.play.
        audioLayout.setOnLongClickListener(this);

        picFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_pic);
        picFragment.setClearCache(false);
        picFragment.setOnPicSelectListener(new SelectPicFragment.OnPicSelectListener() {

            @Override
            public void onPicSelected(SelectPicFragment f, int position, boolean add) {
                // The picture area is shown only while at least one image is selected and hidden
                // again when the last one is removed.
                picLayout.setVisibility(picFragment.getSelectedImages().size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        recordButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press, permission is checked first; if it is not granted the touch is dropped
                // before the recorder is created. The recorder is made once and reused.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!requestRecordPermission())
                        return false;
                    AddInspectionSummaryActivity.this.isTouching = true;
                    AddInspectionSummaryActivity.this.initRecorder();
                    AddInspectionSummaryActivity.this.startRecord();

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    AddInspectionSummaryActivity.this.isTouching = false;
                    // The null check covers a release that arrives after a press rejected for
                    // missing permission, when initRecorder never ran. Releasing outside the
                    // button cancels the recording.
                    if (AddInspectionSummaryActivity.this.audioRecorder != null)
                        AddInspectionSummaryActivity.this.stopRecord(AddInspectionSummaryActivity.isTouchOutside(v, event));
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    AddInspectionSummaryActivity.this.isTouching = true;
                    // While moving, the cancel tip follows whether the finger has left the button
                    // region.
                    boolean cancel = AddInspectionSummaryActivity.isTouchOutside(v, event);
                    AddInspectionSummaryActivity.this.updateCancelState(cancel);
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });

        // 最多输入400字
        contentInput.setFilters(new InputFilter[]{new MaxLengthFilter(401, "\u8f93\u5165\u7684\u5b57\u7b26\u5df2\u7ecf\u8fbe\u5230400\u4e0a\u9650\uff01")});
        if (editingSummary == null) {
            // A new summary reopens with the saved draft, and the cursor is moved to the end of
            // the text.
            contentInput.setText(DraftCache.getDraft(1018));
            contentInput.setSelection(contentInput.getText().length());
        } else {
            contentInput.setText(editingSummary.Content);
            contentInput.setSelection(contentInput.getText().length());
            // In edit mode the existing pictures are handed to the picture fragment so they appear
            // as already selected.
            if (editingSummary.Imgs != null && editingSummary.Imgs.size() > 0) {
                picFragment.setPictures(editingSummary.Imgs);
            }
            if (editingSummary.Sounds != null && editingSummary.Sounds.size() > 0) {
                // Only the first sound is used, and it is restored only when it is longer than
                // 1000 ms, the same limit onRecordSuccess applies; a Size of 800 leaves the audio
                // bar hidden and recordedSound null.
                final long lengthTime = editingSummary.Sounds.get(0).Size;
                if (lengthTime > 1000) {
                    recordedSound = new Sound(lengthTime, editingSummary.Sounds.get(0).Url);
                    audioLayout.setVisibility(View.VISIBLE);
                    audioTimeText.setText(lengthTime / 1000 + "\"");
                }
            }
        }
    }

    /**
     * 提交
     */
    private void submitSummary(String content) {
        // Rejects a submission only when there is no text, no selected image and no recording.
        if (TextUtils.isEmpty(content) && (picFragment.getSelectedImages() == null || picFragment.getSelectedImages().isEmpty()) && recordedSound == null) {
            ToastUtil.show("\u8bf7\u8f93\u5165\u5185\u5bb9\u3001\u56fe\u7247\u3001\u5f55\u97f3");
            return;
        }
        // The request is built only when text is present; pictures or a recording without text
        // pass the first check but reach the final else branch and its toast.
        if (!TextUtils.isEmpty(content)) {
            Map<String, String> args = new HashMap<String, String>();
            // 总结的附件
            if (recordedSound != null) {
                args.put("Sounds", JsonUtil.toJson(recordedSound));
            }
            // 上传图片
            ArrayList<SelectImage> images = picFragment.getLocalImages();
            args.put("hasList", JsonUtil.toJson(picFragment.getExistingImages()));
            args.put("Img", JsonUtil.toJson(images));
            args.put("qsc", "1");
            args.put("InspectionId", inspectionId);
            args.put("targetTenantId", storeId);
            if (editingSummary != null) {
                // Id is added only in edit mode; a new summary is sent without one.
                args.put("Id", editingSummary.Id);
            }
            args.put("Content", content);
            // 本地显示
            InspectionSummary s = new InspectionSummary();
            if (editingSummary != null) {
                s.Id = editingSummary.Id;
            }
            s.Content = content;
            s.Name = AppContext.getInstance().getUser().UserName;
            s.CreateTime = DateUtils.format(AppSession.getInstance().getCurrentTime(), "yyyy-MM-dd HH:mm:ss");
            s.UserHead = AppContext.getInstance().getUser().HeadIco;
            s.UserId = AppContext.getInstance().getUser().Id;
            if (recordedSound != null) {
                s.Sounds = new ArrayList<Sound>();
                s.Sounds.add(recordedSound);
            }
            if (picFragment.getSelectedImages().size() > 0) {
                s.Imgs = new ArrayList<Picture>();
                for (int i = 0; i < picFragment.getSelectedImages().size(); i++) {
                    Picture pic = new Picture();
                    String path = ((SelectImage) picFragment.getSelectedImages().get(i)).path;
                    if (!path.contains("//")) {
                        pic.PicUrl = "file://" + path;
                        pic.minPicUrl = pic.PicUrl;
                    } else {
                        pic.PicUrl = path;
                        pic.minPicUrl = pic.PicUrl;
                    }
                    s.Imgs.add(pic);
                }
            }
            // The local copy is serialized into the request map as well, so the queued task
            // carries it along with the upload fields.
            args.put("localObject", JsonUtil.toJson(s));
            RequestManager.addTask(new InspectionSummaryTask("AddInspectionSummaryActivity", args));
            // Clearing the field before finishing means onPause saves an empty draft for a new
            // summary, so a submitted text is not offered again next time.
            contentInput.setText("");
            Intent data = new Intent();
            data.putExtra("result", s);
            data.putExtra("postion", position);
            setResult(RESULT_OK, data);
            destroyCurrentActivity();
        } else {
            ToastUtil.show("\u8bf7\u8f93\u5165\u5185\u5bb9");
        }
    }

    /**
     * Dispatches clicks by view id: album, camera, the record panel, deleting the recording, and
     * playing it.
     */
    @SuppressWarnings("unused")
    public void onClick(View v) {
        if (v.getId() == R.id.addImage) {
            // The keyboard and the record panel are hidden before the picture picker opens.
            hideKeyboard();
            setRecordLayoutVisible(false);
            picFragment.openAlbum();
        } else if (v.getId() == R.id.addCamera) {
            hideKeyboard();
            setRecordLayoutVisible(false);
            picFragment.openCamera(true);
        } else if (v.getId() == R.id.addAudio) {
            hideKeyboard();
            setRecordLayoutVisible(true);
        } else if (v.getId() == R.id.iv_audio_cancel) {
            // Hides the audio bar, stops playback if this file is playing, deletes the file at
            // recordedSound.Url, and then drops the reference.
            audioLayout.setVisibility(View.GONE);
            if (recordedSound != null) {
                if (AudioPlayer.isPlaying(recordedSound.Url)) {
                    AudioPlayer.stop();
                }
                new File(recordedSound.Url).delete();// 删除文件
            }
            recordedSound = null;
        } else if (v.getId() == R.id.ll_audio) {
            if (recordedSound != null) {
                AudioPlayer.play(recordedSound.Url, playbackListener);
            }
        }
    }

    // 录音布局显示和隐藏
    private void setRecordLayoutVisible(boolean state) {
        recordLayout.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    // 长按录音条播放录音
    @Override
    public boolean onLongClick(View v) {
        if (v == audioLayout) {
            // Uses recordedSound.Url without a null check; the audio bar is made visible only
            // together with assigning recordedSound and is hidden when it is cleared.
            AudioPlayer.start(mContext, recordedSound.Url, playbackListener);
            return true;
        }
        return false;
    }

    /**
     * 停止录音
     *
     * @param cancel 是否取消录音
     */
    private void stopRecord(boolean cancel) {
        // isRecording is cleared before completeRecord, so a failure reported after this point
        // shows no toast. Passing true to completeRecord discards the recording.
        isRecording = false;
        // Removes the keep-screen-on flag that startRecord set.
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.completeRecord(cancel);
        recordHint.setText("\u8bf7\u6309\u4f4f\u5f55\u97f3");
        recordLayout.setVisibility(View.GONE);
        hideRecordTimer();
    }

    private boolean requestRecordPermission() {
        // Returns false when the permission is not yet granted, and the touch that started the
        // recording is then ignored. Request code 200 goes with the request.
        return PermissionUtils.requestPermission(mContext, "android.permission.RECORD_AUDIO", 200, "\u8bf7\u60a8\u6388\u4e88\u5f55\u97f3\u7684\u6743\u9650 \u5426\u5219\u65e0\u6cd5\u53d1\u9001\u8bed\u97f3\u6d88\u606f");
    }

    @Override
    public void onRecordSuccess(File audioFile, long duration, RecordType recordType) {
        // Recordings of 1000 ms or less are deleted with a toast; 3400 ms is kept and shown as 3".
        if (duration > 1000) {// 录音
            recordedSound = new Sound(duration, audioFile.getAbsolutePath());
            audioLayout.setVisibility(View.VISIBLE);
            audioTimeText.setText(duration / 1000 + "\"");
        } else {// 录音时间太短
            audioFile.delete();
            ToastUtil.show("\u5f55\u97f3\u65f6\u95f4\u592a\u77ed\uff0c\u8bf7\u91cd\u65b0\u518d\u5f55");
        }
    }

    @Override
    public void onRecordFail() {
        // The error toast appears only while a recording is active, and not after stopRecord has
        // run.
        if (isRecording) {
            ToastUtil.show(com.netease.nim.uikit.R.string.recording_error);
        }
    }

    @Override
    public void onRecordCancel() {

    }

    @Override
    public void onRecordReachedMaxTime(int maxTime) {
        // When the limit is reached the timer is hidden and a dialog the user cannot dismiss by
        // tapping outside asks whether to keep the take. Confirming ends it with
        // handleEndRecord(true, maxTime); the negative button just closes the dialog.
        hideRecordTimer();
        DialogUtil.getBuilder(mContext).setMessage("\u5f55\u97f3\u8fbe\u5230\u6700\u5927\u65f6\u95f4\uff0c\u662f\u5426\u4fdd\u5b58").setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (audioRecorder != null) {
                    audioRecorder.handleEndRecord(true, maxTime);
                }
            }
        }).setNegativeButton("\u53d6\u6d88", null).setCancelable(false).show();
    }

    @Override
    public void onRecordReady() {
    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        // Marks recording as active even if the finger has already lifted; the pressed styling,
        // tip and timer are applied only while isTouching holds.
        isRecording = true;
        if (isTouching) {
            recordButton.setText(com.netease.nim.uikit.R.string.record_audio_end);
            recordButton.setBackgroundResource(com.netease.nim.uikit.R.drawable.nim_message_input_edittext_box_pressed);
            updateCancelTip(false);
            showRecordTimer();
        }
    }

    /**
     * 手指滑出按钮区域取消录音
     *
     * @param cancel 是否处于取消状态
     */
    private void updateCancelState(boolean cancel) {
        // Moves are ignored unless a recording is in progress.
        if (!isRecording)
            return;

        // The tip is redrawn only when the cancel state changes, not on every move event.
        if (isCancelling != cancel) {
            isCancelling = cancel;
            updateCancelTip(cancel);
        }
    }

    /**
     * Counts a touch as outside when it is left or right of the button, or more than 40 pixels
     * above its top; moving below the button never counts. With the button's top at y=1000, y=950
     * is outside and y=970 is inside.
     */
    private static boolean isTouchOutside(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return event.getRawX() < location[0]
                || event.getRawX() > location[0] + view.getWidth()
                || event.getRawY() < location[1] - 40;
    }

    private void updateCancelTip(boolean cancel) {
        // In the cancel state the tip shows the cancel text on a red background; otherwise the
        // background is removed with resource 0.
        if (cancel) {
            timerTipText.setText(com.netease.nim.uikit.R.string.recording_cancel_tip);
            timerTipLayout.setBackgroundResource(com.netease.nim.uikit.R.drawable.nim_cancel_record_red_bg);
        } else {
            timerTipText.setText(com.netease.nim.uikit.R.string.recording_cancel);
            timerTipLayout.setBackgroundResource(0);
        }
    }

    /**
     * Resetting the base here makes the next showRecordTimer start counting from zero.
     */
    private void hideRecordTimer() {
        timerLayout.setVisibility(View.GONE);
        recordTimer.stop();
        recordTimer.setBase(SystemClock.elapsedRealtime());
    }

    private void showRecordTimer() {
        timerLayout.setVisibility(View.VISIBLE);
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.start();
    }

    /**
     * 开始录音
     */
    private void startRecord() {
        // Keeps the screen on while recording; stopRecord clears the flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.startRecord();
        // Each new recording starts outside the cancel state, so the first move outside the button
        // redraws the tip.
        isCancelling = false;
    }

    private void initRecorder() {
        if (audioRecorder == null) {
            // The recorder is created once with AAC output and this activity as its callback, then
            // reused for later recordings.
            audioRecorder = new AudioRecorder(mContext, RecordType.AAC, 120, this);
        }
    }

    private void hideKeyboard() {
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
        // Focus is cleared as well, so the soft keyboard does not return while a picker or the
        // record panel is in use.
        contentInput.clearFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drafts are saved only for new summaries, so editing an existing summary never overwrites
        // the draft under key 1018.
        if (editingSummary == null) {
            DraftCache.saveDraft(1018, contentInput.getText().toString().trim());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
