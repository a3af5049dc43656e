/*
 * Shows every image or video message of one chat session as a three-column grid, with a selection
 * mode for forwarding, deleting and downloading the picked messages. onCreate reads the session
 * account, session type and media type from the Intent, then initView builds the grid and starts
 * the message query while a loading dialog is shown. The query callback turns each message into a
 * MessageMediaFile and fills mMediaFileList, the same list the adapter displays, so every later
 * change to it is followed by notifyDataSetChanged. The head bar button switches selection mode on
 * and off, and the three bottom buttons act on the adapter's current selection. Forwarding goes
 * through a contact picker and finishes in onActivityResult.
 */
package com.tormerex.cloud.im;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.activity.VideoShowActivity;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.chooser.MediaType;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.im.adapter.MediaAdapter;
import com.tormerex.cloud.im.bean.MessageMediaFile;
import com.tormerex.cloud.net.DownloadManager;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.toast.ToastUtil;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessageHistoryByMediaActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    /**
     * Backing list shared with mImagePickerAdapter; it holds both media entries (imMessage set)
     * and date-group header entries (groupTitle set, imMessage null).
     */
    private List<MessageMediaFile> mMediaFileList;
    private GridLayoutManager mGridLayoutManager;
    private MediaAdapter mImagePickerAdapter;
    private TextView mTvImageTime;
    private Handler mMyHandler = new Handler();
    /**
     * Tracks whether the floating time label is faded in, so repeated scroll events do not restart
     * the fade animation.
     */
    private boolean isShowTime;
    EmptyView emptyView;

    String account;//当前session id

    /**
     * Chooses which message type is queried (image or video) and the page title.
     */
    MediaType mediaType;

    SessionTypeEnum sessionType;

    LinearLayout ll_operate;

    private ImageView iv_forward;
    private ImageView iv_delete;
    private ImageView iv_down;
    private MyOnClickListener myOnClickListener;
    MyOnItemClickListener myOnItemClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_history_byimage_activity);
        account = getIntent().getStringExtra("account");
        mediaType = (MediaType) getIntent().getSerializableExtra("mediaType");
        sessionType = (SessionTypeEnum) getIntent().getSerializableExtra("sessionType");
        // A null mediaType is treated as video here, since only MediaType.IMAGE picks the image
        // title.
        getHeadBar().setTitleText(mediaType == MediaType.IMAGE ? "按图片搜索" : "按视频搜索");
        getHeadBar().setRightText("操作");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightEnable(true);
        initView();
        initListener();
    }

    private void initView() {
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        mTvImageTime = (TextView) findViewById(R.id.tv_image_time);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_main_images);
        mGridLayoutManager = new GridLayoutManager(this, 3);
        // Group header rows take all three columns so each date group starts on a new row; media
        // cells take one column each.
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A row counts as a header only if it has a non-empty groupTitle and no message
                // attached.
                boolean isGroupTitle = mMediaFileList.get(position) != null && !TextUtils.isEmpty(mMediaFileList.get(position).groupTitle) && mMediaFileList.get(position).imMessage == null;
                return isGroupTitle ? 3 : 1;
            }
        });
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(60);

        // The list must exist before the adapter is built, because the adapter is given this same
        // list and the span lookup reads it.
        mMediaFileList = new ArrayList<>();
        mImagePickerAdapter = new MediaAdapter(this, mMediaFileList, 9);
        myOnItemClickListener = new MyOnItemClickListener();
        mImagePickerAdapter.setOnItemClickListener(myOnItemClickListener);
        mRecyclerView.setAdapter(mImagePickerAdapter);

        ll_operate = (LinearLayout) findViewById(R.id.ll_operate);
        myOnClickListener = new MyOnClickListener();
        iv_forward = (ImageView) findViewById(R.id.iv_forward);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_down = (ImageView) findViewById(R.id.iv_down);
        iv_forward.setOnClickListener(myOnClickListener);
        iv_delete.setOnClickListener(myOnClickListener);
        iv_down.setOnClickListener(myOnClickListener);

        // The loading dialog stays up until the query's callback closes it.
        showMyDialog();
        startScannerTask();
    }


    private void initListener() {
        // The right-hand text itself holds the mode: "操作" means normal mode and a click enters
        // selection mode, "取消" means selection mode and a click leaves it.
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(getHeadBar().getTextAt(4).toString(), "操作")) {
                    getHeadBar().setRightText("取消");
                    if (mImagePickerAdapter != null) {
                        mImagePickerAdapter.setShowCheckBox(true);
                        mImagePickerAdapter.notifyDataSetChanged();
                        ll_operate.setVisibility(View.VISIBLE);
                    }
                } else {
                    getHeadBar().setRightText("操作");
                    if (mImagePickerAdapter != null) {
                        // Leaving selection mode clears the checks first, so a later forward,
                        // delete or download does not act on items chosen earlier.
                        mImagePickerAdapter.clearCheck();
                        mImagePickerAdapter.setShowCheckBox(false);
                        mImagePickerAdapter.notifyDataSetChanged();
                        ll_operate.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Both scrolling and scroll-state changes refresh the floating label, so it shows up as
        // soon as the user touches the list.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateImageTime();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateImageTime();
            }
        });

    }


    /**
     * Sets the floating label to the first visible row: a header's own title, or the adapter's
     * time format of the media's time. Each call removes the pending hide and posts it again, so
     * the label fades out 1500 ms after the last scroll event. Only image mode shows the label.
     */
    private void updateImageTime() {
        int position = mGridLayoutManager.findFirstVisibleItemPosition();
        MessageMediaFile mediaFile = mImagePickerAdapter.getMediaFile(position);
        if (mediaFile != null && mediaType == MediaType.IMAGE) {
            if (mTvImageTime.getVisibility() != View.VISIBLE) {
                mTvImageTime.setVisibility(View.VISIBLE);
            }
            mTvImageTime.setText(!TextUtils.isEmpty(mediaFile.groupTitle) ? mediaFile.groupTitle : MediaAdapter.getImageTime(mediaFile.getModifyTime()));
            showImageTime();
            mMyHandler.removeCallbacks(mHideRunnable);
            mMyHandler.postDelayed(mHideRunnable, 1500);
        }
    }

    /**
     * Fades the label in over 300 ms, but only when it is hidden.
     */
    private void showImageTime() {
        if (!isShowTime) {
            isShowTime = true;
            ObjectAnimator.ofFloat(mTvImageTime, "alpha", 0f, 1f).setDuration(300).start();
        }
    }

    /**
     * Fades the label out over 300 ms, but only when it is showing.
     */
    private void hideImageTime() {
        if (isShowTime) {
            isShowTime = false;
            ObjectAnimator.ofFloat(mTvImageTime, "alpha", 1f, 0f).setDuration(300).start();
        }
    }

    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideImageTime();
        }
    };

    private void startScannerTask() {
        // An empty message stamped with the current time is the anchor, so the query runs back
        // from now through the session's history; Integer.MAX_VALUE as the limit asks for every
        // matching message at once.
        IMMessage anchor = MessageBuilder.createEmptyMessage(account, sessionType, System.currentTimeMillis());
        NIMClient.getService(MsgService.class).queryMessageListByType(mediaType == MediaType.IMAGE ? MsgTypeEnum.image : MsgTypeEnum.video, anchor, Integer.MAX_VALUE)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> param) {
                        // Holds the group labels already used in this run, so each label gets
                        // exactly one header.
                        ArrayList<String> tempList = new ArrayList<>();

                        ArrayList<MessageMediaFile> resultList = new ArrayList<>();
                        for (int i = 0; i < param.size(); i++) {
                            long duration = 0;
                            String thumUrl = null;
                            String displayName = null;
                            // For images the path falls back in order: saved thumbnail file, then
                            // saved full image file, then remote thumbnail URL; a local path is
                            // only used if the file exists.
                            if (param.get(i).getAttachment() instanceof ImageAttachment) {
                                ImageAttachment imageAttachment = (ImageAttachment) param.get(i).getAttachment();
                                thumUrl = imageAttachment.getThumbPathForSave();
                                if (!checkFile(thumUrl)) thumUrl = imageAttachment.getPathForSave();
                                if (!checkFile(thumUrl)) thumUrl = imageAttachment.getThumbUrl();
                                displayName = imageAttachment.getDisplayName();
                                String time = getImageTime(param.get(i).getTime());
                                // The first image found for a label first adds a header entry for
                                // it. Example: three images from today and one from last year give
                                // one "今天" header and one "yyyy年MM" header, each placed before the
                                // first image of its group.
                                if (!tempList.contains(time)) {
                                    MessageMediaFile messageMediaFile = new MessageMediaFile(MediaType.IMAGE, thumUrl, imageAttachment.getDisplayName(), param.get(i).getTime());
                                    messageMediaFile.groupTitle = getImageTime(param.get(i).getTime());
                                    tempList.add(time);
                                    resultList.add(messageMediaFile);
                                }
                            } else if (param.get(i).getAttachment() instanceof VideoAttachment) {
                                VideoAttachment videoAttachment = (VideoAttachment) param.get(i).getAttachment();
                                thumUrl = videoAttachment.getThumbUrl();
                                displayName = videoAttachment.getDisplayName();
                                duration = videoAttachment.getDuration();
                            } else {
                                // Messages whose attachment is neither image nor video are skipped
                                // and add nothing.
                                continue;
                            }

                            // A video with no thumbnail URL is left out of the grid.
                            if (thumUrl != null) {
                                // The entry's type comes from mediaType, not from the attachment
                                // class, and the message is kept in imMessage for preview,
                                // forward, delete and download.
                                MessageMediaFile messageMediaFile = new MessageMediaFile(mediaType, thumUrl, displayName, param.get(i).getTime());
                                messageMediaFile.imMessage = param.get(i);
                                messageMediaFile.setDuration(duration);
                                resultList.add(messageMediaFile);
                            }

                        }

                        // The shared list is only replaced when the query gave at least one entry;
                        // otherwise it keeps what it already had.
                        if (!resultList.isEmpty()) {
                            mMediaFileList.clear();
                            mMediaFileList.addAll(resultList);
                        }
                        // The adapter refresh, dialog close and empty-view check run through
                        // runOnUiThread since they touch views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mImagePickerAdapter.notifyDataSetChanged();//刷新UI
                                closeMyDialog();
                                initEmptyView();
                            }
                        });

                    }


                    @Override
                    public void onFailed(int code) {
                        // On failure or exception the dialog still has to close, and the empty
                        // view shows because the list stays empty.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeMyDialog();
                                initEmptyView();
                            }
                        });
                    }

                    @Override
                    public void onException(Throwable exception) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeMyDialog();
                                initEmptyView();
                            }
                        });
                    }

                    // Buckets a timestamp against the current date, checking the narrowest match
                    // first: same day gives "今天", same week "本周", same month "本月", same year "今年",
                    // and anything older gives year and month as "yyyy年MM". Example: a message
                    // from two days ago in the same week and year skips the first test and returns
                    // "本周".
                    public String getImageTime(long times) {
                        Calendar todayCa = Calendar.getInstance();
                        todayCa.setTime(new Date());
                        Calendar time = Calendar.getInstance();
                        time.setTimeInMillis(times);
                        if (todayCa.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR) && todayCa.get(Calendar.YEAR) == time.get(Calendar.YEAR))
                            return "今天";
                        if (todayCa.get(Calendar.WEEK_OF_YEAR) == time.get(Calendar.WEEK_OF_YEAR) && todayCa.get(Calendar.YEAR) == time.get(Calendar.YEAR))
                            return "本周";
                        if (todayCa.get(Calendar.MONTH) == time.get(Calendar.MONTH) && todayCa.get(Calendar.YEAR) == time.get(Calendar.YEAR))
                            return "本月";
                        if (todayCa.get(Calendar.YEAR) == time.get(Calendar.YEAR))
                            return "今年";
                        Date date = new Date(times);
                        return new SimpleDateFormat("yyyy年MM").format(date);
                    }


                    // A path counts as usable only if it is non-null and a file exists there.
                    public boolean checkFile(String thumUrl) {
                        return thumUrl != null && new File(thumUrl).exists();
                    }

                });
    }

    /**
     * 内部类 activity所有按钮点击事件
     */
    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_delete: {
                    LogManager.warn("删除");
                    deleteItem();
                    break;
                }
                case R.id.iv_forward: {
                    LogManager.warn("转发");
                    forward();
                    break;
                }
                case R.id.iv_down: {
                    LogManager.warn("下载");
                    // Asks for storage permission once per selected file and starts that file's
                    // download only when permission is granted; header entries carry no message.
                    List<MessageMediaFile> selectFiles = mImagePickerAdapter.getSelectFiles();
                    for (final MessageMediaFile selectFile : selectFiles) {
                        final IMMessage imMessage = selectFile.imMessage;
                        requestPermission(100, Permissions.storagePermissions, "下载文件需要使用SD卡读写权限，请授予SD卡读写权限", new SimplePermissionHandler() {
                            @Override
                            protected void onRequestDenied(List<String> permission, int requestCode) {
                                ToastUtil.show("没有授予SD卡读写权限 部分功能无法正常使用");
                            }

                            @Override
                            protected void onRequestSuccess(int requestCode) {
                                super.onRequestSuccess(requestCode);
                                messageFileDown(imMessage);
                            }
                        });
                    }

                    break;
                }
            }

        }
    }

    /**
     * 内部类 媒体条目点击事件，打开图片或视频预览
     */
    class MyOnItemClickListener implements MediaAdapter.OnItemClickListener {

        @Override
        public void onMediaClick(View view, int position) {
            // The tapped entry's attachment decides the viewer: a video opens VideoShowActivity
            // and starts playing at once, and an image opens the scaled image view with the
            // entry's data path.
            MessageMediaFile messageMediaFile = mImagePickerAdapter.getMediaFile(position);
            if (messageMediaFile.imMessage.getAttachment() instanceof VideoAttachment) {
                VideoAttachment videoAttachment = (VideoAttachment) messageMediaFile.imMessage.getAttachment();
                String videoOutPath = videoAttachment.getPathForSave();
                // The local video file is used when it exists, otherwise the remote URL is
                // streamed.
                if (!FileUtils.fileExists(videoOutPath)) {
                    videoOutPath = videoAttachment.getUrl();
                }
                if (messageMediaFile != null) {
                    Intent in = new Intent(mContext, VideoShowActivity.class);
                    in.putExtra("coverUrl", "");
                    in.putExtra("videoUrl", videoOutPath);
                    in.putExtra("autoPlay", true);
                    jumpToActivity(in);
                }
            } else if (messageMediaFile.imMessage.getAttachment() instanceof ImageAttachment) {
                String lImagePath = messageMediaFile.getData();
                ImageScaleShowActivity.start(mContext, new ImageView(mContext), lImagePath);
            }

        }

    }

    /**
     * Downloads one message's attachment into the shared download folder. The name is fixed first,
     * then checked to stay inside that folder, then checked against an existing file, and only
     * then is the loading dialog shown. Example: name "photo" with extension "jpg" becomes
     * "photo.jpg", and "a.webp" becomes "a.jpg".
     */
    private void messageFileDown(final IMMessage imMessage) {
        final FileAttachment attachment = (FileAttachment) imMessage.getAttachment();
        String upFileName = attachment.getFileName();
        if (!TextUtils.isEmpty(attachment.getExtension()) && !upFileName.endsWith(attachment.getExtension())) {//文件名缺少扩展名时补上
            upFileName += "." + attachment.getExtension();
        }
        if (upFileName.endsWith(".webp")) {//webp扩展名改为jpg
            // replace changes every ".webp" in the name, not only the ending.
            upFileName = upFileName.replace(".webp", ".jpg");
        }
        final String fileName = upFileName;
        // The name comes from the message, so a name holding path parts could point outside the
        // download folder; such a name is refused with a failure toast.
        if (!isInsideDir(StoragePaths.downloadDirWithSlash, StoragePaths.downloadDirWithSlash + fileName)) {
            ToastUtil.show(attachment.getFileName() + "下载失败");
            return;
        }
        // An existing file of the same name is never overwritten; the user is told where it
        // already is.
        if (FileUtils.fileExists(StoragePaths.downloadDirWithSlash + fileName)) {
            ToastUtil.show(fileName + "已存在 " + StoragePaths.downloadDir + " 目录");
            return;
        }
        showMyDialog();
        try {
            // Both callbacks close the dialog opened above, so every outcome removes it.
            DownloadManager.getInstance(mContext).addDownload(attachment.getUrl(), fileName, StoragePaths.downloadDirWithSlash + fileName, true, false, new RequestCallBack<File>() {
                @Override
                public void onFailure(HttpException exception, String msg) {
                    closeMyDialog();
                    exception.printStackTrace();
                    LogManager.debug(attachment.getUrl());
                    ToastUtil.show(attachment.getUrl() + "下载失败");
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    closeMyDialog();
                    ToastUtil.show(responseInfo.result.getName() + "已下载到 " + StoragePaths.downloadDir + " 目录");
                    // The media-scanner broadcast lets the gallery and other apps see the new
                    // file.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + responseInfo.result.getPath())));
                }
            }, "oss", true, false);
        } catch (DbException e) {
            // addDownload can throw DbException; the dialog opened above is closed here too.
            closeMyDialog();
            e.printStackTrace();
            ToastUtil.show(attachment.getFileName() + "下载失败");
        }
    }

    /**
     * Compares canonical paths so "..", "." and symbolic links are resolved before the prefix
     * check. The base always gets a trailing separator, so with base "/sd/dl" the path
     * "/sd/dl2/x.jpg" fails while "/sd/dl/x.jpg" passes. Any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void forward() {
        // Opens the contact picker; request code 100 is matched in onActivityResult, which then
        // sends the selected messages to the chosen contacts.
        Intent intent = new Intent(this, ShareToContactsActivity.class);
        intent.putExtra("shareConfig", ShareConfig.build("转发给"));
        jumpToActivityForResult(intent, getCustomTheme(), 100);
    }


    /**
     * 将选中的消息转发给所选的好友或群
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result with RESULT_OK sends anything; cancelling leaves the selection as
        // it was.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            List<ShareRecent> result = (List<ShareRecent>) data.getSerializableExtra("recents");

            List<MessageMediaFile> selectList = mImagePickerAdapter.getSelectFiles();

            ArrayList<IMMessage> imMessages = new ArrayList<>();
            LogManager.warn("DEV:selectList=" + JsonUtils.toJson(selectList));
            for (MessageMediaFile messageMediaFile : selectList) {
                IMMessage imMessage = messageMediaFile.imMessage;
                imMessages.add(imMessage);

            }
            for (ShareRecent recentContactModel : result) {
                // 每个接收方单独统计可转发的消息数
                int sum = 0;
                for (IMMessage imMessage : imMessages) {
                    // createForwardMessage can return null for a message it will not forward;
                    // those are skipped and not counted.
                    IMMessage forwardMessage = MessageBuilder.createForwardMessage(imMessage, recentContactModel.account, recentContactModel.sessionType);
                    if (forwardMessage != null) {
                        sum++;
                        // Team-session copies call setMsgAck before sending.
                        if (forwardMessage.getSessionType() == SessionTypeEnum.Team) {
                            forwardMessage.setMsgAck();
                        }
                        NIMClient.getService(MsgService.class).sendMessage(forwardMessage, true);
                    }

                }

                // One toast per recipient. Example: five selected messages of which three could be
                // forwarded give "消息已转发,其中2条不支持转发"; zero gives "消息不支持转发"; all five give "消息已转发".
                ToastUtil.show(sum == 0 ? "消息不支持转发" : sum >= selectList.size() ? "消息已转发" : "消息已转发," + "其中" + (selectList.size() - sum) + "条不支持转发");

            }

        }
    }


    /**
     * 删除对象
     */
    public void deleteItem() {
        // Counts the non-null selected entries, deletes each one's message from chat history and
        // takes it out of the shared list, then refreshes the grid once. Example: four of four
        // deleted shows "删除成功！"; if one were null it would show "成功删除3条".
        int sum = 0;
        List<MessageMediaFile> selectFiles = mImagePickerAdapter.getSelectFiles();
        for (MessageMediaFile selectFile : selectFiles) {
            if (selectFile != null) {
                sum++;
                final MessageMediaFile finalSelectFile = selectFile;
                NIMClient.getService(MsgService.class).deleteChattingHistory(finalSelectFile.imMessage);
                mMediaFileList.remove(finalSelectFile);
            }
        }
        mImagePickerAdapter.notifyDataSetChanged();
        ToastUtil.show(sum >= selectFiles.size() ? "删除成功！" : "成功删除" + sum + "条");
    }

    /**
     * Shows the empty view when the list is null or empty and hides it otherwise; when there is
     * also no network it switches to the network-error look first. The view is looked up again if
     * the field is still null.
     */
    public void initEmptyView() {
        if (emptyView == null) {
            emptyView = (EmptyView) findViewById(R.id.emptyView);
        }
        if ((mMediaFileList == null || mMediaFileList.size() <= 0)) {
            if (!SystemUtil.isNetworkAvailable(mContext)) {
                emptyView.showNetError(true, null);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


}
