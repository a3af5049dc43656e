/*
 * Runs the screen for awarding an honor: the user types text, records an optional voice clip by
 * holding a button, attaches images through an embedded fragment, and picks recipients and a medal
 * in other screens started for a result. onCreate reads the intent extras and preselects the
 * target user, then initViews wires every listener. The record button's touch handler, the
 * permission callback and the recorder callbacks (this class is the IAudioRecordCallback)
 * coordinate through the recording, cancelling and recordRequested flags. submitHonor validates
 * the input, queues a background create task and closes the screen without waiting for it.
 */
package com.tormerex.cloud.module.exam.activity2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.PositionOrgNode;
import com.tormerex.cloud.bean.Role;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.exam.CommentUser;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.module.honor.activity.HonorChooseActivity;
import com.tormerex.cloud.module.honor.task.CreateHonorTask;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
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

/**
 * 颁发荣誉：可添加文本、录音、图片，选择接收人和勋章后发送
 */
public class AddExamHonorActivity extends BaseActivity implements View.OnClickListener, IAudioRecordCallback {
    private TextView aimTextView;//授奖目标
    private TextView honorTextView;//所选勋章
    private AppCompatEditText contentEditText;//文本内容
    private ImageView addAudioView;// 添加音频
    private ImageView addCameraView;// 添加相机
    private ImageView addImageView;// 添加图片
    private TextView recordHintView;
    private Button recordButton;
    private LinearLayout recordLayout;
    private Chronometer timerView;
    private TextView timerTipView;
    private LinearLayout timerTipLayout;
    private FrameLayout audioTimerLayout;
    private LinearLayout picLayout;//图片容器
    private LinearLayout audioLayout;//音频容器

    private SelectPicFragment selectPicFragment;//添加图片的Fragment

    /**
     * Becomes true only when the recorder reports a start and false in stopRecording; while it is
     * false, finger moves do not change the cancel tip and recorder failures show no toast.
     */
    private boolean recording = false;
    /**
     * Whether the finger is currently outside the record button, kept so the cancel tip is redrawn
     * only when this state flips.
     */
    private boolean cancelling = false;
    /**
     * True while the finger is on the record button. The permission grant arrives asynchronously,
     * so it is checked again there: a press that is released before the grant must not start a
     * recording.
     */
    private boolean recordRequested = false;
    /**
     * Created on the first successful permission grant and reused afterwards; it stays null until
     * then, which the touch-up handler and onDestroy both check.
     */
    private AudioRecorder recorder;

    private TextView audioDurationView;//录音时间
    /**
     * Null means no clip is attached. It is set only by a recording longer than 1000 ms and
     * cleared when the clip is removed; submitHonor sends it only when it is non-null.
     */
    private Sound sound;//录音文件

    /**
     * Filled from the medal chooser's result (request code 99); submitHonor refuses to send while
     * it is empty.
     */
    private String honorTypeId;

    /**
     * Recipients sent with the honor. In this class only selectedUsers is ever filled, from the
     * intent or the person picker; the other three lists remain empty but are still checked and
     * passed on.
     */
    private ArrayList<SUser> selectedUsers = new ArrayList<SUser>();
    private ArrayList<OrgNode> selectedOrgNodes = new ArrayList<OrgNode>();
    private ArrayList<PositionOrgNode> selectedPositionNodes = new ArrayList<PositionOrgNode>();
    private ArrayList<Role> selectedRoles = new ArrayList<Role>();

    // 传递的参数
    private String content;//内容

    /**
     * Read from the "listUsers" extra; mergeUserLists needs it to be non-null with at least three
     * entries.
     */
    ArrayList<List<CommentUser>> listUsers;

    /**
     * Passed to SelectPersonActivity as its candidate list.
     */
    ArrayList<CommentUser> mergedUserList;

    private String targetUserId;//目标用户id

