/*
 * Screen for awarding an honor: the user writes text, may attach pictures and a hold-to-talk voice
 * clip, picks an honor (request 99) and recipients (request 98), then sends from the header.
 * Intent extras can prefill the text and fix the recipients, which locks the recipient picker.
 * Recording state is shared between the record button's touch listener, the asynchronous
 * permission callback and the recorder callbacks through touchActive, recording and cancelRecord;
 * a successful clip longer than 1000 becomes sound. submit validates the form, queues a
 * CreateHonorTask with the collected parameters, returns RESULT_OK and closes without waiting for
 * the upload.
 */
package com.tormerex.cloud.module.honor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.PositionOrgNode;
import com.tormerex.cloud.bean.Role;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.module.honor.task.CreateHonorTask;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.Permissions;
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

public class AddHonorActivity extends BaseActivity implements OnClickListener, IAudioRecordCallback {

    private FrameLayout audioTimerLayout;   // 录音计时窗口
    private LinearLayout timerTipLayout;
    private TextView timerTipView;          // 滑动取消提示
    private Chronometer timerView;          // 计时器

    private LinearLayout recordLayout;      // 按住说话
    private Button recordView;
    private TextView recordHint;

    private ImageView addAudio;
    private ImageView addCamera;
    private ImageView addImage;

    private LinearLayout audioLayout;       // 音频布局
    private TextView audioText;

    private TextView honorText;             // 勋章
    private TextView aimText;               // 目标
    private LinearLayout picLayout;         // 图片布局
    private SelectPicFragment selectPicFragment;

    /**
     * Text from the "content" extra; copied into the editor once in initViews, with the cursor
     * placed after it.
     */
    private String initialContent;
    /**
     * When set by the intent, onCreate preselects this user and tapping the recipient row only
     * shows a toast instead of opening the picker.
     */
    private String targetUserId;            // 目标userId
    private String targetUserName;          // 目标userName

    /**
     * Set true by onRecordStart and cleared by finishRecord and onDestroy; while false, drags do
     * not update the cancel tip and onRecordFail stays silent.
     */
    private boolean recording = false;
    private AudioRecorder audioRecorder;
    /**
     * The cancel state currently shown in the tip, so the tip is redrawn only when a drag crosses
     * the outside boundary.
     */
    private boolean cancelRecord = false;   // 取消录制
    /**
     * True from press to release of the record button; checked after the asynchronous permission
     * grant and in onRecordStart, so a press released before the grant starts no recording and a
     * late start shows no timer.
     */
    private boolean touchActive = false;

    private AppCompatEditText etContent;
    /**
     * Set only by the honor picker result; submit refuses to send while it is empty.
     */
    private String honorId;
    /**
     * Non-null only after a recording longer than 1000 succeeds; its Url is a local file path that
     * the cancel button deletes.
     */
    private Sound sound;                    // 录音实体

