/*
 * Obtains images or videos for a caller, either from the camera, the video recorder or a media
 * chooser, then optionally crops, edits, watermarks or compresses images and returns the resulting
 * paths through setResult. Each static start method packs its options and a numeric "mode" extra
 * into the intent. onCreate reads the mode, asks for the matching permissions and, once they are
 * granted, starts a sub-activity under a fixed request code. onActivityResult routes each request
 * code to handleCaptured, processPicked, processPickedList or the video finishers, and image paths
 * may take a further round trip through cropping (request 6) or the graffiti editor (request 99)
 * before processImage runs a background task and finishes. The fields resultPath, videoPath and
 * tempPaths carry state between these steps, and tempPaths is handed to FileUtils when the
 * activity is destroyed.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.chooser.Media;
import com.tormerex.cloud.bean.chooser.MediaType;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.core.toast.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 负责获取媒体资源并进行压缩等处理，再返回给调用方的Activity
 */
public class MediaProvideActivity extends BaseActivity {

    /**
     * Mode 1 is camera capture started from a plain Fragment; if compressFormat is null, onCreate
     * falls back to BitmapUtils.defaultFormat. It uses startActivityForResult directly, so no
     * custom theme is applied.
     */
    public static void startCropImage(Fragment fragment, int requestCode, boolean crop, boolean scale, boolean drawTime, Bitmap.CompressFormat compressFormat) {
        Intent intent = new Intent(fragment.getActivity(), MediaProvideActivity.class);
        intent.putExtra("scale", scale);
        intent.putExtra("crop", crop);
        intent.putExtra("drawTime", drawTime);
        intent.putExtra("mode", 1);
        intent.putExtra("compressFormat", compressFormat);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes a null watermark, so buildWatermarkText falls back to the generated
     * user-name-and-time text whenever drawTime is true.
     */
    public static void startEditImage(Fragment fragment, int requestCode, boolean isEdit, boolean crop, boolean scale, boolean drawTime, Bitmap.CompressFormat compressFormat) {
        startEditImageWithWatermark(fragment, requestCode, isEdit, crop, scale, drawTime, compressFormat, null);
    }

    /**
     * The watermark text goes under the "watermarkString2" key, which onCreate reads only in mode
     * 1, and it is only drawn when drawTime is true.
     */
    public static void startEditImageWithWatermark(Fragment v4Fragment, int requestCode, boolean isEdit, boolean crop, boolean scale, boolean drawTime, Bitmap.CompressFormat compressFormat, String watermark) {
        Intent intent = new Intent(v4Fragment.getActivity(), MediaProvideActivity.class);
        intent.putExtra("scale", scale);
        intent.putExtra("crop", crop);
        intent.putExtra("drawTime", drawTime);
        intent.putExtra("watermarkString2", watermark);
        intent.putExtra("mode", 1);
        intent.putExtra("compressFormat", compressFormat);
        intent.putExtra("isEdit", isEdit);
        v4Fragment.startActivityForResult(intent, requestCode);
    }


    /**
     * Mode 2 records a video; maxDuration is forwarded unchanged to ShootVideoActivity, which
     * receives 6000 only if the extra is absent.
     */
    public static void startVideoRecord(BaseActivity activity, int maxDuration, int requestCode) {
        Intent intent = new Intent(activity, MediaProvideActivity.class);
        intent.putExtra("mode", 2);
        intent.putExtra("maxDuration", maxDuration);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 多图选择
     *
     * @param activity Activity
     * @param scale    是否需要压缩
     * @param maxCount 最大图片数
     */
    public static void startMultiImage(BaseActivity activity, int requestCode, boolean scale, int maxCount, CustomTheme customTheme) {
        // Mode 3 without a compressFormat extra, so compression uses BitmapUtils.defaultFormat,
        // and timeFormatPath reaches the chooser as null.
        Intent intent = new Intent(activity, MediaProvideActivity.class);
        intent.putExtra("scale", scale);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("mode", 3);
        activity.jumpToActivityForResult(intent, customTheme, requestCode);
    }

    /**
     * 图片和视频多选
     *
     * @param activity        Activity
     * @param scale           是否需要压缩
     * @param maxCount        最大图片数
     */
    public static void startMultiImageWithFormat(BaseActivity activity, int requestCode, boolean scale, int maxCount, String timeFormatPath,
                                                 Bitmap.CompressFormat compressFormat, CustomTheme customTheme) {
        // Mode 7 opens the chooser with no media type, so videos may come back; processPickedList
        // passes .mp4 files through uncompressed. The result still arrives under request code 2.
        Intent intent = new Intent(activity, MediaProvideActivity.class);
        intent.putExtra("scale", scale);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("compressFormat", compressFormat);
        intent.putExtra("mode", 7);
        intent.putExtra("timeFormatPath", timeFormatPath);
        activity.jumpToActivityForResult(intent, customTheme, requestCode);
    }

    /**
     * 单图选择
     *
     * @param activity Activity
     * @param crop     是否裁剪
     * @param scale    是否需要压缩
     */
    public static void startImageCrop(BaseActivity activity, int requestCode, boolean crop, boolean scale, CustomTheme customTheme) {
        // Mode 4 is single-image selection; the crop flag is read only after the storage
        // permission is granted.
        Intent intent = new Intent(activity, MediaProvideActivity.class);
        intent.putExtra("scale", scale);
        intent.putExtra("crop", crop);
        intent.putExtra("mode", 4);
        activity.jumpToActivityForResult(intent, customTheme, requestCode);
    }

    /**
     * Activity-based counterpart of startCropImage, with the same extras and mode 1.
     */
    public static void startCropImageFromActivity(BaseActivity activity, int requestCode, boolean crop, boolean scale, boolean drawTime, Bitmap.CompressFormat compressFormat) {
        Intent intent = new Intent(activity, MediaProvideActivity.class);
        intent.putExtra("scale", scale);
        intent.putExtra("crop", crop);
        intent.putExtra("drawTime", drawTime);
        intent.putExtra("mode", 1);
        intent.putExtra("compressFormat", compressFormat);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as startEditImage but started from an Activity; no watermark extra is set, so the
     * generated text is used when drawTime is true.
     */
    public static void startEditImageFromActivity(BaseActivity activity, int requestCode, boolean isEdit, boolean crop, boolean scale, boolean drawTime, Bitmap.CompressFormat compressFormat) {
        Intent intent = new Intent(activity, MediaProvideActivity.class);
        intent.putExtra("scale", scale);
        intent.putExtra("crop", crop);
        intent.putExtra("drawTime", drawTime);
        intent.putExtra("mode", 1);
        intent.putExtra("compressFormat", compressFormat);
        intent.putExtra("isEdit", isEdit);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Fragment variant of mode 3 that also carries compressFormat and routes through the
     * fragment's jumpToActivityForResult so the custom theme applies.
     */
    public static void startMultiImageFromFragment(BaseFragment fragment, int requestCode, boolean scale, int maxCount, String timeFormatPath, Bitmap.CompressFormat compressFormat, CustomTheme customTheme) {
        Intent intent = new Intent(fragment.getActivity(), MediaProvideActivity.class);
        intent.putExtra("scale", scale);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("compressFormat", compressFormat);
        intent.putExtra("mode", 3);
        intent.putExtra("timeFormatPath", timeFormatPath);
        fragment.jumpToActivityForResult(intent, customTheme, requestCode);
    }

    /**
     * 多图选择
     *
     * @param fragment  Fragment
     * @param scale     是否需要压缩
     * @param maxCount  最大图片数
     */
    public static void startMultiImageFromFragmentPlain(BaseFragment fragment, int requestCode, boolean scale, int maxCount, String timeFormatPath, CustomTheme customTheme) {
        // Like the method above but without compressFormat, so onCreate substitutes the default
        // format.
        Intent intent = new Intent(fragment.getActivity(), MediaProvideActivity.class);
        intent.putExtra("scale", scale);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("mode", 3);
        intent.putExtra("timeFormatPath", timeFormatPath);
        fragment.jumpToActivityForResult(intent, customTheme, requestCode);
    }

    /**
     * Fragment variant of mode 4.
     */
    public static void startImageCropFromFragment(BaseFragment fragment, int requestCode, boolean crop, boolean scale, CustomTheme customTheme) {
        Intent intent = new Intent(fragment.getActivity(), MediaProvideActivity.class);
        intent.putExtra("scale", scale);
        intent.putExtra("crop", crop);
        intent.putExtra("mode", 4);
        fragment.jumpToActivityForResult(intent, customTheme, requestCode);
    }

    /**
     * Selects the flow in onCreate; with 0 or any value other than 1 to 7, onCreate requests
     * nothing and starts no sub-activity.
     */
    int mode = 0;
    /**
     * crop is read in onCreate for mode 1, but for mode 4 only inside the storage-permission
     * success callback.
     */
    boolean scale, crop;
    int maxCount;
    /**
     * Temp .mp4 path created before recording starts; returned as-is when request 3 comes back.
     */
    String videoPath;
    /**
     * Holds the file the camera writes to (set by startCamera), then the crop output (set by
     * startCrop); the handlers for requests 0 and 6 read it because the returned intent is not
     * used for the path.
     */
    String resultPath;
    private boolean drawTime;
    /**
     * Set only when a sub-activity returns a result other than RESULT_OK; reported through
     * finishWithAnimation.
     */
    private boolean failed;
    Bitmap.CompressFormat compressFormat;
    /**
     * Source files that were replaced by processed output (compressed, watermarked or cropped);
     * the whole list is given to FileUtils.addTempFiles in onDestroy.
     */
    List<String> tempPaths = new ArrayList<>();
    private boolean isEdit;


    /**
     * Called from MediaPathTask.doInBackground, so it runs off the main thread. An explicit
     * watermark wins; otherwise the text is the logged-in UserName, two spaces, then the
     * TimeManager best time formatted as "yyyy-MM-dd HH:mm".
     */
    final String buildWatermarkText() {
        LogManager.warn("水印");
        if (!TextUtils.isEmpty(this.watermark)) {
            return this.watermark;
        }
        String watermark = App.getInstance().getLoginInfo().UserName + "  " + DateUtil.formatTime(TimeManager.getInstance().getBestTime(), "yyyy-MM-dd HH:mm");
        return watermark;
    }

    /**
     * Returns failed, so the base class sees true only after a sub-activity was cancelled or
     * failed.
     */
    @Override
    protected boolean finishWithAnimation() {
        return failed;
    }

    /**
     * Request codes: 0 camera, 99 graffiti editor, 1 single image, 2 multi image (also used by
     * mode 7), 6 crop, 3 video recording, 4 single video, 5 multi video. Every successful branch
     * returns early; anything that falls through, such as an empty media list, an unknown code or
     * a non-OK result, reaches destroyCurrentActivity without setting a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogManager.debug("requestCode---------" + requestCode);
        LogManager.debug("resultCode---------" + resultCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                LogManager.warn("onActivityResult 0拍照返回");
                LogManager.warn("-------onActivityResult 图片处理------crop=" + crop + "  scale=" + scale + "  drawTime=" + drawTime + " isEdit=" + isEdit);
                // The path comes from resultPath saved when the camera was launched, not from the
                // returned intent.
                handleCaptured(resultPath,isEdit);
                return;
            } else if (requestCode == 99) {
                // 拿到之后编辑完的path
                LogManager.warn("-------onActivityResult 涂鸦之后的返回------crop=" + crop + "  scale=" + scale + "  drawTime=" + drawTime + " isEdit=" + isEdit);
                // type 1 means retake: the camera is relaunched under request 0 and resultPath is
                // replaced. type 2 sends the edited path; an empty path shows a toast and falls
                // through to destroy the activity.
                int type = data.getIntExtra("type", 0);
                if (type == 1) {
                    //编辑完成重新拍照
                    resultPath = BitmapUtils.startCamera(this, 0, compressFormat);
                    return;
                } else if (type == 2) {
                    //编辑完成发送
                    LogManager.warn("onActivityResult 发送");
                    String path = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(path)) {
                        processImage(path);
                        return;
                    } else {
                        ToastUtil.show("图片处理失败");
                    }
                } else {
                    return;
                }
            } else if (requestCode == 1) { // 单图选择
                // Single pick stores the chosen file in resultPath, then crops it or processes it
                // directly depending on crop.
                resultPath = ((Media) data.getSerializableExtra("media")).getData();
                processPicked(resultPath);
                return;
            } else if (requestCode == 2) { // 多图选择
                // The unchecked cast relies on the chooser putting a serializable List of Media
                // under "medias".
                List<Media> medias = (List<Media>) data.getSerializableExtra("medias");
                if (medias != null && medias.size() > 0) {
                    ArrayList<String> paths = new ArrayList<String>();
                    for (int i = 0, size = medias.size(); i < size; i++) {
                        paths.add(medias.get(i).getData());
                    }
                    processPickedList(paths);
                    return;
                }
            } else if (requestCode == 6) { // 图片裁剪
                // resultPath here is the crop output path that loadImageFile got from
                // BitmapUtils.startCrop.
                processImage(resultPath);
                return;
            } else if (requestCode == 3) { // 视频拍摄
                // Duration comes from the recorder's result intent and defaults to 0 when absent.
                finishWithVideo(videoPath, data.getLongExtra("duration", 0));
                return;
            } else if (requestCode == 4) { // 单视频选择
                Media media = (Media) data.getSerializableExtra("media");
                finishWithVideo(media.getData(), media.getDuration());
                return;
            } else if (requestCode == 5) { // 多视频选择
                List<Media> medias = (List<Media>) data.getSerializableExtra("medias");
                if (medias != null && medias.size() > 0) {
                    ArrayList<String> paths = new ArrayList<String>();
                    // durations[i] matches paths.get(i), so callers can read the two in parallel.
                    long[] durations = new long[medias.size()];
                    for (int i = 0, size = medias.size(); i < size; i++) {
                        paths.add(medias.get(i).getData());
                        durations[i] = medias.get(i).getDuration();
                    }
                    finishWithVideos(paths, durations);
                    return;
                }
            }
        } else {
            failed = true;
        }
        destroyCurrentActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each branch requests its permissions under its own code (100 to 104) and starts the
        // sub-activity only in onRequestSuccess; a denial shows a toast and closes this activity.
        mode = getIntent().getIntExtra("mode", 0);
        if (mode == 1 || mode == 3 || mode == 4) {
            scale = getIntent().getBooleanExtra("scale", false);
            // A missing or null compressFormat extra falls back to BitmapUtils.defaultFormat; mode
            // 7 repeats this later because this branch covers only modes 1, 3 and 4.
            compressFormat = (Bitmap.CompressFormat) getIntent().getSerializableExtra("compressFormat");
            if (compressFormat == null) {
                compressFormat = BitmapUtils.defaultFormat;
            }
            if (mode == 1) {
                crop = getIntent().getBooleanExtra("crop", false);
                drawTime = getIntent().getBooleanExtra("drawTime", false);
                // The explicit watermark is read only for camera capture; in every other mode the
                // field stays null.
                watermark = getIntent().getStringExtra("watermarkString2");
                isEdit = getIntent().getBooleanExtra("isEdit", false);
                requestPermission(100, Permissions.cameraPermissions, "拍照需要使用相机权限，请授予相机权限", new SimplePermissionHandler() {
                    @Override
                    protected void onRequestDenied(List<String> permissions, int requestCode) {
                        ToastUtil.show("没有授予拍照权限 相机无法启动");
                        destroyCurrentActivity();
                    }

                    @Override
                    protected void onRequestSuccess(int requestCode) {
                        super.onRequestSuccess(requestCode);
                        // resultPath is assigned before the camera starts, so request 0 can find
                        // the captured file.
                        resultPath = BitmapUtils.startCamera(MediaProvideActivity.this, 0, compressFormat);
                        // cameraTimeout fires after 1500 ms unless onPause removes it first; a
                        // camera that opens pauses this activity and so cancels the timeout.
                        post(cameraTimeout, 1500L);// 相机未在1.5秒内打开则提示失败
                    }
                });
            } else {
                requestPermission(101, Permissions.storagePermissions, "选择图片需要使用SD卡读写权限，请授予SD卡读写权限", new SimplePermissionHandler() {
                    @Override
                    protected void onRequestDenied(List<String> permissions, int requestCode) {
                        ToastUtil.show("没有授予SD卡读写权限 部分功能无法正常使用");
                        destroyCurrentActivity();
                    }

                    @Override
                    protected void onRequestSuccess(int requestCode) {
                        super.onRequestSuccess(requestCode);
                        if (mode == 3) {
                            // maxCount defaults to 1; the chooser replies under request code 2,
                            // which leads to processPickedList.
                            maxCount = getIntent().getIntExtra("maxCount", 1);
                            MediaChooseActivity.launchMultiSelectWithTimeFormat(MediaProvideActivity.this, MediaType.IMAGE, 2, 160, maxCount,
                                    getIntent().getStringExtra("timeFormatPath"), getIntent().getStringExtra("rightText"),getCustomTheme());
                        } else {
                            // For mode 4 crop is read here, just before the single-select chooser,
                            // which replies under request code 1.
                            crop = getIntent().getBooleanExtra("crop", false);
                            MediaChooseActivity.launchSingleSelect(MediaProvideActivity.this, MediaType.IMAGE, 1, 160, getIntent().getStringExtra("timeFormatPath"),getCustomTheme());
                        }
                    }
                });
            }
        } else if (mode == 2 || mode == 5 || mode == 6) {
            if (mode == 2) {
                requestPermission(102, Permissions.cameraAndAudioPermissions, "拍摄视频需要使用相机和录音权限，请授予相机和录音权限", new SimplePermissionHandler() {
                    @Override
                    protected void onRequestDenied(List<String> permissions, int requestCode) {
                        ToastUtil.show("没有授予拍摄权限 相机无法启动");
                        destroyCurrentActivity();
                    }

                    @Override
                    protected void onRequestSuccess(int requestCode) {
                        super.onRequestSuccess(requestCode);
                        // A fresh temp .mp4 path is created for each recording; the recorder
                        // replies under request code 3.
                        videoPath = FileUtils.createTempFilePath(".mp4");
                        ShootVideoActivity.start(mContext, videoPath, getIntent().getIntExtra("maxDuration", 6000), 3);
                    }
                });
            } else {
                requestPermission(103, Permissions.storagePermissions, "选择视频需要使用SD卡读写权限，请授予SD卡读写权限", new SimplePermissionHandler() {
                    @Override
                    protected void onRequestDenied(List<String> permissions, int requestCode) {
                        ToastUtil.show("没有授予SD卡读写权限 部分功能无法正常使用");
                        destroyCurrentActivity();
                    }

                    @Override
                    protected void onRequestSuccess(int requestCode) {
                        super.onRequestSuccess(requestCode);
                        // Mode 5 opens multi-video selection (reply code 5); mode 6 opens
                        // single-video selection (reply code 4).
                        if (mode == 5) {
                            maxCount = getIntent().getIntExtra("maxCount", 1);
                            MediaChooseActivity.launchMultiSelectWithTimeFormat(MediaProvideActivity.this, MediaType.VIDEO, 5, 160, maxCount,
                                    getIntent().getStringExtra("timeFormatPath"), getIntent().getStringExtra("rightText"),getCustomTheme());
                        } else {
                            MediaChooseActivity.launchSingleSelect(MediaProvideActivity.this, MediaType.VIDEO, 4, 160, getIntent().getStringExtra("timeFormatPath"),getCustomTheme());
                        }
                    }
                });
            }
        } else if (mode == 7) {
            requestPermission(104, Permissions.storagePermissions, "选择图片和视频需要使用SD卡读写权限，请授予SD卡读写权限",
                    new SimplePermissionHandler() {
                        @Override
                        protected void onRequestDenied(List<String> permissions, int requestCode) {
                            ToastUtil.show("没有授予SD卡读写权限 部分功能无法正常使用");
                            destroyCurrentActivity();
                        }

                        @Override
                        protected void onRequestSuccess(int requestCode) {
                            super.onRequestSuccess(requestCode);
                            // Mode 7 reads scale and compressFormat here because the first branch
                            // of onCreate skipped them for this mode.
                            maxCount = getIntent().getIntExtra("maxCount", 1);
                            scale = getIntent().getBooleanExtra("scale", false);
                            compressFormat = (Bitmap.CompressFormat) getIntent().getSerializableExtra("compressFormat");
                            if (compressFormat == null) {
                                compressFormat = BitmapUtils.defaultFormat;
                            }
                            // A null media type is passed so both images and videos can be listed;
                            // results come back under request code 2.
                            MediaChooseActivity.launchMultiSelectWithTimeFormat(MediaProvideActivity.this, null, 2, 160, maxCount,
                                    getIntent().getStringExtra("timeFormatPath"), getIntent().getStringExtra("rightText"),getCustomTheme());
                        }
                    });
        }
    }

    /**
     * With crop, the image goes through the crop activity (request 6) before processImage; without
     * it, processImage runs right away.
     */
    private void processPicked(String path) {
        if (crop) {
            loadImageFile(path);
        } else {
            processImage(path);
        }
    }

    /**
     * Posted after the camera launch; if it runs, the camera has not paused this activity within
     * 1.5 seconds, so a toast is shown and the activity closes.
     */
    Runnable cameraTimeout = new Runnable() {
        @Override
        public void run() {
            ToastUtil.show("相机启动失败，请检查是否有拍照的权限");
            destroyCurrentActivity();
        }
    };

    /**
     * Result extras are "path" and "duration"; the same keys serve both recorded and chosen single
     * videos.
     */
    private void finishWithVideo(String path, long duration) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        intent.putExtra("duration", duration);
        setResult(RESULT_OK, intent);
        destroyCurrentActivity();
    }

    /**
     * Null unless mode 1 supplied "watermarkString2"; buildWatermarkText treats null and empty
     * alike.
     */
    private String watermark = null;

    /**
     * crop takes precedence over isEdit: a cropped capture never goes through the graffiti editor.
     * The editor gets the captured path and replies under request 99.
     */
    private void handleCaptured(String path,boolean isEdit) {
        if (crop) {
            loadImageFile(path);
        } else if (isEdit){
            LogManager.warn("涂鸦 GraffitiActivity");
            Intent intent = new Intent(MediaProvideActivity.this,GraffitiActivity.class);
            intent.putExtra("path",path);
            startActivityForResult(intent,99);
        } else {
            processImage(path);
        }
    }

    /**
     * A null or empty list does nothing here. With scale, existing non-.mp4 files are compressed
     * at quality 75 and missing files are dropped; for example, [a.jpg, b.MP4, gone.png] with
     * gone.png absent yields [compressed a.jpg, b.MP4], since the extension check is
     * case-insensitive. Without scale the list is returned unchanged, missing files included.
     */
    private void processPickedList(ArrayList<String> paths) {
        if (paths != null && paths.size() > 0) {
            if (scale) {
                new MediaListTask() {
                    @Override
                    protected ArrayList<String> compressPaths(ArrayList<String>... arrayLists) {
                        ArrayList<String> resultPaths = new ArrayList<String>();
                        ArrayList<String> paths2 = arrayLists[0];
                        String path;
                        for (int i = 0, size = paths2.size(); i < size; i++) {
                            path = paths2.get(i);
                            File file = new File(path);
                            if (file.exists()) {
                                if (!file.getName().toLowerCase().endsWith(".mp4")) {
                                    // The original is recorded so it reaches
                                    // FileUtils.addTempFiles when the activity is destroyed.
                                    tempPaths.add(path);
                                    path = BitmapUtils.saveCompressedFile(path, compressFormat, 75);
                                }
                                resultPaths.add(path);
                            }
                        }
                        return resultPaths;
                    }
                }.execute(paths);
            } else {
                finishWithPaths(paths);
            }
        }
    }

    /**
     * Result extras are "paths" and the parallel long array "durations".
     */
    private void finishWithVideos(ArrayList<String> paths, long[] durations) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("paths", paths);
        intent.putExtra("durations", durations);
        setResult(RESULT_OK, intent);
        destroyCurrentActivity();
    }

    /**
     * An empty path shows a toast and closes the activity. Otherwise, if the file exists, the crop
     * activity is started under request 6 and resultPath becomes the crop output, while the source
     * file is recorded in tempPaths.
     */
    private void loadImageFile(String path) {
        LogManager.warn("path====" + path);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                // The file is wrapped by toContentUri so the crop activity receives a content URI
                // on Android N and later.
                resultPath = BitmapUtils.startCrop(this, toContentUri(file), 6, 1, 1, compressFormat);
                tempPaths.add(file.getAbsolutePath());
            }
        } else {
            destroyCurrentActivity();
            ToastUtil.show("获取图片失败");
        }
    }