    private String targetUserName;//目标用户name


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.honor_activity_add_honor);

        Intent intent = getIntent();
        listUsers = (ArrayList<List<CommentUser>>) intent.getSerializableExtra("listUsers");
        LogManager.debug("listUsers=" + JsonUtils.toJson(listUsers));
        content = intent.getStringExtra("content");
        targetUserId = intent.getStringExtra("targetUserId");
        targetUserName = intent.getStringExtra("targetUserName");
        // When a target id is passed, that user becomes the only preselected recipient; the person
        // picker later replaces this selection.
        if (!TextUtils.isEmpty(targetUserId)) {
            selectedUsers.add(new SUser(targetUserId, targetUserName, null));
        }
        initHeadBar();
        initViews();
        // Modifies the first list inside listUsers in place; the result becomes mergedUserList.
        mergeUserLists(listUsers);
    }

    private void initHeadBar() {
        getHeadBar().setTitleText("颁发荣誉");
        getHeadBar().setRightText("发送");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitHonor();
            }
        });
    }

    /**
     * Builds the union of the first three lists in place. Removing the next list's equal elements
     * before appending it leaves each shared entry once, taken from the later list and moved to
     * the end. For example [A,B] with [B,C] gives [A,B,C], and adding [A] gives [B,C,A].
     * Duplicates already inside the first list are kept, and the cast requires that list to be an
     * ArrayList.
     */
    private void mergeUserLists(ArrayList<List<CommentUser>> listUsers) {
        List<CommentUser> list1 = listUsers.get(0);
        List<CommentUser> list2 = listUsers.get(1);
        List<CommentUser> list3 = listUsers.get(2);
        list1.removeAll(list2);
        list1.addAll(list2);
        list1.removeAll(list3);
        list1.addAll(list3);
        mergedUserList = (ArrayList<CommentUser>) list1;
        LogManager.debug("并集=" + JsonUtils.toJson(mergedUserList));
    }

    private void setRecordLayoutVisible(boolean visible) {
        recordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The checks run in a fixed order (text or voice, then a recipient, then a medal); the first
     * one that fails shows a toast and stops the send.
     */
    private void submitHonor() {
        if (sound == null && TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
            ToastUtil.show("请说点什么吧~~");
            return;
        }
        if (selectedUsers.size() == 0 && selectedOrgNodes.size() == 0 && selectedPositionNodes.size() == 0 && selectedRoles.size() == 0) {
            ToastUtil.show("请选择要颁发给谁~~");
            return;
        }
        if (TextUtils.isEmpty(honorTypeId)) {
            ToastUtil.show("请选择要颁发的勋章~~");
            return;
        }
        // Trimmed text is sent only when it is non-empty. The image list is always sent as JSON,
        // even when it is empty, and Source and SourceId are copied from the "source" and
        // "sourceId" extras.
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
            map.put("content", contentEditText.getText().toString().trim());
        }
        map.put("images", JsonUtils.toJson(selectPicFragment.getSelectedImages()));
        if (sound != null) {
            map.put("sound", JsonUtils.toJson(sound));
        }
        map.put("honorTypeId", honorTypeId);
        map.put("Source", getIntent().getStringExtra("source"));
        map.put("SourceId", getIntent().getStringExtra("sourceId"));
        ContactsIntents.putDefaultSelectionMap(map, selectedUsers, selectedOrgNodes, selectedPositionNodes, selectedRoles);
        // The request is queued with the background task manager, and the screen reports RESULT_OK
        // and closes at once, so the caller learns nothing about the request's outcome.
        BackgroundTaskManager.addTask(new CreateHonorTask("Honor/CreateHonor", map));
        setResult(RESULT_OK);
        destroyCurrentActivity();
    }

    /**
     * 停止录音
     *
     * @param cancel 是否取消录音
     */

    private void stopRecording(boolean cancel) {
        // The flag is cleared before completeRecord, so any failure reported from this point on
        // shows no error toast. Also releases the keep-screen-on flag set in startRecording.
        recording = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        recorder.completeRecord(cancel);
        recordHintView.setText("请按住录音");
        recordLayout.setVisibility(View.GONE);
        stopTimer();
    }

    /**
     * Compares the raw screen coordinates of the touch with the view's bounds on screen. A touch
     * counts as outside when it is left or right of the view, or more than 40 px above its top;
     * below the bottom always counts as inside. With the view at x=100 and a width of 200, rawX
     * 350 is outside.
     */
    private static boolean isTouchOutside(View view, final MotionEvent event) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        return event.getRawX() < location[0]
                || event.getRawX() > location[0] + view.getWidth() || event.getRawY() < location[1] - 40;
    }

    /**
     * While a clip plays, its label shows the elapsed whole seconds, so 2500 ms shows 2"; when
     * playback completes, the label returns to the clip's full length (sound.Size in ms).
     */
    private AudioPlayer.PlayListener audioPlayListener = new AudioPlayer.PlayListener() {
        @Override
        public void onPrepare(String url) {

        }

        @Override
        public void onStart(String url) {

        }

        @Override
        public void onStop(String url) {

        }

        @Override
        public void onProgress(String url, long curr_position, long total_time) {
            audioDurationView.setText((curr_position / 1000) + "\"");
        }

        @Override
        public void onError(String url) {
            ToastUtil.show("播放失败");
        }

        @Override
        public void onComplete(String url) {
            audioDurationView.setText((sound.Size / 1000) + "\"");
        }
    };

    private void initViews() {
        audioTimerLayout = (FrameLayout) findViewById(R.id.audioTimerLayout);
        timerTipLayout = (LinearLayout) findViewById(R.id.timerTipLayout);
        timerTipView = (TextView) findViewById(R.id.timerTipView);
        timerView = (Chronometer) findViewById(R.id.timerView);
        recordLayout = (LinearLayout) findViewById(R.id.recordLayout);
        recordButton = (Button) findViewById(R.id.recordView);
        recordHintView = (TextView) findViewById(R.id.recordHint);
        addAudioView = (ImageView) findViewById(R.id.addAudio);
        addCameraView = (ImageView) findViewById(R.id.addCamera);
        addImageView = (ImageView) findViewById(R.id.addImage);
        audioLayout = (LinearLayout) findViewById(R.id.ll_audio);
        ImageView audioCancel = (ImageView) findViewById(R.id.iv_audio_cancel);
        audioDurationView = (TextView) findViewById(R.id.tv_audio);
        ImageView honorHandler = (ImageView) findViewById(R.id.iv_honor_handler);
        honorTextView = (TextView) findViewById(R.id.tv_honor);

        ImageView aimHandler = (ImageView) findViewById(R.id.iv_aim_handler);
        aimTextView = (TextView) findViewById(R.id.tv_aim);
        // Shows the preselected recipient's name, which may be null when no target was passed.
        aimTextView.setText(targetUserName);

        picLayout = (LinearLayout) findViewById(R.id.ll_pic);
        selectPicFragment = (SelectPicFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_select_pic);

        contentEditText = (AppCompatEditText) findViewById(R.id.et_content);
        contentEditText.setOnClickListener(this);

        // Only warns once the text reaches 400 characters; this watcher does not cut the text.
        contentEditText.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.toString().length() >= 400) {
                            ToastUtil.show("已达到最大数字啦");
                        }
                    }
                }
        );
        // Stops the parent from intercepting touches so that dragging inside the text field
        // scrolls the text rather than the page. Interception is allowed again on ACTION_UP, and
        // returning false leaves normal editing intact.
        contentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });// 内容输入
        if (!TextUtils.isEmpty(content)) {
            contentEditText.setText(content);
            // Puts the cursor after the prefilled text.
            contentEditText.setSelection(contentEditText.getText().toString().length());
        }

        selectPicFragment.setOnImageCountChangedListener(new SelectPicFragment.OnImageCountChangedListener() {
            @Override
            public void onImageCountChanged(SelectPicFragment fragment, int position, boolean flag) {
                // The image row is shown only while at least one image is selected.
                picLayout.setVisibility(selectPicFragment.getSelectedImages().size() > 0 ? View.VISIBLE : View.GONE);
            }
        }); // 添加图片的Fragment

        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                final int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    // Press: mark the request and ask for the audio permission with request code
                    // 200. Recording starts only if the grant arrives while the finger is still
                    // down.
                    recordRequested = true;
                    requestPermission(200, Permissions.audioPermissions, "录音需要使用录音权限，请授予录音权限", new SimplePermissionHandler() {
                        @Override
                        protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
                            ToastUtil.show("没有录音权限");
                        }

                        @Override
                        protected void onRequestSuccess(int requestCode) {
                            super.onRequestSuccess(requestCode);
                            if (!recordRequested) {
                                return;
                            }
                            createRecorder();
                            startRecording();
                        }
                    });
                } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    // Release or cancel: the request flag is cleared. If a recorder exists, the
                    // recording is stopped, and it is discarded when the finger was released
                    // outside the button.
                    recordRequested = false;
                    if (recorder != null) {
                        stopRecording(isTouchOutside(view, event));
                    }
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Move: the cancel tip follows whether the finger has left the button.
                    recordRequested = true;
                    updateCancelState(isTouchOutside(view, event));// 是否处于取消状态
                }
                // Returns false so the button still receives its normal touch handling.
                return false;
            }
        });

        addImageView.setOnClickListener(this);
        addCameraView.setOnClickListener(this);
        addAudioView.setOnClickListener(this);
        honorTextView.setOnClickListener(this);
        honorHandler.setOnClickListener(this);
        aimTextView.setOnClickListener(this);
        aimHandler.setOnClickListener(this);
        audioCancel.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
    }

    /**
     * Does nothing until the recorder has reported a start, and redraws the tip only when the
     * inside/outside state changes.
     */
    private void updateCancelState(boolean cancel) {
        if (!recording) {
            return;
        }
        if (cancelling == cancel) {
            return;
        }
        cancelling = cancel;
        updateCancelTip(cancel);
    }

    private void createRecorder() {
        if (recorder == null) {
            recorder = new AudioRecorder(mContext, RecordType.AAC, 120, this);
        }
    }

    /**
     * Cancel state shows the release-to-cancel text on a red background; otherwise the normal hint
     * is shown and a background resource of 0 clears the background.
     */
    private void updateCancelTip(boolean cancel) {
        if (cancel) {
            timerTipView.setText(R.string.recording_cancel_tip);
            timerTipLayout.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
        } else {
            timerTipView.setText(R.string.recording_cancel);
            timerTipLayout.setBackgroundResource(0);
        }
    }

    private void startRecording() {
        // Keeps the screen on for the length of the recording and resets the cancel state for the
        // new press.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        recorder.startRecord();
        cancelling = false;
    }

    private void startTimer() {
        audioTimerLayout.setVisibility(View.VISIBLE);
        // Sets the base to now so the chronometer starts counting from zero.
        timerView.setBase(SystemClock.elapsedRealtime());
        timerView.start();
    }

    private void stopTimer() {
        audioTimerLayout.setVisibility(View.GONE);
        timerView.stop();
        // Resets the base so the display reads zero again.
        timerView.setBase(SystemClock.elapsedRealtime());
    }

    private void hideKeyboard() {
        ((InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
        contentEditText.clearFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // Person picker result: the returned list replaces selectedUsers. A null intent or an
            // empty list keeps the previous selection, and the label shows the first name and the
            // count, for example "Ann...(3)人".
            if (requestCode == 981) {
                if (data == null) return;
                ArrayList<CommentUser> userArrayList = (ArrayList<CommentUser>) data.getSerializableExtra("resultList");
                LogManager.debug("接收 resultList=" + JsonUtils.toJson(userArrayList));
                if (userArrayList.size() <= 0) return;
                selectedUsers.clear();
                for (CommentUser user : userArrayList) {
                    selectedUsers.add(new SUser(user.UserId, user.UserName, user.UserIco));
                }
                aimTextView.setText(userArrayList.get(0).UserName + "...(" + userArrayList.size() + ")人");
            } else if (requestCode == 99) {
                if (data == null) return;
                honorTypeId = data.getStringExtra("honorId");
                honorTextView.setText(data.getStringExtra("honorName"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops playback only when the player is playing this clip, and discards any recording
        // still in progress.
        if (sound != null && AudioPlayer.isCurrent(sound.Url)) {
            AudioPlayer.stop();
        }
        if (recorder != null) {
            recorder.completeRecord(true);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open record panel and leaves the screen only on a second press.
        if (recordLayout.getVisibility() == View.VISIBLE) {
            setRecordLayoutVisible(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the text field hides the record panel.
            case R.id.et_content:
                if (recordLayout.getVisibility() == View.VISIBLE) setRecordLayoutVisible(false);
                break;
            case R.id.addImage:
                hideKeyboard();
                setRecordLayoutVisible(false);
                selectPicFragment.openAlbum();
                break;
            case R.id.addCamera:
                hideKeyboard();
                setRecordLayoutVisible(false);
                selectPicFragment.openCameraWithAlbum();
                break;
            // Shows the record panel after hiding the keyboard.
            case R.id.addAudio:
                hideKeyboard();
                setRecordLayoutVisible(true);
                break;
            case R.id.tv_honor:
            case R.id.iv_honor_handler:
                jumpToActivityForResult(HonorChooseActivity.class, getCustomTheme(), 99);
                break;
            // Opens the person picker with the merged candidates; its result comes back under
            // request code 981.
            case R.id.tv_aim:
                Intent intent = new Intent(mContext, SelectPersonActivity.class);
                intent.putExtra("calcUserList", mergedUserList);
                jumpToActivityForResult(intent, 981);
                break;
            // Removing the clip stops its playback, deletes the file and clears sound, so
            // submitHonor treats the honor as having no voice.
            case R.id.iv_audio_cancel:
                audioLayout.setVisibility(View.GONE);
                if (sound != null) {
                    if (AudioPlayer.isCurrent(sound.Url)) AudioPlayer.stop();
                    new File(sound.Url).delete();// 删除音频
                }
                sound = null;
                break;
            case R.id.ll_audio:
                if (sound != null) {
                    AudioPlayer.play(sound.Url, audioPlayListener);
                }
                break;
        }
    }

    @Override
    public void onRecordReady() {

    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        // Marks recording as started even after an early release, but only shows the tip and the
        // timer while the press is still active.
        recording = true;
        if (!recordRequested) {
            return;
        }
        updateCancelTip(false);
        startTimer();
    }

    @Override
    public void onRecordSuccess(File audioFile, long time, RecordType recordType) {
        // Clips of 1000 ms or less are deleted with a toast. A longer clip is kept and shown in
        // whole seconds, so 1800 ms shows 1".
        if (time > 1000) {
            sound = new Sound(time, audioFile.getAbsolutePath());
            audioLayout.setVisibility(View.VISIBLE);
            audioDurationView.setText((time / 1000) + "\"");
        } else {
            audioFile.delete();
            ToastUtil.show("录音时间太短，请重新再录");
        }
    }

    @Override
    public void onRecordFail() {
        // Shows an error only while a recording is marked active; failures after stopRecording
        // stay silent.
        if (recording) {
            ToastUtil.show(R.string.recording_error);
        }
    }

    @Override
    public void onRecordCancel() {

    }

    @Override
    public void onRecordReachedMaxTime(final int maxTime) {
        // At the time limit the timer stops and a dialog that cannot be dismissed asks whether to
        // save. Confirming hands maxTime to handleEndRecord with true, while declining does
        // nothing further.
        stopTimer();
        DialogBuilderFactory.createBuilder(mContext).setMessage("录音达到最大时间，是否保存")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (recorder != null) {
                            recorder.handleEndRecord(true, maxTime);
                        }
                    }
                }).setNegativeButton("取消", null).setCancelable(false).show();
    }
}
