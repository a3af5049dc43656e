/*
 * Screen for composing and sending an instruction. An instruction can carry text, pictures from a
 * SelectPicFragment, one hold-to-record voice clip, one cloud-disk file, a single executor,
 * helpers, copy recipients and an optional finish time. Executor, helpers, copy recipients and the
 * file come back through onActivityResult from picker activities. Those same fields are what
 * restoreDraft reads and handleExit writes, as a JSON InstructionCache under draft key 1004.
 * Sending runs validateAndSubmit and then submitInstruction, which clears the draft, queues a
 * CreateInstructionRequest and closes the screen without waiting for a reply. onCreate must call
 * initViews before restoreDraft, because restoring writes into the views that initViews binds.
 */
package com.tormerex.cloud.instruction.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.tormerex.cloud.activity.ContactsActivity;
import com.tormerex.cloud.activity.FilesChooseFromCloudDiskActivity;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.cache.DraftCache;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.Instruction;
import com.tormerex.cloud.bean.InstructionCache;
import com.tormerex.cloud.bean.InstructionUser;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.instruction.R;
import com.tormerex.cloud.instruction.request.CreateInstructionRequest;
import com.tormerex.cloud.network.request.RequestManager;
import com.tormerex.cloud.sortkey.AudioPlayer;
import com.tormerex.cloud.sortkey.DateUtils;
import com.tormerex.cloud.sortkey.DialogUtil;
import com.tormerex.cloud.sortkey.IntentFactory;
import com.tormerex.cloud.sortkey.JsonUtil;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.sortkey.PermissionUtils;
import com.tormerex.cloud.view.DayTimePicker;
import com.tormerex.cloud.view.ScrollViewAdvance;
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
 * The activity is its own long-click listener for the audio row, and its own recorder callback,
 * passed to AudioRecorder in createRecorder.
 */
public class AddInstructionActivity extends BaseActivity implements View.OnLongClickListener,IAudioRecordCallback{
    private TextView dutyView, timeView, audioView, fileView, assistView, copyView;
    private EditText contentEdit;
    private SimpleUser executor;
    private View picLayout, fileLayout, audioLayout, recordLayout;
    private Sound sound;
    private TextView timerTipView;
    private Chronometer timerView;
    private CloudFile cloudFile;
    private Button recordButton;
    private TextView recordHint;
    private ScrollViewAdvance scrollView;
    /**
     * Set true in onRecordStart and false in completeRecord; updateCancelState and onRecordFail
     * only act while it is true.
     */
    private boolean isRecording = false;
    private SelectPicFragment selectPicFragment;
    /**
     * Whether the finger was last seen outside the record button; updateCancelState redraws the
     * tip only when this value flips.
     */
    private boolean isCancelling = false;
    /**
     * Created lazily on the first press that passes the permission check, then reused for every
     * later recording; onDestroy completes it with cancel.
     */
    private AudioRecorder recorder;
    private LinearLayout timerTipLayout;
    private View audioTimerLayout;
    private String initialContent;// 传入的初始内容
    private AlertDialog dateDialog;
    /**
     * True while a finger is on the record button, so onRecordStart only switches the button and
     * timer UI if the press is still held when recording really begins.
     */
    private boolean isTouching = false;
    /**
     * Holds a "yyyy-MM-dd HH:mm" string chosen in the date dialog, or stays empty when unset or
     * when the executor is to set the time.
     */
    private String finishTime = "";
    /**
     * The id builders hold comma-joined ids sent to the server; the name builders hold the display
     * text of at most three names; drafts and hasUnsavedContent read both.
     */
    private StringBuilder helperIdsBuilder = new StringBuilder(), helperNamesBuilder = new StringBuilder(), copyIdsBuilder = new StringBuilder(), copyNamesBuilder = new StringBuilder();
    private String cloudFileId; // 云盘文件ID
    /**
     * Cleared while the dialog's switch is on, which makes validateAndSubmit skip both finish-time
     * checks.
     */
    private boolean needsFinishTime = true;
    /**
     * These lists are passed to ContactsActivity as preselected ids and as ids to hide;
     * onActivityResult and restoreDraft keep them in step with the id builders.
     */
    public ArrayList<String> helperIds = new ArrayList<String>(), copyIds = new ArrayList<String>();

