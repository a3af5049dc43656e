/*
 * Lets the user award an honor to exam participants who are chosen by condition. The activity
 * receives three participant lists, held as passUsers, unPassUsers and unExamUsers, and gathers
 * recipients through a passed-only switch, a minimum score, a top-N count or a manual pick. It
 * also collects text, images and a hold-to-record voice clip. Condition screens report back
 * through onActivityResult, which recomputes scoreUsers or orderUsers. On Send,
 * collectSelectedUsers merges those lists into selectedUsers, and submitHonor then validates the
 * input and queues a CreateHonorTask. Recording is driven by the recordButton touch listener and
 * the IAudioRecordCallback methods, which coordinate through the recording, cancelling and
 * recordRequested flags.
 */
package com.tormerex.cloud.module.exam.activity2;

import android.content.Context;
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
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.background2.BackgroundTaskManager;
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
 * The activity is its own click listener for every tappable view and its own recorder callback, so
 * one onClick and the onRecord* methods serve the whole screen.
 */
public class AddExamHonorByConditionActivity extends BaseActivity implements View.OnClickListener, IAudioRecordCallback {
    private LinearLayout ll_pic;

    private TextView tv_aim, tv_byScore, tv_byOrder;


    private AppCompatEditText et_content;
    private SwitchCompat sw;
    private ImageView addImage, addCamera, addAudio, iv_audio_cancel;
    private SelectPicFragment picFragment;
    private TextView tv_honor;
    private TextView tv_audio;
    /**
     * Set only by the honor chooser result (request 99); submitHonor refuses to send while it is
     * empty.
     */
    private String honorTypeId;
    private String initialContent;
    /**
     * Non-null only after a recording longer than one second succeeds; cleared by the audio cancel
     * button. Either this or non-blank text is required to send.
     */
    private Sound sound;
    private LinearLayout ll_audio;
    //录音相关
    private AudioRecorder audioRecorder;
    /**
     * Becomes true in onRecordStart, not in startRecord, so it reflects the recorder actually
     * running; stopRecord and onDestroy reset it.
     */
    private boolean recording = false;
    /**
     * Tracks whether the finger is currently outside the record button, so the cancel tip is
     * redrawn only when that state flips.
     */
    private boolean cancelling = false;
    /**
     * True while the finger is held on the record button. It lets a permission grant or recorder
     * start that arrives after the finger is lifted be ignored.
     */
    private boolean recordRequested = false;
    private TextView timerTipView;
    private FrameLayout audioTimerLayout;
    private LinearLayout timerTipLayout;
    private Chronometer recordTimer;
    private LinearLayout recordLayout;
    private Button recordButton;
    private TextView recordHintView;
    //选择人的相关的
    private String targetUserId;
    private String targetUserName;
    /**
     * Final recipient list sent by submitHonor; it is seeded from the intent target, replaced by a
     * manual pick, and replaced again by collectSelectedUsers whenever the conditions yield
     * anyone.
     */
    private ArrayList<SUser> selectedUsers = new ArrayList<>();
    private ArrayList<OrgNode> selectedOrgNodes = new ArrayList<>();
    private ArrayList<PositionOrgNode> selectedPositionNodes = new ArrayList<>();
    private ArrayList<Role> selectedRoles = new ArrayList<>();

    /**
     * Drives the duration label during playback: progress is shown in whole seconds, for example
     * 2750 ms becomes 2", and completion restores the full clip length.
     */
    private AudioPlayer.PlayListener playListener = new AudioPlayer.PlayListener() {
        @Override
        public void onPrepare(String url) {

        }

        @Override
        public void onStart(String url) {

        }

        @Override
        public void onProgress(String url, long progress, long duration) {
            tv_audio.setText(progress / 1000 + "\"");
        }

        @Override
        public void onComplete(String url) {
            tv_audio.setText(sound.Size / 1000 + "\"");
        }

        @Override
        public void onStop(String url) {

        }

        @Override
        public void onError(String url) {
            ToastUtil.show("播放失败");
        }
    };
    //获取所有人
    ArrayList<CommentUser> allUsers = new ArrayList<CommentUser>();
    //获取到的各类人的集合
    ArrayList<List<CommentUser>> commentUserGroups;
    //各类人
    List<CommentUser> passUsers, unPassUsers, unExamUsers;
    //按分数大于x
    ArrayList<CommentUser> scoreUsers = new ArrayList<CommentUser>();
    //按排名前x
    ArrayList<CommentUser> orderUsers = new ArrayList<CommentUser>();