    /**
     * The four recipient lists are handed to the contacts picker and to
     * ContactsIntents.readSelection with its result; submit needs at least one of them to be
     * non-empty.
     */
    private ArrayList<SUser> selectedUsers = new ArrayList<>();
    private ArrayList<OrgNode> selectedOrgNodes = new ArrayList<>();
    private ArrayList<PositionOrgNode> selectedPositions = new ArrayList<>();
    private ArrayList<Role> selectedRoles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.honor_activity_add_honor);
        Intent intent = getIntent();
        initialContent = intent.getStringExtra("content");
        targetUserId = intent.getStringExtra("targetUserId");
        targetUserName = intent.getStringExtra("targetUserName");
        // A target user from the intent goes into the selection before initViews, which also
        // writes the target name into the recipient label.
        if(!TextUtils.isEmpty(targetUserId)){
            selectedUsers.add(new SUser(targetUserId, targetUserName, null));
        }
        initHeadBar();
        // initViews relies on initialContent and targetUserName having been read above.
        initViews();
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.ORANGE;
    }

    private void initHeadBar() {
        getHeadBar().setTitleText("颁发荣誉");
        getHeadBar().setRightText("发送");
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setRightVisible(true);
        // The right-hand header text acts as the send button.
        getHeadBar().setRightListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only on RESULT_OK, and a null intent for either request leaves the
        // current selection unchanged.
        if (RESULT_OK == resultCode) {
            if (requestCode == 98) {
                if (data == null) {
                    return;
                }
                ContactsIntents.readSelection(selectedUsers, selectedOrgNodes, selectedPositions, selectedRoles, data);
                // The summary of all four lists replaces the label text, including a name shown
                // from the intent.
                String describeSelection = ContactsIntents.describeSelection(selectedUsers, selectedOrgNodes, selectedPositions, selectedRoles);
                aimText.setText(describeSelection);
            } else if (requestCode == 99) {
                if (data == null) {
                    return;
                }
                honorId = data.getStringExtra("honorId");
                String honorName = data.getStringExtra("honorName");
                honorText.setText(honorName);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the hold-to-talk panel and leaves the activity only when the panel is
        // already hidden.
        if (recordLayout.getVisibility() == View.VISIBLE) {
            setRecordLayoutVisible(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_content:       // 点击输入框
                if (recordLayout.getVisibility() == View.VISIBLE) {
                    setRecordLayoutVisible(false);
                }
                break;
            case R.id.addImage:         // 添加图片
                // Opening the album or the camera first hides the keyboard and the record panel.
                hideKeyboard();
                setRecordLayoutVisible(false);
                selectPicFragment.openAlbum();
                break;
            case R.id.addCamera:        // 添加相机
                hideKeyboard();
                setRecordLayoutVisible(false);
                selectPicFragment.openCameraWithAlbum();
                break;
            case R.id.addAudio:         // 增加录音
                hideKeyboard();
                // Only shows the hold-to-talk panel; recording itself starts from the touch
                // listener on recordView.
                setRecordLayoutVisible(true);
                break;
            case R.id.tv_honor:         // 选择勋章
            case R.id.iv_honor_handler:
                // The chosen honor comes back in onActivityResult under request 99 as honorId and
                // honorName.
                jumpToActivityForResult(HonorChooseActivity.class, getCustomTheme(), 99);
                break;
            case R.id.tv_aim:           // 选择目标
            case R.id.iv_aim_handler:
                // A recipient fixed by the targetUserId extra cannot be changed, so the picker is
                // not opened.
                if(!TextUtils.isEmpty(targetUserId)){
                    ToastUtil.show("您已选择发送人员啦,不能更换荣誉对象");
                    return;
                }
                // The current selections are passed in so the picker starts from them; its result
                // returns under request 98.
                Intent intent = ContactsIntents.createMixChooseIntent(mContext,
                                "选择荣誉对象", null, selectedUsers, null, selectedOrgNodes,
                                null, selectedPositions, null, selectedRoles, null);
                intent.putExtra("showRightSubmit", false);
                intent.putExtra("where", "honor");
                intent.putExtra("rootType", 1);
                intent.putExtra("showTeam", false);
                intent.putExtra("showRecent", false);
                jumpToActivityForResult(intent, 98);
                break;
            case R.id.iv_audio_cancel:  // 取消录音
                // Deleting the clip stops playback if this file is playing, removes the file from
                // disk and clears sound, so submit no longer sends it.
                audioLayout.setVisibility(View.GONE);
                if (sound != null) {
                    if (AudioPlayer.isCurrent(sound.Url)) {
                        AudioPlayer.stop();
                    }
                    File file = new File(sound.Url);
                    file.delete();
                }
                sound = null;
                break;
            case R.id.ll_audio:         // 播放录音
                if (sound != null) {
                    // Playback progress and completion rewrite audioText through playListener.
                    AudioPlayer.play(sound.Url, playListener);
                }
                break;
        }
    }

    // -------------------------------------------------------------声音操作---------------------------------------------

    private AudioPlayer.PlayListener playListener = new AudioPlayer.PlayListener() {
        @Override
        public void onPrepare(String path) {
        }

        @Override
        public void onError(String path) {
            ToastUtil.show("播放失败");
        }

        @Override
        public void onComplete(String path) {
            // After playback the label returns from the running position to the clip's full length
            // in whole seconds.
            audioText.setText(sound.Size / 1000 + "\"");
        }

        @Override
        public void onStop(String path) {
        }

        @Override
        public void onProgress(String path, long position, long duration) {
            // While playing, the label shows the position in whole seconds, e.g. position 2750
            // shows 2".
            audioText.setText(position / 1000 + "\"");
        }

        @Override
        public void onStart(String path) {

        }
    };

    private void setRecordLayoutVisible(boolean visible) {
        recordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // A recorder created by an earlier press is closed with the cancel flag set; recording is
        // cleared first so a failure callback does not toast.
        if (audioRecorder != null) {
            recording = false;
            audioRecorder.completeRecord(true);
        }
        super.onDestroy();
    }

    private void initRecorder() {
        // Created lazily on the first granted press and reused for later ones; this activity
        // receives its callbacks.
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder(mContext, RecordType.AAC, 120, this);
        }
    }

    private void showTimer() {
        audioTimerLayout.setVisibility(View.VISIBLE);
        // Basing the chronometer on the current elapsed time makes it count from zero.
        timerView.setBase(SystemClock.elapsedRealtime());
        timerView.start();
    }

    private void hideTimer() {
        audioTimerLayout.setVisibility(View.GONE);
        timerView.stop();
        // Resetting the base leaves the hidden display at zero.
        timerView.setBase(SystemClock.elapsedRealtime());
    }

    @Override
    public void onRecordReady() {
    }

    @Override
    public void onRecordStart(final File audioFile, RecordType recordType) {
        // recording is set even if the finger is already up, but the cancel tip and timer appear
        // only while the press is still active.
        recording = true;
        if (!touchActive) {
            return;
        }
        updateCancelTip(false);
        showTimer();
    }

    @Override
    public void onRecordSuccess(final File audioFile, final long duration, RecordType recordType) {
        // Clips of 1000 or less are deleted with a toast; longer ones become sound and show their
        // length in whole seconds, e.g. 3400 shows 3".
        if (duration > 1000) {
            sound = new Sound(duration, audioFile.getAbsolutePath());
            audioLayout.setVisibility(View.VISIBLE);
            audioText.setText(duration / 1000 + "\"");
        } else {
            audioFile.delete();
            ToastUtil.show("录音时间太短，请重新再录");
        }
    }

    @Override
    public void onRecordFail() {
        // A failure is reported only while a recording is in progress, not after finishRecord or
        // onDestroy cleared the flag.
        if (recording) {
            ToastUtil.show(R.string.recording_error);
        }
    }

    @Override
    public void onRecordCancel() {
    }

    @Override
    public void onRecordReachedMaxTime(final int maxTime) {
        // The timer is hidden and a dialog that cannot be dismissed by back or outside taps asks
        // whether to keep the clip; confirming calls handleEndRecord(true, maxTime), while the
        // negative button only closes the dialog.
        hideTimer();
        DialogBuilderFactory
                .createBuilder(mContext)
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

    private void updateCancelState(boolean isCancelled) {
        // Drags are ignored when nothing is recording or the state is unchanged, so moving outside
        // flips the tip once from normal to cancel, and moving back flips it once again.
        if (!recording) {
            return;
        }
        if (cancelRecord == isCancelled) {
            return;
        }
        cancelRecord = isCancelled;
        updateCancelTip(isCancelled);
    }

    private void updateCancelTip(boolean cancel) {
        if (cancel) {
            timerTipView.setText(R.string.recording_cancel_tip);
            timerTipLayout.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
        } else {
            timerTipView.setText(R.string.recording_cancel);
            // Background resource 0 removes the red cancel background.
            timerTipLayout.setBackgroundResource(0);
        }
    }

    private void startRecording() {
        // The screen is kept on for the length of the recording; finishRecord clears the flag.
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.startRecord();
        // Each press starts in the not-cancelled state, so the first drag outside is seen as a
        // change.
        cancelRecord = false;
    }

    /**
     * Runs on release or touch cancel: completes the record with the given cancel flag, resets the
     * hint, closes the record panel and hides the timer.
     */
    private void finishRecord(boolean cancel) {
        recording = false;
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.completeRecord(cancel);
        recordHint.setText("请按住录音");
        recordLayout.setVisibility(View.GONE);
        hideTimer();
    }

    /**
     * A touch counts as outside when it is left or right of the view, or more than 40 pixels above
     * its top; below the view is never outside. E.g. a view at x 100, width 200, top 1500: raw
     * point (150, 1470) is inside, (150, 1450) is outside.
     */
    private static boolean isTouchOutside(View v, MotionEvent event) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return (event.getRawX() < location[0])
                || (event.getRawX() > location[0] + v.getWidth())
                || (event.getRawY() < (location[1] - 40));
    }

    // -------------------------------------------------------------Views初始化---------------------------------------------

    private void initViews() {
        audioTimerLayout = (FrameLayout) findViewById(R.id.audioTimerLayout);
        timerTipLayout = (LinearLayout) findViewById(R.id.timerTipLayout);
        timerTipView = (TextView) findViewById(R.id.timerTipView);
        timerView = (Chronometer) findViewById(R.id.timerView);

        recordLayout = (LinearLayout) findViewById(R.id.recordLayout);
        recordView = (Button) findViewById(R.id.recordView);
        recordHint = (TextView) findViewById(R.id.recordHint);

        addAudio = (ImageView) findViewById(R.id.addAudio);
        addCamera = (ImageView) findViewById(R.id.addCamera);
        addImage = (ImageView) findViewById(R.id.addImage);

        audioLayout = (LinearLayout) findViewById(R.id.ll_audio);
        ImageView iv_audio_cancel = (ImageView) findViewById(R.id.iv_audio_cancel);
        audioText = (TextView) findViewById(R.id.tv_audio);

        // 勋章
        ImageView iv_honor_handler = (ImageView) findViewById(R.id.iv_honor_handler);
        honorText = (TextView) findViewById(R.id.tv_honor);
        ImageView iv_aim_handler = (ImageView) findViewById(R.id.iv_aim_handler);
        aimText = (TextView) findViewById(R.id.tv_aim);
        // Shows the name of a target passed in the intent, if any.
        aimText.setText(targetUserName);

        // 选择图片
        picLayout = (LinearLayout) findViewById(R.id.ll_pic);
        // The picture picker is a fragment declared in the layout and found by its id.
        selectPicFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_pic);

        // 内容
        etContent = (AppCompatEditText) findViewById(R.id.et_content);
        etContent.setOnClickListener(this);
        etContent.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only warns once the text reaches 400 characters; nothing here shortens the text.
                if(s.toString().length() >= 400){
                    ToastUtil.show("已达到最大数字啦");
                }
            }
        });
        etContent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the editor is touched its parent is told not to intercept, so a drag
                // scrolls the editor's text rather than the container; the request is released on
                // ACTION_UP, and returning false keeps the editor's own handling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        // 填入传递过来的内容
        if(!TextUtils.isEmpty(initialContent)){
            etContent.setText(initialContent);
            // Puts the cursor after the prefilled text.
            etContent.setSelection(etContent.getText().toString().length());
        }

        // 图片数量改变
        selectPicFragment.setOnImageCountChangedListener(new SelectPicFragment.OnImageCountChangedListener() {
            @Override
            public void onImageCountChanged(SelectPicFragment fragment, int imageCount, boolean status) {
                // The picture row shows only while at least one image is selected.
                picLayout.setVisibility(selectPicFragment.getSelectedImages().size() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        // 录音
        recordView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // The permission grant (request 200) may arrive after the finger has lifted, so
                // recording starts only if touchActive is still true by then.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchActive = true;
                    requestPermission(200, Permissions.audioPermissions, "录音需要使用录音权限，请授予录音权限", new SimplePermissionHandler() {
                        @Override
                        protected void onRequestSuccess(int requestCode) {
                            super.onRequestSuccess(requestCode);
                            initRecorder();
                            if (touchActive) {
                                startRecording();
                            }
                        }

                        @Override
                        protected void onRequestDenied(List<String> deinedPermsion, int requestCode) {
                            ToastUtil.show("没有录音权限");
                        }
                    });
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Release or cancel ends the press; lifting the finger outside the button
                    // discards the clip.
                    touchActive = false;
                    if (audioRecorder != null) {
                        finishRecord(isTouchOutside(v, event));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Moves keep the press active and switch the cancel tip as the finger leaves
                    // or returns.
                    touchActive = true;
                    updateCancelState(isTouchOutside(v, event));
                }
                // Returning false leaves the button's own press handling in place.
                return false;
            }
        });

        // 监听事件
        addImage.setOnClickListener(this);
        addCamera.setOnClickListener(this);
        addAudio.setOnClickListener(this);        // 添加录音

        honorText.setOnClickListener(this);       // 选择勋章
        iv_honor_handler.setOnClickListener(this);
        aimText.setOnClickListener(this);         // 选择目标
        iv_aim_handler.setOnClickListener(this);
        iv_audio_cancel.setOnClickListener(this); // 取消录音
        audioLayout.setOnClickListener(this);     // 播放录音

        // 自动选择发送人员
        List<SUser> selectUsers = (List<SUser>) getIntent().getSerializableExtra("selectUsers");
        // A preset list from the selectUsers extra is added to the selection and locks the
        // recipient row: the label loses its click listener and the handle is hidden while keeping
        // its space.
        if (selectUsers != null && selectUsers.size() > 0) {
            selectedUsers.addAll(selectUsers);
            String describeSelection = ContactsIntents.describeSelection(selectedUsers, selectedOrgNodes, selectedPositions, selectedRoles);
            aimText.setText(describeSelection);
            aimText.setOnClickListener(null);
            iv_aim_handler.setVisibility(View.INVISIBLE);
        }
    }

    // -------------------------------------------------------------发送数据---------------------------------------------

    private void submit() {
        // Checks, in this order, for text or a clip, at least one recipient of any kind, and a
        // chosen honor; only the first failure is toasted.
        if (sound == null && TextUtils.isEmpty(etContent.getText().toString().trim())) {
            ToastUtil.show("请说点什么吧~~");
            return;
        }
        if (selectedUsers.size() == 0 && selectedOrgNodes.size() == 0 && selectedPositions.size() == 0 && selectedRoles.size() == 0) {
            ToastUtil.show("请选择要颁发给谁~~");
            return;
        }
        if (TextUtils.isEmpty(honorId)) {
            ToastUtil.show("请选择要颁发的勋章~~");
            return;
        }

        Map<String, String> params = new HashMap<>();
        // Content is sent trimmed and left out when blank, while images are always sent as JSON of
        // the selected list, even when empty.
        if(!TextUtils.isEmpty(etContent.getText().toString().trim())){
            params.put("content", etContent.getText().toString().trim());
        }
        params.put("images", JsonUtils.toJson(selectPicFragment.getSelectedImages()));
        if (sound != null) {
            params.put("sound", JsonUtils.toJson(sound));
        }
        params.put("honorTypeId", honorId);
        // Source and SourceId come straight from the intent and may be absent.
        params.put("Source", getIntent().getStringExtra("source"));
        params.put("SourceId", getIntent().getStringExtra("sourceId"));
        ContactsIntents.putDefaultSelectionMap(params, selectedUsers, selectedOrgNodes, selectedPositions, selectedRoles);
        // The upload is queued as a background task, so RESULT_OK and closing happen at once and
        // do not mean the honor was already created.
        BackgroundTaskManager.addTask(new CreateHonorTask("Honor/CreateHonor", params));
        setResult(RESULT_OK);
        destroyCurrentActivity();
    }

    // -------------------------------------------------------------键盘---------------------------------------------

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the editor's window and drops its focus so the cursor disappears.
        imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0); // 强制隐藏键盘
        etContent.clearFocus();
    }

}
