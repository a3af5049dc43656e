/*
 * Lets the user add text to a recorded short video and publish it as an instant. onCreate takes
 * the video path from the launching intent, pulls a frame with MediaMetadataRetriever, saves it as
 * a WEBP temp file and shows it as the player's thumbnail. Publishing queues a PublishVideoTask
 * with the local paths and a JSON copy of a locally built Instant, returns that Instant to the
 * caller and closes. Backing out instead keeps the path and text in InputCacheHelper, which
 * restoreContent reads on the next open.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.Instant;
import com.tormerex.cloud.cache.InputCacheHelper;
import com.tormerex.cloud.publish.PublishVideoTask;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.cloud.view.video.JCVideoPlayerStandard2;
import com.tormerex.cloud.view.video.VideoPlayerManager;
import com.tormerex.core.toast.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态--添加动态--制作视频
 */
public class AddInstantByShortVideoActivity extends BaseActivity {
    private String videoPath;//视频源地址

    private TextView countView;
    private AppCompatEditText contentEdit;//内容
    private JCVideoPlayerStandard2 videoPlayer;

    private String imagePath;//视频首帧
    private Bitmap bit;

    /**
     * Returns the frame MediaMetadataRetriever picks when no time is given. The retriever is
     * released in finally, so it is freed on a bad path as well, where setDataSource throws and
     * the exception leaves this method. A failure in release is only logged, so it cannot replace
     * the returned frame or the original exception.
     */
    private Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                LogManager.warn("retriever release: " + e);
            }
        }
    }

    /**
     * 编码
     */
    private String encodeBitmap(Bitmap bitmap) {
        // Writes the bitmap as WEBP at quality 75 to a temp file and returns the path BitmapUtils
        // gives back; that path is sent as the local thumbnail.
        String url = BitmapUtils.saveBitmapToTempFile(bitmap, Bitmap.CompressFormat.WEBP, 75, false);
        return url;
    }

    private void initViews() {
        countView = (TextView) findViewById(R.id.tv_count);
        videoPlayer = (JCVideoPlayerStandard2) findViewById(R.id.videoView);
        contentEdit = (AppCompatEditText) findViewById(R.id.et_content);
        // Shows the current length against 500, counted before any trimming; e.g. 12 characters
        // gives "12/500".
        contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                countView.setText(s.toString().length() + "/500");
            }
        });

        setupLeftListener();
        // Runs after the watcher is attached, so setting the restored text also updates the
        // counter.
        restoreContent();
    }

    private void initHeadBar() {
        getHeadBar().setTitleText("创建动态");
        getHeadBar().setRightText("发布");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Publishing starts only when a network is available; otherwise nothing is queued
                // and the screen stays open.
                if (SystemUtil.isNetworkAvailable(AddInstantByShortVideoActivity.this)) {
                    submitInstant();
                } else {
                    ToastUtil.show("网络连接不可用,请设置网络");// 网络不可用
                }
            }
        });
    }

    /**
     * 提交动态
     */
    private void submitInstant() {
        // The trimmed text is used both in the upload parameters and in the local Instant.
        String content = contentEdit.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("imagePath", imagePath);//本地的微缩图片
        params.put("videoPath", videoPath);//本地的视频
        Instant instant = new Instant();
        Intent intent = new Intent();
        // The Instant gets an empty Id and the current time as CreateTime. Appending "" makes each
        // field a String, so a null login field becomes the text "null".
        instant.Id = "";
        instant.Content = content + "";
        instant.Title = App.getInstance().getLoginInfo().UserName + "";
        instant.CreateTime = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss").format(new Date());
        instant.UserId = App.getInstance().getLoginInfo().Id + "";
        instant.HasParised = "0";
        instant.ImgAddress = App.getInstance().getLoginInfo().HeadIco + "";
        List<Instant.ExtraFile> pictures = new ArrayList<Instant.ExtraFile>();
        // The single attached file carries the local video as PicUrl and the saved frame as
        // minPicUrl.
        Instant.ExtraFile picture = new Instant.ExtraFile();
        picture.DicItemCode = 1;
        picture.PicUrl = videoPath;
        picture.minPicUrl = imagePath;
        pictures.add(picture);
        instant.pictures = pictures;
        intent.putExtra(
                "instant",
                instant);
        // The same Instant goes into the task as JSON and back to the caller through the result
        // intent.
        params.put("localObject", JsonUtils.toJson(instant));
        BackgroundTaskManager.addTask(new PublishVideoTask("com.tormerex.dudu.action.AddInstant", params));

        setResult(RESULT_OK, intent);
        InputCacheHelper.initExtraDefaults();
        destroyCurrentActivity();
    }


    private void setupLeftListener() {
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the video path and trimmed text under two cache keys before closing;
                // restoreContent reads the text back from the second key.
                InputCacheHelper.setInput(10004, videoPath);
                InputCacheHelper.setInput(10005, contentEdit.getText().toString().trim());
                destroyCurrentActivity();
            }
        });
    }

    /**
     * 还原文字内容
     */
    private void restoreContent() {
        String content = InputCacheHelper.getInput(10005);
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_instant_by_short_video);

        initHeadBar();
        initViews();

        Intent intent = getIntent();
        // The video path from the launching intent drives everything below: the frame, the saved
        // thumbnail and the player source.
        videoPath = intent.getStringExtra("path");//视频源地址
        LogManager.warn("videoPath2=" + videoPath);
        intent.getLongExtra("duration", 0);
        // The same bitmap is shown as the player thumbnail and is recycled in onDestroy.
        bit = getVideoThumb(videoPath);
        imagePath = encodeBitmap(bit);//视频首帧

        //jcplayer
        videoPlayer.setLocalInfo("file://"+videoPath);
        videoPlayer.thumbImageView.setImageBitmap(bit);
    }

    @Override
    protected void onDestroy() {
        if (bit != null) {
            bit.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every player through VideoPlayerManager whenever the screen leaves the
        // foreground.
        VideoPlayerManager.releaseAllVideos();
    }
}
