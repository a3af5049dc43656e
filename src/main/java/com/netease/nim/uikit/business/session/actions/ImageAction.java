/*
 * An input-panel action that opens a media picker activity for the camera or the gallery, then
 * sends each returned file as a video or image message. onClick starts the picker for a result.
 * onActivityResult passes the files that exist to onPicked and toasts once if any are missing.
 * Videos are copied to a path named by their MD5 and probed with MediaPlayer before the message is
 * built.
 */
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.common.util.string.MD5;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片/拍照
 */
public class ImageAction extends PickImageAction {

    /**
     * Fixed by the constructor, it picks the icon and label, the intent extras, and which result
     * extra is read.
     */
    private boolean takePicture;

    public ImageAction(boolean takePicture) {
        super(takePicture ? R.drawable.nim_paizhao : R.drawable.nim_xiangce,
                                takePicture ? R.string.input_panel_take : R.string.input_panel_photo, true);

        this.takePicture = takePicture;

    }

    private MediaPlayer getVideoMediaPlayer(File file) {
        try {
            // Returns null on any exception, and MediaPlayer.create can itself return null.
            // Callers treat both cases as unknown metadata.
            return MediaPlayer.create( getActivity(), Uri.fromFile(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7 为媒体选择页的请求码
        if (requestCode != 7  || resultCode != Activity.RESULT_OK) {
            return;
        }
        List<String> selected = new ArrayList<>();
        if(takePicture){
            // Camera results carry one path under "path" and gallery results carry a list under
            // "paths". If the list is missing, addAll throws.
            selected.add(data.getStringExtra("path"));
        }else{
            selected.addAll(data.getStringArrayListExtra("paths"));
        }

        // 检查所选视频和图片
        int illegalFile = 0;
        for(String path : selected) {
            File file = new File(path);
            // Missing files are counted rather than sent, so three paths with one missing sends
            // two messages and shows one toast.
            if (file.exists()) {
                // 发送该视频或图片
                onPicked(file);
            } else {
                ++illegalFile;
            }
        }

        if (illegalFile > 0) Toast.makeText(getActivity(), "图片不存在", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick() {
        Intent intent = new Intent();
        // The picker is found by an action string prefixed with the app's package name, so the
        // host app must declare a matching activity.
        intent.setAction(getActivity().getPackageName() + ".action.MediaProvideActivity");
        intent.putExtra("scale", true);

        if(takePicture){
            intent.putExtra("drawTime", true);
            intent.putExtra("isEdit", true);
        }else {
            intent.putExtra("maxCount", 9);
        }
        intent.putExtra("mode", takePicture ? 1 : 7);

        intent.putExtra("rightText", "发送");
        getActivity().startActivityForResult(intent, makeRequestCode(7));
    }



    @Override
    protected void onPicked(File file) {

        IMMessage msg = null;

        // Only an ".mp4" suffix, compared case-insensitively, marks a video, and an empty video
        // file is deleted without sending. Every other file takes the image path.
        if (file.getName().toLowerCase().endsWith(".mp4")) {
            if (file.length() <= 0) {
                file.delete();
                return;
            }

            String path = file.getPath();
            // The stream MD5 names the copy, so identical videos share one storage path, and a
            // copy result of 0 or less cancels the send.
            String md5 = MD5.getStreamMD5(path);
            String md5Path = StorageUtil.getWritePath(md5 + ".mp4", StorageType.TYPE_VIDEO);

            if (AttachmentStore.copy(path, md5Path) <= 0) {
                return;
            }

            File newFile = new File(md5Path);

            MediaPlayer mediaPlayer = getVideoMediaPlayer(newFile);

            // Without a player, duration, width and height all stay 0, and the player is released
            // as soon as they are read.
            long duration = mediaPlayer == null ? 0 : mediaPlayer.getDuration();
            int height = mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
            int width = mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }

            msg = MessageBuilder.createVideoMessage(getAccount(), getSessionType(), newFile, duration, width, height, md5);
        } else {
            // 其他的都是图片
            if (getContainer() != null && getContainer().sessionType == SessionTypeEnum.ChatRoom) {
                msg = ChatRoomMessageBuilder.createChatRoomImageMessage(
                        getAccount(),
                        file,
                        file.getName()
                );
            } else {
                msg = MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName());
            }
        }

        if (msg != null){
            sendMessage(msg);
        }

    }
}
