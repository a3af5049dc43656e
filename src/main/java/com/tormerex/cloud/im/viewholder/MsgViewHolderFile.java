package com.tormerex.cloud.im.viewholder;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.util.FileIcons;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

/**
 * A file sent in a chat (the NIM file message): its icon, name and size; a tap shows the file.
 */
public class MsgViewHolderFile extends MsgViewHolderBase {
    private ImageView fileIcon;
    private TextView fileNameLabel;
    private TextView fileStatusLabel;

    private FileAttachment msgAttachment;

    public MsgViewHolderFile(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_file;
    }

    @Override
    protected void inflateContentView() {
        fileIcon = findViewById(R.id.message_item_file_icon_image);
        fileNameLabel = findViewById(R.id.message_item_file_name_label);
        fileStatusLabel = findViewById(R.id.message_item_file_status_label);
    }

    @Override
    protected void bindContentView() {
        msgAttachment = (FileAttachment) message.getAttachment();
        fileIcon.setImageResource(FileIcons.getSmallIcon(msgAttachment.getDisplayName()));
        fileNameLabel.setText(msgAttachment.getDisplayName());
        // The NIM attachment gives its size in bytes.
        fileStatusLabel.setText(FileUtil.formatFileSize(msgAttachment.getSize()));
    }

    @Override
    protected void onItemClick() {
        if (msgAttachment != null) {
            Intent intent = new Intent(context.getPackageName() + ".action.CloudFileShowActivity");
            CloudFile cloudFile = new CloudFile();
            cloudFile.name = msgAttachment.getDisplayName();
            cloudFile.extension = msgAttachment.getExtension();
            cloudFile.size = msgAttachment.getSize() / 1024;
            cloudFile.sourcePath = msgAttachment.getUrl() != null ? msgAttachment.getUrl() : msgAttachment.getPath();
            intent.putExtra("cloudFile", (Parcelable) cloudFile);
            intent.putExtra("cloudFileType", CloudFileType.MESSAGE);
            context.startActivity(intent);
        }
    }
}