    //输入框结果
    String scoreThreshold = "0";
    /**
     * The defaults only seed the input texts; scoreUsers and orderUsers stay empty until a
     * condition screen returns a value, so neither condition applies before the user sets it.
     */
    String orderCount = "1";
    //只奖励考试通过的人
    boolean passSwitchOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "listUsers" extra must hold at least three lists in the order passed, not passed,
        // not examined; splitUserGroups reads indices 0 to 2 without checks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_add_exam_honor_by_condition_activity);
        Intent intent = getIntent();
        //获取到的各类人的集合
        commentUserGroups = (ArrayList<List<CommentUser>>) intent.getSerializableExtra("listUsers");
        LogManager.warn("listUsers=" + JsonUtils.toJson(commentUserGroups));

        initialContent = intent.getStringExtra("content");
        targetUserId = intent.getStringExtra("targetUserId");
        targetUserName = intent.getStringExtra("targetUserName");

        // A target passed in by the caller becomes the default recipient, so sending works even if
        // no condition or manual pick is made.
        if (!TextUtils.isEmpty(targetUserId)) {
            selectedUsers.add(new SUser(targetUserId, targetUserName, null));
        }
        setupHeadBar();
        initViews();
        splitUserGroups(commentUserGroups);
    }

    /**
     * Keeps the three groups by index and builds allUsers as their concatenation in that order;
     * allUsers feeds the manual picker and the score filter.
     */
    private void splitUserGroups(ArrayList<List<CommentUser>> commentUserGroups) {
        passUsers = commentUserGroups.get(0);
        unPassUsers = commentUserGroups.get(1);
        unExamUsers = commentUserGroups.get(2);
        allUsers.addAll(passUsers);
        allUsers.addAll(unPassUsers);
        allUsers.addAll(unExamUsers);
        LogManager.warn("PassUsers=" + JsonUtils.toJson(passUsers));
        LogManager.warn("UnPassUsers=" + JsonUtils.toJson(unPassUsers));
        LogManager.warn("UnExamUsers=" + JsonUtils.toJson(unExamUsers));

    }

    /**
     * Send first merges the condition-based recipients and only then validates, so the recipient
     * check in submitHonor sees the merged list.
     */
    private void setupHeadBar() {
        getHeadBar().setTitleText("颁发荣誉");
        getHeadBar().setRightText("发送");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //对要奖励的人取并集
                collectSelectedUsers();
                submitHonor();
            }
        });
    }


    private void setRecordLayoutVisible(boolean visible) {
        recordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * @param computedUsers 通过以上各方式获取课计算的人
     * @return 按分数大于x 获取到的人集合
     */
    private ArrayList<CommentUser> filterByScore(ArrayList<CommentUser> computedUsers) {
        //暂存结果
        ArrayList<CommentUser> newList = new ArrayList<>();
        //不为空的情况下
        if (!TextUtils.isEmpty(scoreThreshold) && computedUsers != null) {
            //转为浮点数 阈值
            float threshold = Float.parseFloat(scoreThreshold);
            for (CommentUser user : computedUsers) {
                if (!TextUtils.isEmpty(user.Score)) {
                    if (Float.parseFloat(user.Score) >= threshold) {
                        newList.add(user);
                    }
                }
            }
        }
        return newList;
    }

    /**
     * Checks run in a fixed order, content or voice first, then recipients, then honor type, and
     * each failure shows a toast and returns. On success the params are built, the four selection
     * lists are handed to ContactsIntents.putDefaultSelectionMap together with params, a
     * background task is queued, and the screen closes with RESULT_OK.
     */
    private void submitHonor() {
        if (sound == null && TextUtils.isEmpty(et_content.getText().toString().trim())) {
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

        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(et_content.getText().toString().trim())) {
            params.put("content", et_content.getText().toString().trim());
        }
        // The images entry is always sent, even when no picture was picked, while content and
        // sound are added only when present.
        params.put("images", JsonUtils.toJson(picFragment.getSelectedImages()));
        if (sound != null) {
            params.put("sound", JsonUtils.toJson(sound));
        }
        params.put("honorTypeId", honorTypeId);
        params.put("Source", getIntent().getStringExtra("source"));
        params.put("SourceId", getIntent().getStringExtra("sourceId"));

        ContactsIntents.putDefaultSelectionMap(params, selectedUsers, selectedOrgNodes, selectedPositionNodes, selectedRoles);
        BackgroundTaskManager.addTask(new CreateHonorTask("Honor/CreateHonor", params));
        setResult(RESULT_OK);
        destroyCurrentActivity();
    }

    /**
     * Returns true when the raw touch point lies left of the view, right of its right edge, or
     * more than 40 px above its top; a point below the view still counts as inside. For example, a
     * view at x 100 with width 200 and top 500 treats (350, 600) and (150, 450) as outside and
     * (150, 470) as inside.
     */
    private static boolean isTouchOutside(View v, MotionEvent event) {
        int l = 0, t = 0;
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        l = location[0];
        t = location[1];
        int width = v.getWidth();
        boolean notLeft = event.getRawX() < l;// 点击位置x坐标与间距坐标比较
        boolean notRight = event.getRawX() > l + width;
        boolean notUp = event.getRawY() < t - 40;// 可根据需要自行截取一部分区域
        return notLeft || notRight || notUp;// 由于不需要细判断居上还是居下这里不作处理

    }

    /**
     * Ends a recording and restores the idle UI. The cancel flag is passed straight to
     * completeRecord, so the recorder decides between keeping and discarding the file.
     */
    private void stopRecord(boolean cancel) {
        recording = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.completeRecord(cancel);
        recordHintView.setText("请按住录音");
        recordLayout.setVisibility(View.GONE);
        stopTimer();
    }

    private void initViews() {
        audioTimerLayout = (FrameLayout) findViewById(R.id.audioTimerLayout);
        timerTipLayout = (LinearLayout) findViewById(R.id.timerTipLayout);
        timerTipView = (TextView) findViewById(R.id.timerTipView);
        recordTimer = (Chronometer) findViewById(R.id.timerView);
        recordLayout = (LinearLayout) findViewById(R.id.recordLayout);
        recordButton = (Button) findViewById(R.id.recordView);
        recordHintView = (TextView) findViewById(R.id.recordHint);

        addAudio = (ImageView) findViewById(R.id.addAudio);
        addCamera = (ImageView) findViewById(R.id.addCamera);
        addImage = (ImageView) findViewById(R.id.addImage);
        ll_audio = (LinearLayout) findViewById(R.id.ll_audio);
        iv_audio_cancel = (ImageView) findViewById(R.id.iv_audio_cancel);
        tv_audio = (TextView) findViewById(R.id.tv_audio);

        ImageView iv_honor_handler = (ImageView) findViewById(R.id.iv_honor_handler);
        tv_honor = (TextView) findViewById(R.id.tv_honor);

        ImageView iv_aim_handler = (ImageView) findViewById(R.id.iv_aim_handler);
        tv_aim = (TextView) findViewById(R.id.tv_aim);
        sw = (SwitchCompat) findViewById(R.id.sw);
        sw.setOnCheckedChangeListener(passSwitchListener);
        tv_byScore = (TextView) findViewById(R.id.tv_byScore);
        tv_byOrder = (TextView) findViewById(R.id.tv_byOrder);

        tv_aim.setText(targetUserName);

        //图片选择
        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
        // The picture picker is a layout fragment; ll_pic is shown only while at least one image
        // is selected.
        picFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_pic);
        et_content = (AppCompatEditText) findViewById(R.id.et_content);
        et_content.setOnClickListener(this);
        et_content.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only warns once the length reaches 400; this listener does not cut the text.
                if (s.toString().length() >= 400) {
                    ToastUtil.show("已达到最大数字啦");
                }
            }
        });
        // The EditText sits in a scrolling parent. Blocking interception for the length of a
        // gesture lets the text scroll itself, and returning false keeps normal EditText handling.
        et_content.setOnTouchListener(new View.OnTouchListener() {
            //获取焦点后,滚动EditText获取更多焦点,到边界值后继续滑动界面

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //解决scrollView中嵌套EditText 导致不能上下滚动的问题
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Interception is given back only on finger up, so after the gesture ends the
                // outer view scrolls again.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);

                }

                return false;
            }
        });
        if (!TextUtils.isEmpty(initialContent)) {
            et_content.setText(initialContent);
            et_content.setSelection(et_content.getText().toString().length());
        }

        picFragment.setOnImageCountChangedListener(new SelectPicFragment.OnImageCountChangedListener() {
            @Override
            public void onImageCountChanged(SelectPicFragment fragment, int selectedImageCount, boolean isAddOne) {
                ll_pic.setVisibility(picFragment.getSelectedImages().size() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        //录音相关
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Press requests the audio permission with request code 200; recording starts from
                // the grant callback, not directly from the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    recordRequested = true;
                    //请求获取权限
                    requestPermission(200,
                            Permissions.audioPermissions, "录音消息需要使用录音权限，请授予录音权限",
                            new SimplePermissionHandler() {
                                @Override
                                protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
                                    ToastUtil.show("没有录音权限");
                                }

                                @Override
                                protected void onRequestSuccess(int requestCode) {
                                    super.onRequestSuccess(requestCode);
                                    // A grant that arrives after the finger was lifted starts nothing.
                                    if (!recordRequested) {
                                        return;
                                    }
                                    initRecorder();
                                    startRecord();
                                }
                            });
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    recordRequested = false;
                    if (audioRecorder != null) {
                        stopRecord(isTouchOutside(view, event));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Moving updates the cancel tip, which setCancelState ignores until recording
                    // has actually begun.
                    recordRequested = true;
                    setCancelState(isTouchOutside(view, event));
                }
                return false;
            }
        });

        addImage.setOnClickListener(this);
        addCamera.setOnClickListener(this);
        addAudio.setOnClickListener(this);
        tv_honor.setOnClickListener(this);
        iv_honor_handler.setOnClickListener(this);
        tv_aim.setOnClickListener(this);
        tv_byScore.setOnClickListener(this);
        tv_byOrder.setOnClickListener(this);
        iv_aim_handler.setOnClickListener(this);
        iv_audio_cancel.setOnClickListener(this);
        ll_audio.setOnClickListener(this);

    }
    /************************ 录音处理 start ****************************/

    private void setCancelState(boolean cancel) {
        // Does nothing before recording starts or when the inside/outside state is unchanged, so
        // repeated moves do not reset the tip and background on every event.
        if (!recording) {
            return;
        }
        if (cancelling == cancel) {
            return;
        }

        cancelling = cancel;
        updateCancelTip(cancelling);
    }


    private void initRecorder() {
        // Created once on first use and reused for later recordings; the activity is passed as the
        // callback.
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder(mContext, RecordType.AAC, 120, this);
        }
    }


    private void updateCancelTip(boolean cancel) {
        if (cancel) {
            timerTipView.setText(R.string.recording_cancel_tip);
            timerTipLayout.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
        } else {
            timerTipView.setText(R.string.recording_cancel);
            timerTipLayout.setBackgroundResource(0);
        }
    }

    /**
     * Only asks the recorder to start; recording becomes true and the timer starts later in
     * onRecordStart.
     */
    private void startRecord() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.startRecord();
        cancelling = false;
    }


    private void startTimer() {
        audioTimerLayout.setVisibility(View.VISIBLE);
        // Resetting the base to now makes the chronometer count from zero for each recording;
        // stopTimer resets it again.
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.start();
    }

    private void stopTimer() {
        audioTimerLayout.setVisibility(View.GONE);
        recordTimer.stop();
        recordTimer.setBase(SystemClock.elapsedRealtime());
    }

    @Override
    public void onRecordReady() {

    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        // recording is set even if the finger is already up, so a later stop or failure is
        // handled, but the tip and timer are shown only while recordRequested is still true.
        recording = true;
        if (!recordRequested) {
            return;
        }

        updateCancelTip(false);
        startTimer();
    }

    @Override
    public void onRecordSuccess(File audioFile, long time, RecordType recordType) {

        // The time is in milliseconds, judging by the /1000 seconds label, so clips of one second
        // or less are deleted and rejected. For example, 3500 gives a 3" clip, while 900 is
        // discarded.
        if (time > 1000) {
            //获取到音频
            sound = new Sound(time, audioFile.getAbsolutePath());
            //显示音频的相关的状态
            ll_audio.setVisibility(View.VISIBLE);
            tv_audio.setText(time / 1000 + "\"");
        } else {
            audioFile.delete();
            ToastUtil.show("录音时间太短，请重新再录");
        }

    }

    @Override
    public void onRecordFail() {
        // A failure is reported only while recording is true, so a failure after stopRecord or
        // onDestroy shows no toast.
        if (recording) {
            ToastUtil.show(R.string.recording_error);
        }
    }

    @Override
    public void onRecordCancel() {

    }

    @Override
    public void onRecordReachedMaxTime(final int maxTime) {
        // The timer stops at once, but the recorder is told to keep the clip only if the user
        // confirms. Cancel and the non-cancelable dialog leave it unsaved.
        stopTimer();

        DialogBuilderFactory.createBuilder(mContext).setMessage("录音达到最大时间，是否保存").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (audioRecorder != null) {
                    audioRecorder.handleEndRecord(true, maxTime);
                }
            }
        }).setNegativeButton("取消", null).setCancelable(false).show();
    }


    /************************ 录音处理 end ****************************/
    private void hideKeyboard() {
        InputMethodManager mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
        et_content.clearFocus();
    }



    /**
     * Takes the first N users of the passed list followed by the not-passed list, keeping the
     * order they arrived in, and never includes the not-examined group. N is capped at the group
     * size; for example, "5" with three passed and one not passed yields four users.
     */
    private ArrayList<CommentUser> filterByOrder() {
        //暂存结果
        ArrayList<CommentUser> newList = new ArrayList<>();
        //不为空的情况下
        if (!TextUtils.isEmpty(orderCount) && commentUserGroups != null) {
            List<CommentUser> users = new ArrayList<>();
            //所有参加考试的人
            users.addAll(passUsers);
            users.addAll(unPassUsers);

            LogManager.warn("users =" + JsonUtils.toJson(users));

            // Integer.parseInt throws on text that is not a whole number; a value of 0 or less
            // gives an empty result.
            int count = Integer.parseInt(orderCount) > users.size() ? users.size() : Integer.parseInt(orderCount);

            for (int i = 0; i < count; i++) {
                newList.add(users.get(i));
            }
        }
        return newList;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.et_content) {//获取焦点，关闭其它部分面板
            if (recordLayout.getVisibility() == View.VISIBLE) {
                setRecordLayoutVisible(false);
            }
        } else if (id == R.id.addImage) {//选择图片
            hideKeyboard();
            setRecordLayoutVisible(false);
            picFragment.openAlbum();
        } else if (id == R.id.addCamera) {//拍照
            hideKeyboard();
            setRecordLayoutVisible(false);
            picFragment.openCameraWithAlbum();
        } else if (id == R.id.addAudio) {//点击“语音”后的选择处理
            hideKeyboard();
            setRecordLayoutVisible(true);
        } else if (id == R.id.tv_honor || id == R.id.iv_honor_handler) {//选择勋章
            jumpToActivityForResult(HonorChooseActivity.class, getCustomTheme(), 99);
        } else if (id == R.id.tv_aim) {//选择人
            Intent intent = new Intent(mContext, SelectPersonActivity.class);
            intent.putExtra("calcUserList", allUsers);
            jumpToActivityForResult(intent, 981);
        } else if (id == R.id.tv_byScore) {//输入分数，根据分数计算
            // The upper bound sent to the score input is the first passed user's score, or else
            // the first not-passed user's score, or "100" when both lists are empty.
            String maxScore = "100";
            //设置最大值
            if (passUsers != null && passUsers.size() > 0) {
                maxScore = passUsers.get(0).Score;
            } else if (unPassUsers != null && unPassUsers.size() > 0) {
                maxScore = unPassUsers.get(0).Score;
            }
            Intent intent = new Intent(mContext, ExamInputConditionActivity.class);
            intent.putExtra("operateType", "byScore");
            intent.putExtra("maxScore", maxScore + "");
            jumpToActivityForResult(intent, 10001);
        } else if (id == R.id.tv_byOrder) {//输入排名，根据排名计算
            Intent intent = new Intent(mContext, ExamInputConditionActivity.class);
            intent.putExtra("operateType", "byOrder");
            // The rank limit counts only users who took the exam, matching the lists filterByOrder
            // draws from.
            int maxCount = 0;
            if (passUsers != null) {
                maxCount += passUsers.size();
            }
            if (unPassUsers != null) {
                maxCount += unPassUsers.size();
            }
            intent.putExtra("maxOrder", maxCount);
            jumpToActivityForResult(intent, 10002);
        } else if (id == R.id.iv_audio_cancel) {//去掉语音
            ll_audio.setVisibility(View.GONE);
            if (sound != null) {
                // Playback is stopped before the file is deleted, and the file is removed from
                // disk, so a removed clip cannot be played again.
                if (AudioPlayer.isCurrent(sound.Url)) {
                    AudioPlayer.stop();
                }
                new File(sound.Url).delete();
            }
            sound = null;
        } else if (id == R.id.ll_audio) {//播放语音
            if (sound != null) {
                AudioPlayer.play(sound.Url, playListener);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 99:
                    if (data == null) {
                        return;
                    }
                    honorTypeId = data.getStringExtra("honorId");
                    tv_honor.setText(data.getStringExtra("honorName"));
                    break;
                case 981:
                    if (data == null) {
                        return;
                    }
                    ArrayList<CommentUser> resultList = (ArrayList<CommentUser>) data.getSerializableExtra("resultList");
                    LogManager.warn("接收 resultList=" + JsonUtils.toJson(resultList));
                    // An empty pick leaves the current recipients and label unchanged; a non-empty
                    // pick replaces selectedUsers entirely.
                    if (resultList.size() <= 0) {
                        return;
                    }
                    selectedUsers.clear();
                    for (CommentUser m : resultList) {
                        selectedUsers.add(new SUser(m.UserId, m.UserName, m.UserIco));
                    }
                    // The label shows the first name and the total, for example three users
                    // starting with a name X give "X...(3)人".
                    tv_aim.setText(resultList.get(0).UserName + "..." + "(" + resultList.size() + ")人");
                    break;
                case 10001:
                    if (data == null) {
                        return;
                    }
                    scoreThreshold = data.getStringExtra("data");
                    tv_byScore.setText(scoreThreshold + "分以上(含" + scoreThreshold + "分)");
                    // The score filter runs over allUsers, so users in the not-examined group who
                    // have a score can also match, unlike the rank filter.
                    scoreUsers = filterByScore(allUsers);
                    LogManager.warn("scoreList=" + JsonUtils.toJson(scoreUsers));
                    break;
                case 10002:
                    if (data == null) {
                        return;
                    }
                    orderCount = data.getStringExtra("data");
                    tv_byOrder.setText(orderCount + "名以上(含" + orderCount + "名)");
                    orderUsers = filterByOrder();
                    LogManager.warn("orderList=" + JsonUtils.toJson(orderUsers));
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops playback of this clip and discards any recording in progress so the recorder does
        // not keep writing after the screen closes.
        if (sound != null && AudioPlayer.isCurrent(sound.Url)) {
            AudioPlayer.stop();
        }
        if (audioRecorder != null) {
            recording = false;
            audioRecorder.completeRecord(true);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the recording panel; only a second press leaves the screen.
        if (recordLayout.getVisibility() == View.VISIBLE) {//如果语音播放面板显示着，先关闭语音面板
            setRecordLayoutVisible(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only stores the switch state; its effect is applied when Send runs collectSelectedUsers.
     */
    private CompoundButton.OnCheckedChangeListener passSwitchListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            passSwitchOn = isChecked;
        }
    };

    /**
     * 将要奖励的各种方式的人进行校验 存储
     */
    private void collectSelectedUsers() {
        //根据条件对要奖励的人取并集
        ArrayList<CommentUser> calcUsers = new ArrayList<>();

        // The merge starts from an empty list on each Send, and the stored score and rank results
        // are reused as last computed.
        LogManager.warn("swState=" + passSwitchOn);

        //开关开了，
        if (passSwitchOn) {
            //去重，防重复添加
            calcUsers.remove(passUsers);
            //考试通过的人 加入列表
            calcUsers.addAll(passUsers);
        }
        //按分数大于x 排名前x的
        //先去重再把全部添加
        calcUsers.removeAll(scoreUsers);
        calcUsers.addAll(scoreUsers);
        calcUsers.removeAll(orderUsers);
        calcUsers.addAll(orderUsers);

        // When no condition matches, selectedUsers is left as it was, so the intent target or the
        // manual pick is sent instead; any match replaces them.
        if (calcUsers.size() > 0) {
            //清空全局的
            selectedUsers.clear();
            //赋值给全局
            for (CommentUser m : calcUsers) {
                selectedUsers.add(new SUser(m.UserId, m.UserName, m.UserIco));
            }
            LogManager.warn("最后结果：" + JsonUtils.toJson(calcUsers));
        }


    }
}