    /**
     * Minute precision; the same format fills finishTime, builds "now" in validateAndSubmit and
     * parses both sides in isBefore, so all of them compare alike.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Content passed in by intent wins and no draft is offered; otherwise a non-empty draft
     * triggers a dialog, where confirming refills every non-null cached field and cancelling wipes
     * the stored draft.
     */
    private void restoreDraft() {
        if (!TextUtils.isEmpty(initialContent)) {
            // 使用传入的内容
            contentEdit.setText(initialContent);
            // Puts the cursor after the last character, so typing continues the given text.
            contentEdit.setSelection(contentEdit.getText().toString().length());
        } else {
            // 获取用户草稿
            final String draft = DraftCache.get(1004);
            LogUtil.log("cache    " + draft);
            if (!TextUtils.isEmpty(draft)) {
                DialogUtil.createBuilder(this).setMessage("是否使用保存过的草稿").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When fromJson yields null nothing is restored, and the stored draft is
                        // left in place.
                        InstructionCache cache = JsonUtil.fromJson(draft, InstructionCache.class);
                        if (cache != null) {
                            contentEdit.setText(cache.content);
                            contentEdit.setSelection(contentEdit.getText().toString().length());
                            if (cache.excutorUser != null) {
                                executor = cache.excutorUser;
                                dutyView.setText(executor.UserName);
                            }
                            if (cache.helperIds != null) {
                                // The list objects are replaced by the cached ones, so later
                                // picker results clear and refill these restored lists rather than
                                // the original ones.
                                helperIds = cache.helperIds;
                            }
                            if (cache.copyIds != null) {
                                copyIds = cache.copyIds;
                            }
                            if (cache.sbHelperIds != null) {
                                helperIdsBuilder =new StringBuilder(cache.sbHelperIds);
                            }
                            if (cache.sbHelperNames != null){
                                helperNamesBuilder =new StringBuilder(cache.sbHelperNames);
                                assistView.setText(helperNamesBuilder.toString());
                            }
                            if (cache.sbCopyIds != null) {
                                copyIdsBuilder =new StringBuilder(cache.sbCopyIds);
                            }
                            if (cache.sbCopyNames != null){
                                copyNamesBuilder = new StringBuilder(cache.sbCopyNames);
                                copyView.setText(copyNamesBuilder.toString());
                            }
                            if (cache.images != null) {
                                selectPicFragment.setImages(cache.images);
                            }
                            if (cache.sound != null) {
                                sound = cache.sound;
                                audioLayout.setVisibility(View.VISIBLE);
                                audioView.setText(cache.soundText);
                            }
                            if (cache.cloudFile != null) {
                                cloudFile = cache.cloudFile;
                                // The id is restored alongside the file because submitInstruction
                                // checks only cloudFileId when deciding to attach the file.
                                cloudFileId = cache.cloudFile.Id;
                                fileLayout.setVisibility(View.VISIBLE);
                                fileView.setText(cloudFile.name);
                            }
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining stores an empty string, so the same draft is not offered on
                        // the next visit.
                        DraftCache.put(1004, "");
                    }
                }).show();
            }
        }
    }

    /**
     * 校验数据并提交
     */
    private void validateAndSubmit(SimpleUser executor, String helperIds, String copyIds, String content, String finishTime) {
        // Checks run in order: something to send (text, an image, a recording or a file), then an
        // executor, then the finish time only if one is required; the first failure shows a toast
        // and stops.
        if (TextUtils.isEmpty(content) && (selectPicFragment.getImages() == null || selectPicFragment.getImages().isEmpty()) && sound == null && cloudFile == null) {
            ToastUtil.show("请输入指令内容、图片、录音或文件");
        } else if (executor == null) {
            ToastUtil.show("请输入责任人");
        } else {
            if (needsFinishTime) {
                if (TextUtils.isEmpty(finishTime)) {
                    ToastUtil.show("请设置指定完成时间");
                    return;
                }
                // Both sides are formatted to the minute, so a time inside the current minute
                // fails the equality test and any earlier minute fails isBefore; only a later
                // minute passes.
                if(TextUtils.equals(finishTime,dateFormat.format(new Date()))  || isBefore(finishTime,dateFormat.format(new Date()))){
                    ToastUtil.show("所选时间不符合,请选择当前时间之后的完成时间");
                    return;
                }
            }
            submitInstruction(executor, helperIds, copyIds, content, finishTime);
        }
    }

    /**
     * Binds the head bar and every view. The left button and the system back key both lead to
     * handleExit, and the right button sends the current field values.
     */
    private void initViews() {
        getHeadBar().setTitleText("创建指令");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightText("发送");
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExit();
            }
        });
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is trimmed, and helpers and copies go out as the comma-joined id
                // strings, not as the lists.
                validateAndSubmit(executor, helperIdsBuilder.toString(), copyIdsBuilder.toString(), contentEdit.getText().toString().trim(), finishTime);
            }
        });
        scrollView = ((ScrollViewAdvance) findViewById(R.id.scrollView));
        scrollView.setScrollListener(new ScrollViewAdvance.ScrollListener() {
            @Override
            public void onScroll() {
               // Any scroll hides the record panel, so it does not stay open over content the user
               // scrolled to.
               setRecordLayoutVisible(false);
            }
        });
        audioTimerLayout = findViewById(R.id.audioTimerLayout);
        timerView = ((Chronometer) findViewById(R.id.timerView));
        timerTipView = ((TextView) findViewById(R.id.timerTipView));
        timerTipLayout = ((LinearLayout) findViewById(R.id.timerTipLayout));
        dutyView = ((TextView) findViewById(R.id.tv_duty));
        timeView = ((TextView) findViewById(R.id.tv_time));
        audioView = ((TextView) findViewById(R.id.tv_audio));
        fileView = ((TextView) findViewById(R.id.tv_file));
        assistView = ((TextView) findViewById(R.id.tv_assist));
        copyView = ((TextView) findViewById(R.id.tv_copy));
        contentEdit = ((EditText) findViewById(R.id.et_content));
        picLayout = findViewById(R.id.ll_pic);
        fileLayout = findViewById(R.id.ll_file);
        audioLayout = findViewById(R.id.ll_audio);
        recordButton = ((Button) findViewById(R.id.recordView));
        recordHint = ((TextView) findViewById(R.id.recordHint));
        recordLayout = findViewById(R.id.recordLayout);
        audioLayout.setOnLongClickListener(this);
        // The picture picker is a fragment from the layout; its listener shows picLayout only
        // while at least one image is selected.
        selectPicFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_pic);
        selectPicFragment.setSelectPicListener(new SelectPicFragment.SelectPicListener() {
            @Override
            public void onImageChanged(SelectPicFragment fragment, int position, boolean isCamera) {
                picLayout.setVisibility(selectPicFragment.getImages().size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        // DOWN checks permission, then creates the recorder and starts; UP or CANCEL finishes,
        // discarding the clip when the finger ended outside; MOVE only updates the cancel tip.
        // Every branch returns false, so the button's own touch handling still runs.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!checkRecordPermission()) {
                        return false;
                    }
                    isTouching = true;
                    createRecorder();
                    startRecord();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    isTouching = false;
                    // The recorder is null only if no press has yet passed the permission check,
                    // so a release with nothing recording is ignored.
                    if (recorder == null) {
                        return false;
                    }
                    completeRecord(isOutsideView(view, event));
                }else if(event.getAction() == MotionEvent.ACTION_MOVE){
                    isTouching = true;
                    updateCancelState(isOutsideView(view, event));
                }
                return false;
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a toast is shown once the text reaches 400 characters; this watcher does
                // not trim the text.
                if (s.length() >= 400) {
                    ToastUtil.show("字数已经达到400上限！");
                }
            }
        });
    }

    /**
     * 提交指令
     */
    private void submitInstruction(final SimpleUser executor, final String helperIds, String copyIds, final String content, final String finishTime) {
        //清除缓存
        DraftCache.put(1004, "");
        // Clears the draft first, then builds the parameter map; optional keys are added only when
        // there is a value. If the caller asked for a result, a placeholder Instruction is also
        // returned, and it is embedded in the request. The request is queued and the screen closes
        // at once.
        String excutor = executor.Id, defineDate = null, file = null, audio = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("excutor", excutor);
        params.put("helperIds",helperIds);
        params.put("ccUserIds", copyIds);
        params.put("content", content);
        if (!TextUtils.isEmpty(cloudFileId)) {
            List<String> fileIds = new ArrayList<String>();
            fileIds.add(cloudFileId);
            // The single file id is wrapped in a one-element list, so the server receives a JSON
            // array under InstructionFileId.
            file = JsonUtil.toJson(fileIds);
            params.put("InstructionFileId", file);
        }
        if (!TextUtils.isEmpty(finishTime)) {
            defineDate = finishTime;
            // The "date" key is left out entirely when finishTime is empty, which is the case when
            // the executor is to choose the time.
            params.put("date", defineDate);
        }
        if (sound != null) {
            audio = JsonUtil.toJson(sound);
            params.put("sound", audio);
        }
        // Images are always sent, as a JSON list that may be empty.
        String images = JsonUtil.toJson(selectPicFragment.getImages());
        params.put("images", images);

        // Clears the editor before the screen closes.
        contentEdit.setText(null);
        ToastUtil.show("正在创建指令");
        // 生成一个假数据 传给上一个页面
        if (getIntent().getBooleanExtra("result", false)) {
            Instruction instruction = new Instruction();
            // The fixed Id "create" marks the placeholder.
            instruction.Id = "create";
            instruction.Content = content;
            instruction.FinishTime = finishTime;
            instruction.CreateTime = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            instruction.Creator = new InstructionUser();
            instruction.Creator.Id = AppContext.getInstance().getLoginUser().Id;
            instruction.Creator.Name = AppContext.getInstance().getLoginUser().UserName;
            instruction.Creator.HeadIcon = AppContext.getInstance().getLoginUser().HeadIco;
            instruction.Executor = new InstructionUser();
            instruction.Executor.Name = executor.UserName;
            instruction.Executor.HeadIcon = executor.HeadImgAddress;
            // Overwrites the FinishTime set above with a seconds-precision form, so a time part of
            // "10:30" becomes "10:30:00".
            instruction.FinishTime = DateUtils.convert(finishTime, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss");
            instruction.Type = 2;
            instruction.Statu = 2;
            if (cloudFile != null) {
                instruction.yunpanattrs = new ArrayList<CloudFile>();
                instruction.yunpanattrs.add(cloudFile);
            }
            if (sound != null) {
                instruction.sounds = new ArrayList<Sound>();
                instruction.sounds.add(sound);
            }

            if (selectPicFragment.getImages().size() > 0) {
                instruction.files = new ArrayList<Picture>();
                for (int i = 0; i < selectPicFragment.getImages().size(); i++) {
                    Picture picture = new Picture();
                    picture.PicUrl = "file://" + ((SelectImage) selectPicFragment.getImages().get(i)).path;
                    picture.minPicUrl = picture.PicUrl;
                    instruction.files.add(picture);
                }
            }
            // The placeholder also travels with the request as JSON under localObject.
            params.put("localObject", JsonUtil.toJson(instruction));

            Intent intent = new Intent();
            intent.putExtra("instruction", instruction);
            // -1 is Activity.RESULT_OK, the code onActivityResult callers test for.
            setResult(-1, intent);
        }
        // The request is only queued here; the activity is destroyed right after, so any reply is
        // handled by the request class, not by this screen.
        RequestManager.add(new CreateInstructionRequest("mInstruction/CreateInstructionRelase", params));
        destroyCurrentActivity();
    }

    /**
     * Passing true discards the clip. The method clears the keep-screen-on flag set in
     * startRecord, then resets the hint, panel and timer.
     */
    private void completeRecord(boolean cancel) {
        isRecording = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        recorder.completeRecord(cancel);
        recordHint.setText("请按住录音");
        recordLayout.setVisibility(View.GONE);
        hideTimer();
    }

    /**
     * A point counts as outside if it lies left or right of the view, or more than 40 pixels above
     * its top edge; below the view still counts as inside. Example: for a button at screen x 100,
     * width 200 and top 500, (350, 600) is outside, (150, 470) is inside and (150, 450) is
     * outside.
     */
    private static boolean isOutsideView(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth() || event.getRawY() < location[1] - 40;
    }

    /**
     * A first back press only closes an open record panel. If anything was entered, a dialog
     * offers to save a draft: confirming serializes every field, cancelling wipes any stored
     * draft, and both close the screen.
     */
    private void handleExit() {
        if (recordLayout.getVisibility() == View.VISIBLE) {
            setRecordLayoutVisible(false);
            return;
        }
        // With nothing entered, the screen closes and the stored draft is not touched.
        if (hasUnsavedContent())
            DialogUtil.createBuilder(this).setMessage("你有填写的内容,是否保存到草稿").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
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
                    cache.images = selectPicFragment.getImages();
                    cache.sound = sound;
                    // The shown duration label is saved so restoreDraft can put the same text back
                    // without measuring the clip.
                    cache.soundText = audioView.getText().toString().trim();
                    String cacheJson = JsonUtil.toJson(cache);
                    LogUtil.log("toJson    " + cacheJson);
                    DraftCache.put(1004, cacheJson);
                    destroyCurrentActivity();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DraftCache.put(1004, "");
                    destroyCurrentActivity();
                }
            }).show();
        else
            destroyCurrentActivity();
    }

    /**
     * Does nothing unless a recording is running and the inside/outside state has actually
     * changed, so MOVE events do not redraw the tip on every pixel.
     */
    private void updateCancelState(boolean isCancel) {
        if (!isRecording || (isCancelling == isCancel)) {
            return;
        }
        isCancelling = isCancel;
        showCancelTip(isCancel);
    }

    /**
     * true shows the release-to-cancel text on a red background; false restores the normal text
     * and removes the background.
     */
    private void showCancelTip(boolean show) {
        if (show) {
            timerTipView.setText(com.netease.nim.uikit.R.string.recording_cancel_tip);
            timerTipLayout.setBackgroundResource(com.netease.nim.uikit.R.drawable.nim_cancel_record_red_bg);
        } else {
            timerTipView.setText(com.netease.nim.uikit.R.string.recording_cancel);
            timerTipLayout.setBackgroundResource(0);
        }
    }

    /**
     * A false result makes the touch handler ignore the press, so no recorder is created or
     * started.
     */
    private boolean checkRecordPermission() {
        return PermissionUtils.checkPermission(mContext, Manifest.permission.RECORD_AUDIO, 200, "请您授予录音的权限 否则无法发送语音消息");
    }

    /**
     * Only one recorder is ever built; later presses reuse it.
     */
    private void createRecorder() {
        if (recorder == null) {
            recorder = new AudioRecorder(mContext, RecordType.AAC, 120, this);
        }
    }

    /**
     * Keeps the screen on for the length of the recording, and resets isCancelling so the first
     * move outside the button shows the cancel tip.
     */
    private void startRecord() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        recorder.startRecord();
        isCancelling = false;
    }

    /**
     * 显示录音Timer
     */
    private void showTimer() {
        // Setting the base to now makes the chronometer count up from zero.
        audioTimerLayout.setVisibility(View.VISIBLE);
        timerView.setBase(SystemClock.elapsedRealtime());
        timerView.start();
    }

    /**
     * 关闭录音Timer
     */
    private void hideTimer() {
        audioTimerLayout.setVisibility(View.GONE);
        timerView.stop();
        // Resetting the base after stopping makes the next showTimer start from zero as well.
        timerView.setBase(SystemClock.elapsedRealtime());
    }

    /*** 创建日期选择对话框**/
    private void showDatePicker() {
        // Builds the finish-time dialog, with the picker starting at the current moment; onClick
        // builds it once and reuses it. The switch turns off the finish-time requirement and
        // disables the picker.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.instruction_dialog_date_picker_layout, null);
        final DayTimePicker picker = (DayTimePicker) dialogView.findViewById(R.id.picker);
        Calendar nowTimeCalendar = Calendar.getInstance();
        nowTimeCalendar.setTimeInMillis(System.currentTimeMillis());
        picker.init(nowTimeCalendar, true, null);
        SwitchCompat switchCompat = ((SwitchCompat) dialogView.findViewById(R.id.switchCompat));
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switch on means the executor chooses the time, so no time is required and the
                // picker is greyed out.
                needsFinishTime = !isChecked;
                picker.setEnabled(!isChecked);
            }
        });
        dateDialog = DialogUtil.createBuilder(this).setTitle("指令结束时间").setView(dialogView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (needsFinishTime) {
                    Calendar calendar = picker.getCalendar();
                    // Compares to the millisecond at the moment of confirming; validateAndSubmit
                    // checks again, at minute precision, when sending.
                    if (calendar.after(Calendar.getInstance())) {
                        dialog.dismiss();
                        String time = dateFormat.format(calendar.getTime());
                        LogUtil.log("Date_time-----" + time);
                        timeView.setText(time + "");
                        finishTime = time;
                    } else {
                        // A time not after now leaves finishTime and the label unchanged.
                        ToastUtil.show("请选择当前时间之后的时间");
                    }
                } else {
                    dialog.dismiss();
                    timeView.setText("由责任人指定完成时间");
                    // An empty finishTime makes submitInstruction omit the "date" key.
                    finishTime = "";
                }
            }
        }).setNegativeButton("取消", null).create();
    }

    @Override
    protected void onDestroy() {
        // Discards a recording still running when the screen goes away.
        if (recorder != null) recorder.completeRecord(true);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code: 100 executor, 101 helpers, 103 copy recipients, 102
        // cloud file; any result other than OK is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                executor = ((SimpleUser) data.getSerializableExtra("selectUser"));
                dutyView.setText(executor.UserName);
            } else if (requestCode == 101) {// 协办人
                // The list and both builders are emptied first, so the returned selection replaces
                // the previous one instead of adding to it.
                helperIds.clear();
                helperIdsBuilder.setLength(0);
                helperNamesBuilder.setLength(0);
                ArrayList<SimpleUser> selectUsers = (ArrayList<SimpleUser>) data.getSerializableExtra("selectUsers");
                for (int i = 0; i < selectUsers.size(); i++) {
                    if (i == selectUsers.size() - 1) {
                        helperIdsBuilder.append(selectUsers.get(i).Id);
                    } else {
                        helperIdsBuilder.append(selectUsers.get(i).Id);
                        helperIdsBuilder.append(",");
                    }
                    // Names stop after the third user and, when more follow, the total is
                    // appended. Example: users A, B, C, D give ids "a,b,c,d" and the names
                    // "A,B,C等4人"; three users give "A,B,C"; one gives "A".
                    if (i <= 2) {
                        helperNamesBuilder.append(selectUsers.get(i).UserName);
                        if (i < selectUsers.size() - 1) {
                            if (i < 2)
                                helperNamesBuilder.append(",");
                            else
                                helperNamesBuilder.append("等" + selectUsers.size() + "人");
                        }
                    }
                    helperIds.add(selectUsers.get(i).Id);
                }
                assistView.setText(helperNamesBuilder.toString());
            } else if (requestCode == 103) {//抄送人
                copyIds.clear();
                copyIdsBuilder.setLength(0);
                copyNamesBuilder.setLength(0);
                ArrayList<SimpleUser> selectUsers = (ArrayList<SimpleUser>) data.getSerializableExtra("selectUsers");
                for (int i = 0; i < selectUsers.size(); i++) {
                    if (i == selectUsers.size() - 1) {
                        copyIdsBuilder.append(selectUsers.get(i).Id);
                    } else {
                        copyIdsBuilder.append(selectUsers.get(i).Id);
                        copyIdsBuilder.append(",");
                    }
                    // Uses the same joining and three-name rule as the helper branch.
                    if (i <= 2) {
                        copyNamesBuilder.append(selectUsers.get(i).UserName);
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
            } else if (requestCode == 102 && data != null) {  //file
                List<CloudFile> files = data.getParcelableArrayListExtra("selectedFiles");
                if (files == null) {
                    return;
                }
                if (files.size() <= 0) {
                    return;
                }
                // Only the first returned file is kept, and only if it has an id; otherwise the
                // current file is left unchanged.
                CloudFile file = files.get(0);
                if (file == null || TextUtils.isEmpty(file.Id)) {
                    return;
                }
                cloudFile = file;
                cloudFileId = file.Id;
                fileLayout.setVisibility(View.VISIBLE);
                fileView.setText(cloudFile.name);
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * Dispatches on the clicked view's id. The helper and copy pickers hide the executor and the
     * other role's users once an executor is chosen. The executor picker is single-select and
     * hides helpers, copy recipients and the current user.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.ll_time) {
            hideKeyboard();
            // The dialog is built once and reused, so the switch state and the picked time stay
            // the same between openings.
            if (dateDialog == null)
                showDatePicker();
            dateDialog.show();
        } else if (view.getId() == R.id.ll_assist) {
            hideKeyboard();
            // 协办人
            Intent i = new Intent(this, ContactsActivity.class);
            if (executor != null) {
                ArrayList<String> hideIds_assitant = new ArrayList<String>();
                hideIds_assitant.add(executor.Id);
                hideIds_assitant.addAll(copyIds);
                i.putExtra("hideIds", hideIds_assitant);
            }
            i.putExtra("choose", true);
            i.putExtra("title", "选择协办人");
            i.putExtra("selectIds", helperIds);
            jumpToActivityForResult(i, 101);
        } else if (view.getId() == R.id.ll_copy) {
            hideKeyboard();
            // 抄送人
            Intent intent = new Intent(this, ContactsActivity.class);
            if (executor != null) {
                ArrayList<String> hideIds_cc = new ArrayList<String>();
                hideIds_cc.add(executor.Id);
                hideIds_cc.addAll(helperIds);
                intent.putExtra("hideIds", hideIds_cc);
            }
            intent.putExtra("choose", true);
            intent.putExtra("title", "选择抄送人");
            intent.putExtra("selectIds", copyIds);
            jumpToActivityForResult(intent, 103);
        } else if (view.getId() == R.id.ll_duty) {
            // 设置责任人
            hideKeyboard();
            Intent i = new Intent(this, ContactsActivity.class);
            i.putExtra("choose", true);
            i.putExtra("title", "选择责任人");
            i.putExtra("hideSelf", true);

            //责任人(单选)
            ArrayList<String> hideIds_excute = new ArrayList<String>();
            hideIds_excute.addAll(helperIds);
            hideIds_excute.addAll(copyIds);
            i.putExtra("hideIds", hideIds_excute);
            i.putExtra("singleSelect", true);
            jumpToActivityForResult(i, 100);
        } else if (view.getId() == R.id.addImage) {
            hideKeyboard();
            setRecordLayoutVisible(false);
            selectPicFragment.pickFromAlbum();
        } else if (view.getId() == R.id.addCamera) {
            hideKeyboard();
            setRecordLayoutVisible(false);
            selectPicFragment.takePhoto();
        } else if (view.getId() == R.id.addAudio) {
            hideKeyboard();
            setRecordLayoutVisible(true);
        } else if (view.getId() == R.id.addFile) {
            hideKeyboard();
            setRecordLayoutVisible(false);
            jumpToActivityForResult(new Intent(this, FilesChooseFromCloudDiskActivity.class), getCustomTheme(), 102);
        } else if (view.getId() == R.id.iv_audio_cancel) {
            audioLayout.setVisibility(View.GONE);
            if (sound != null) {
                if (AudioPlayer.isPlaying(sound.Url))
                    AudioPlayer.stop();
                // Removing the clip also stops its playback and deletes its file from disk.
                new File(sound.Url).delete();
            }
            sound = null;
        } else if (view.getId() == R.id.iv_file_cancel) {
            fileLayout.setVisibility(View.GONE);
            cloudFile = null;
            cloudFileId = null;
        } else if (view.getId() == R.id.ll_audio) {
            // A plain click on the audio row plays the clip; a long click plays it too, through
            // onLongClick.
            if (sound != null)
                AudioPlayer.play(sound.Url, audioPlayListener);
        } else if (view.getId() == R.id.ll_file) {
            if (cloudFile != null) {
                Intent intent = IntentFactory.createIntent("CloudFileShowActivity");
                intent.putExtra("cloudFile",(Parcelable) cloudFile);
                intent.putExtra("cloudFileType",CloudFileType.MYFILE);
                jumpToActivity(intent);
            }
        }
    }

    private void setRecordLayoutVisible(boolean visible) {
        // Guards against calls made before initViews has bound the panel.
        if (recordLayout!=null){
            recordLayout.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instruction_activity_add_instruction_layout);
        // Must be read before restoreDraft, which uses it to decide whether to offer the saved
        // draft.
        initialContent = getIntent().getStringExtra("content");
        initViews();
        restoreDraft();
    }

    private void hideKeyboard() {
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        // Also clears focus so the editor does not reopen the keyboard when a picker returns.
        contentEdit.clearFocus();
    }

    private boolean hasUnsavedContent() {
        // Any one of these counts as unsaved input; the name builders stand for the helper and
        // copy selections.
        return !TextUtils.isEmpty(contentEdit.getText().toString().trim()) || !selectPicFragment.getImages().isEmpty() || executor != null || cloudFile != null || sound != null || !TextUtils.isEmpty(helperNamesBuilder.toString()) || !TextUtils.isEmpty(copyNamesBuilder.toString());
    }

    /**
     * A strict comparison: equal times give false, and a ParseException on either string also
     * leaves the result false.
     */
    public boolean isBefore(String beginTime, String endTime) {
        boolean isBefore = false;
        try {
            Date date1 = dateFormat.parse(beginTime);
            Date date2 = dateFormat.parse(endTime);
            isBefore = date1.before(date2);
        } catch (ParseException e) {
        }
        return isBefore;
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == audioLayout) {
            // Plays through the context-aware player call.
            AudioPlayer.playWithContext(mContext, sound.Url, audioPlayListener);
            return true;
        }
        return false;
    }

    @Override
    public void onRecordReady() {

    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        // isRecording is set even if the finger was already lifted; the button, cancel tip and
        // timer switch only while still touching.
        isRecording = true;
        if (isTouching) {
            recordButton.setText(com.netease.nim.uikit.R.string.record_audio_end);
            recordButton.setBackgroundResource(com.netease.nim.uikit.R.drawable.nim_message_input_edittext_box_pressed);
            showCancelTip(false);
            showTimer();
        }
    }

    @Override
    public void onRecordSuccess(File audioFile, long l, RecordType recordType) {
        // Clips longer than 1000 are kept and shown as whole seconds, so 3600 shows 3"; shorter
        // clips are deleted and the user is asked to record again.
        if (l>1000){
            sound = new Sound(l, audioFile.getAbsolutePath());
            audioLayout.setVisibility(View.VISIBLE);
            audioView.setText(l / 1000 + "\"");
        }else {
            audioFile.delete();
            ToastUtil.show("录音时间太短，请重新再录");
        }
    }

    @Override
    public void onRecordFail() {
        // The error toast appears only if a recording was actually in progress.
        if (isRecording) {
            ToastUtil.showRes(com.netease.nim.uikit.R.string.recording_error);
        }
    }

    @Override
    public void onRecordCancel() {

    }

    @Override
    public void onRecordReachedMaxTime(final int i) {
        // Stops the timer, then asks whether to keep the clip; confirming passes the value back to
        // recorder.handleEndRecord, and the dialog cannot be dismissed without choosing.
        hideTimer();
        DialogUtil.createBuilder(mContext).setMessage("录音达到最大时间，是否保存").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (recorder != null)
                    recorder.handleEndRecord(true, i);
            }
        }).setNegativeButton("取消", null).setCancelable(false).show();
    }

    /**
     * Playback shows the position in whole seconds on the audio label and restores the total
     * length when playback completes.
     */
    private AudioPlayer.AudioPlayListener audioPlayListener = new AudioPlayer.AudioPlayListener() {
        @Override
        public void onStart(String source) {

        }

        @Override
        public void onProgress(String source, long position, long total) {
            audioView.setText(position / 1000 + "\"");
        }

        @Override
        public void onPause(String source) {

        }

        @Override
        public void onError(String source) {
            ToastUtil.show("播放失败");
        }

        @Override
        public void onStop(String source) {

        }

        @Override
        public void onComplete(String source) {
            // Puts back the clip length given when the Sound was built, replacing the last
            // progress value.
            audioView.setText(sound.Size / 1000 + "\"");
        }
    };
}
