// Part of the NetEase UIKit stand-in: the kit's row for messages the app registers no row for (pictures, voice,
// video, location, team notifications).
package com.netease.nim.uikit.business.session.viewholder;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.business.session.helper.TeamNotificationHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

import java.io.File;

public class MsgViewHolderDefault extends MsgViewHolderBase {
    private TextView textView;
    private ImageView imageView;

    public MsgViewHolderDefault(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_default;
    }

    @Override
    protected void inflateContentView() {
        textView = findViewById(R.id.message_item_default_text);
        imageView = findViewById(R.id.message_item_default_image);
    }

    @Override
    protected void bindContentView() {
        String text;
        imageView.setVisibility(View.GONE);
        switch (message.getMsgType()) {
            case image:
                String path = ((FileAttachment) message.getAttachment()).getPath();
                if (path != null && new File(path).exists()) {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(path));
                    imageView.setMaxWidth(MsgViewHolderThumbBase.getImageMaxEdge());
                    imageView.setVisibility(View.VISIBLE);
                    text = null;
                } else {
                    text = "[图片]";
                }
                break;
            case audio:
                text = "[语音] " + ((AudioAttachment) message.getAttachment()).getDuration() / 1000 + "\"";
                break;
            case video:
                text = "[视频]";
                break;
            case location:
                text = "[位置] " + ((LocationAttachment) message.getAttachment()).getAddress();
                break;
            case notification:
                text = TeamNotificationHelper.getTeamNotificationText(message.getSessionId(), message.getFromAccount(),
                        (NotificationAttachment) message.getAttachment());
                break;
            default:
                text = message.getContent();
                break;
        }
        textView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        textView.setText(text);
    }

    @Override
    protected void onItemClick() {
        if (message.getAttachment() instanceof AudioAttachment) {
            MessageAudioControl.getInstance(context).startPlayAudio(((AudioAttachment) message.getAttachment()).getPath());
        } else if (message.getAttachment() instanceof LocationAttachment && NimUIKitImpl.getLocationProvider() != null) {
            LocationAttachment location = (LocationAttachment) message.getAttachment();
            NimUIKitImpl.getLocationProvider().openMap(context, location.getLongitude(), location.getLatitude(), location.getAddress());
        }
    }
}
