/*
 * Collects a video's name, password and download setting and queues a VideoUploadTask on
 * BackgroundTaskManager, then leaves the screen. It works in two modes, chosen in initView by
 * whether the intent carries a "videoFile" extra. Upload mode takes a local file path and grabs a
 * cover frame from it, while edit mode fetches the existing record by id and fills the form. An
 * empty videoId marks upload mode everywhere after that. The static instance lets code outside the
 * activity swap the cover bitmap while this screen is alive.
 */
package com.tormerex.cloud.module.foundation.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.foundation.VideoFile;
import com.tormerex.cloud.module.foundation.task.VideoUploadTask;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EditVideoInfoActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set only in edit mode, and its emptiness is what every later branch uses to tell upload from
     * edit.
     */
    private String videoId;
    /**
     * Read from the intent only in upload mode, and sent as ClassId only when non-null.
     */
    private String parentId;
    private View playView;
    private ImageView imageView;
    private TextView timeView;
    private TextView editView;

    private EditText nameView;
    private View passwordLayout;
    private EditText passwordView;
    private SwitchCompat passwordSwitch;
    private SwitchCompat downloadSwitch;
    /**
     * Owned by this activity: the old bitmap is recycled when updateCover replaces it and again in
     * onDestroy. In edit mode it stays null because the remote cover goes straight into imageView.
     */
    private Bitmap coverBitmap;

    /**
     * Comes from the intent extra or from parsing the record's Size string. In edit mode it is
     * overwritten with MediaPlayer's millisecond duration once async preparation finishes.
     */
    private long duration;
    /**
     * A local file path in upload mode, and the record's Url in edit mode.
     */
    private String videoPath;
    /**
     * Assigned after initView in onCreate and cleared in onDestroy. While it is null, updateCover
     * does nothing.
     */
    private static EditVideoInfoActivity instance;

    /**
     * The caller hands over ownership of the bitmap. The previous one is recycled first so only
     * one cover is kept in memory. This touches imageView, so it must run on the UI thread.
     */
    public static void updateCover(Bitmap bitmap) {
        if (instance != null) {
            if (instance.coverBitmap != null) {
                instance.coverBitmap.recycle();
            }
            instance.coverBitmap = bitmap;
            instance.imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * If the frame cannot be read, only a toast is shown and coverBitmap is left as it was, so no
     * imagePath is sent. The retriever is released in finally, and any exception from release is
     * swallowed.
     */
    private void loadCoverFrame(String videoPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            coverBitmap = media.getFrameAtTime();
            imageView.setImageBitmap(coverBitmap);
        } catch (Exception e) {
            ToastUtil.show("获取封面失败");
        } finally {
            try {
                media.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void initView() {
        getHeadBar().setTitleText("完善视频信息");
        getHeadBar().setRightText("提交");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before checking. A password only has to be 4 to 10
                // characters when the switch is on: for example "abc" is rejected and "abcd"
                // passes.
                String videoName = nameView.getText().toString().trim();
                String password = passwordView.getText().toString().trim();
                if (TextUtils.isEmpty(videoName)) {
                    ToastUtil.show("请输入视频名称");
                } else if (passwordSwitch.isChecked() && (password.length() < 4 || password.length() > 10)) {
                    ToastUtil.show("密码长度不符合要求");
                } else {
                    File file = new File(videoPath);
                    final Map<String, String> params = new HashMap<>();
                    params.put("Note", "");
                    params.put("Name", videoName);
                    if (parentId != null) {
                        params.put("ClassId", parentId);
                    }
                    // Checked sends "0", and fillView reads IsUpload == 0 back as checked, so the
                    // mapping round-trips.
                    params.put("IsUpload", downloadSwitch.isChecked() ? "0" : "1");
                    if (passwordSwitch.isChecked()) {
                        params.put("Pwd", password);
                    }
                    if (TextUtils.isEmpty(videoId)) {//上传
                        params.put("videoPath", videoPath);
                        // Integer kilobytes: a 5,000,000-byte file gives 5000000 / 1024 = 4882.
                        params.put("FileSize", file.length() / 1024 + "");
                        params.put("Size", DateUtil.formatHourMinuteSecond(duration));
                        // The value is whatever encodeCoverImage returns, and it is added only
                        // when a cover bitmap exists.
                        if (coverBitmap != null) params.put("imagePath", encodeCoverImage());
                        boolean wifi = SystemUtil.isWifiConnected(mContext);
                        boolean networkAvailable = SystemUtil.isNetworkAvailable(mContext);
                        // The third constructor argument is true on every path except when the
                        // user agrees below to upload over a non-Wi-Fi network.
                        if (!networkAvailable) {
                            BackgroundTaskManager.addTask(new VideoUploadTask("com.tormerex.dudu.action.AddInstructionalVideo", params, true));
                            ToastUtil.show("已加入上传列表,暂无网络,已暂停上传");
                        } else {
                            if (!wifi) {
                                // The dialog cannot be cancelled, so one of the two buttons always
                                // queues the task and calls exitAfterSubmit itself.
                                DialogBuilderFactory.createBuilder(mContext).setMessage("是否在非WIFI网络下上传？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BackgroundTaskManager.addTask(new VideoUploadTask("com.tormerex.dudu.action.AddInstructionalVideo", params, false));
                                        ToastUtil.show("已加入上传列表");
                                        exitAfterSubmit();
                                    }
                                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BackgroundTaskManager.addTask(new VideoUploadTask("com.tormerex.dudu.action.AddInstructionalVideo", params, true));
                                        // Wi-Fi is checked again at click time because the network
                                        // may have changed while the dialog was open.
                                        ToastUtil.show(SystemUtil.isWifiConnected(mContext) ? "已加入上传列表" : "已加入上传列表,处于非wifi网络,已暂停上传");
                                        exitAfterSubmit();
                                    }
                                }).setCancelable(false).show();
                                // Returning here keeps the exitAfterSubmit call below from closing
                                // the screen before the user answers.
                                return;
                            } else {
                                BackgroundTaskManager.addTask(new VideoUploadTask("com.tormerex.dudu.action.AddInstructionalVideo", params, true));
                                ToastUtil.show("已加入上传列表");
                            }
                        }
                    } else { //编辑
                        // Edit mode sends only the form fields plus Id: no file path, size,
                        // duration or cover.
                        params.put("Id", videoId);
                        BackgroundTaskManager.addTask(new VideoUploadTask("com.tormerex.dudu.action.AddInstructionalVideo", params));
                    }
                    // Reached on every successful path except the non-Wi-Fi dialog, which exits
                    // from its own buttons.
                    exitAfterSubmit();
                }
            }
        });

        playView = findViewById(R.id.playView);
        imageView = (ImageView) findViewById(R.id.imageView);
        timeView = (TextView) findViewById(R.id.timeView);
        editView = (TextView) findViewById(R.id.editView);

        nameView = (EditText) findViewById(R.id.nameView);
        passwordLayout = findViewById(R.id.passwordLayout);
        passwordView = (EditText) findViewById(R.id.passwordView);
        passwordSwitch = (SwitchCompat) findViewById(R.id.passwordSwitch);
        downloadSwitch = (SwitchCompat) findViewById(R.id.downloadSwitch);
        playView.setOnClickListener(this);
        editView.setOnClickListener(this);
        passwordSwitch.setOnCheckedChangeListener(this);

        VideoFile videoFile = (VideoFile) getIntent().getSerializableExtra("videoFile");
        if (videoFile == null) {//上传
            videoPath = getIntent().getStringExtra("path");
            parentId = getIntent().getStringExtra("parentId");
            duration = getIntent().getLongExtra("duration", 0);
            // An empty path or a missing file finishes the screen and returns early, so the cover,
            // time label and duration reading are skipped.
            if (TextUtils.isEmpty(videoPath)) {
                ToastUtil.show("获取视频文件失败");
                destroyCurrentActivity();
                return;
            }
            File file = new File(videoPath);
            if (!file.exists()) {
                ToastUtil.show("获取视频文件失败");
                destroyCurrentActivity();
                return;
            }
            loadCoverFrame(videoPath);
        } else {//编辑
            videoId = videoFile.Id;
            videoPath = videoFile.Url;
            // Size is the string the upload branch built with formatHourMinuteSecond, parsed back
            // into a duration.
            duration = DateUtil.parseDuration(videoFile.Size);
            nameView.setText(videoFile.Name);
            // Puts the cursor at the end of the prefilled name.
            nameView.setSelection(nameView.getText().length());
            // The frame chooser is hidden in edit mode, so a cover can only be picked for local
            // files.
            editView.setVisibility(View.GONE);
            loadVideoInfo();
        }
        LogManager.debug("-----------" + videoPath + "   " + videoId + "   " + duration);
        // The label shows the duration known at this point and is not refreshed when readDuration
        // later updates the field.
        timeView.setText(DateUtil.formatHourMinuteSecond(duration));
        readDuration();
    }

    /**
     * Only upload mode navigates: it returns RESULT_OK when opened with "fromMy", and otherwise
     * opens MyFoundationUpgradeActivity on tab 2. Edit mode just closes.
     */
    private void exitAfterSubmit() {
        if (TextUtils.isEmpty(videoId)) {
            if (getIntent().getBooleanExtra("fromMy", false)) {
                setResult(RESULT_OK);
            } else {
                Intent intent = new Intent(mContext, MyFoundationUpgradeActivity.class);
                intent.putExtra("tab", 2);
                jumpToActivity(intent);
            }
        }
        destroyCurrentActivity();
    }

    /**
     * The name comes from the intent's VideoFile, so the response fills only the password,
     * download switch and cover. A failed request closes the screen.
     */
    private void loadVideoInfo() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("IdArg", videoId);
        HttpUtil.request(mContext, "mVideo/GetVideoById", params, new ObjectResponseHandler(VideoFile.class) {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(Object object) {
                fillView((VideoFile) object);
            }

            @Override
            public void onError(ErrorInfo error, String errorMsg) {
                super.onError(error, errorMsg);
                destroyCurrentActivity();
                ToastUtil.show("获取视频信息失败");
            }

            public void fillView(VideoFile object) {
                // A null or empty Pwd turns the switch off. Since the checked listener is already
                // attached, this also shows or hides passwordLayout.
                boolean pwd = !TextUtils.isEmpty(object.Pwd);
                passwordSwitch.setChecked(pwd);
                passwordView.setText(pwd ? object.Pwd : "");
                downloadSwitch.setChecked(object.IsUpload == 0);
                ImageLoader.getInstance().displayImage(object.VideoImg, imageView, BitmapUtils.failImageOptions());
            }
        });
    }

    /**
     * Compresses the current cover to WEBP at quality 75 through BitmapUtils, and the result is
     * sent as imagePath.
     */
    private String encodeCoverImage() {
        return BitmapUtils.saveBitmapToTempFile(coverBitmap, Bitmap.CompressFormat.WEBP, 75, true);
    }

    /**
     * Upload mode uses MediaPlayer.create on the local file, which yields null on failure and then
     * closes the screen. That player is released right away without starting preparation, so its
     * listeners never run and duration keeps the intent value. Edit mode prepares the URL
     * asynchronously, and onPrepared stores the real duration before releasing.
     */
    protected void readDuration() {
        MediaPlayer player;
        if (TextUtils.isEmpty(videoId)) {
            player = MediaPlayer.create(mContext, TextUtils.isEmpty(videoId) ? Uri.fromFile(new File(videoPath)) : Uri.parse(videoPath));
        } else {
            // Remote video: prepared asynchronously below
            player = new MediaPlayer();
            try {
                player.setDataSource(videoPath);
            } catch (Exception e) {
                player.release();
                ToastUtil.show("视频加载失败");
                e.printStackTrace();
                return;
            }
        }
        if (player != null) {
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    duration = mp.getDuration();
                    mp.reset();
                    mp.release();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.release();
                    return true;
                }
            });
            if (!TextUtils.isEmpty(videoId)) {
                player.prepareAsync();
            } else {
                player.release();
            }
        } else {
            ToastUtil.show("视频加载失败");
            destroyCurrentActivity();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Hiding the field keeps its text, but the submit handler sends Pwd only while the switch
        // is checked.
        passwordLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == playView) {
            // Plays either the local file or the remote URL, depending on mode.
            VideoPlayerActivity.start(mContext, videoPath);
        } else if (v == editView) {
            // The chooser receives the path and the duration currently held, which may still be
            // the intent value.
            Intent intent = new Intent(mContext, VideoFrameChooseActivity.class);
            intent.putExtra("path", videoPath);
            intent.putExtra("duration", duration);
            jumpToActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foundation_activity_edit_video_info_layout);
        initView();
        // Set after initView so that updateCover never runs before imageView is bound.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        // Releases the cover's pixels before the static reference is dropped.
        if (coverBitmap != null) coverBitmap.recycle();
        instance = null;
        super.onDestroy();
    }

}