    /**
     * Result extra "paths" holds the final list, which is either the compressed copies or the
     * chosen paths unchanged.
     */
    private void finishWithPaths(ArrayList<String> paths) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("paths", paths);
        setResult(RESULT_OK, intent);
        destroyCurrentActivity();
    }

    /**
     * Four cases: scale with drawTime compresses and watermarks into cache, scale alone
     * compresses, drawTime alone watermarks through compressFileWithWatermark (still at quality
     * 75), and neither returns the path unchanged. In the three processing cases the input is
     * recorded in tempPaths and the task's returned path becomes the result.
     */
    private void processImage(String path) {
        LogManager.warn("-------doWithImage------crop=" + crop + "  scale=" + scale + "  drawTime=" + drawTime + " isEdit=" + isEdit);
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            if (scale) {
                if (drawTime) {   //压缩、水印
                    LogManager.warn("开始水印 compressImageWithWatermarkToFile");
                    tempPaths.add(path);
                    new MediaPathTask() {
                        @Override
                        protected String doInBackground(String... paths) {
                            // buildWatermarkText is evaluated here on the background thread, once
                            // per task.
                            return BitmapUtils.compressFileWithWatermarkToCache(paths[0], compressFormat, 75, buildWatermarkText());
                        }
                    }.execute(path);
                } else {         //仅压缩
                    tempPaths.add(path);
                    new MediaPathTask() {
                        @Override
                        protected String doInBackground(String... paths) {
                            return BitmapUtils.saveCompressedFile(paths[0], compressFormat, 75);
                        }
                    }.execute(path);
                }
            } else {
                if (drawTime) { //不压缩、直接加水印
                    LogManager.warn("开始水印 drawWatermarkImage");
                    tempPaths.add(path);
                    new MediaPathTask() {
                        @Override
                        protected String doInBackground(String... paths) {
                            return BitmapUtils.compressFileWithWatermark(paths[0], compressFormat, 75, buildWatermarkText());
                        }
                    }.execute(path);
                } else {
                    // 直接结束返回结果
                    finishWithPath(path);
                }
            }
        } else {
            // Reached for an empty path or a file that no longer exists; the activity closes
            // without setting a result.
            destroyCurrentActivity();
            ToastUtil.show("获取图片失败");
        }
    }

    /**
     * Result extra "path" holds the single processed or unchanged image path.
     */
    private void finishWithPath(String path) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        setResult(RESULT_OK, intent);
        destroyCurrentActivity();
    }

    public Uri toContentUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(App.getInstance(), "com.tormerex.cloud.fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    @Override
    protected void onDestroy() {
        // Registers every replaced source file with FileUtils before the activity is torn down.
        FileUtils.addTempFiles(tempPaths);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the timeout here keeps the failure toast from firing once the camera activity
        // has come to the front.
        removeCallbacks(cameraTimeout);
    }

    /**
     * Shows a non-cancelable dialog before work starts, runs the subclass's compressPaths on the
     * background thread through doInBackground, then closes the dialog and finishes with the
     * returned list.
     */
    abstract class MediaListTask extends AsyncTask<ArrayList<String>, Void, ArrayList<String>> {

        protected abstract ArrayList<String> compressPaths(ArrayList<String>... paths);

        @Override
        protected void onPostExecute(ArrayList<String> paths) {
            super.onPostExecute(paths);
            closeMyDialog();
            finishWithPaths(paths);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showMyDialog();
            setMyDialogCancelable(false);
        }

        @Override
        protected ArrayList<String> doInBackground(ArrayList<String>[] arrayLists) {
            return compressPaths(arrayLists);
        }
    }

    /**
     * Subclasses supply doInBackground for a single path; the dialog blocks cancellation during
     * the work, and the returned path is passed straight to finishWithPath.
     */
    abstract class MediaPathTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            closeMyDialog();
            finishWithPath(path);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showMyDialog();
            setMyDialogCancelable(false);
        }
    }
}
