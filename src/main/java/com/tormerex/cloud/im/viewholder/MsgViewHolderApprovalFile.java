/*
 * Chat view holder for approval-file attachments. It shows a file-type icon, the file name and a
 * formatted size. On tap it copies the attachment into a CloudFile and opens the cloud file viewer
 * through an implicit action.
 */
package com.tormerex.cloud.im.viewholder;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.im.attachment.ApprovalFileAttachment;
import com.tormerex.cloud.util.FileIcons;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.file.FileUtil;

public class MsgViewHolderApprovalFile extends MsgViewHolderBase {

    private ImageView fileIcon;
    private TextView fileNameLabel;
    private TextView fileStatusLabel;

    /**
     * Cached by bindContentView. onItemClick does nothing while this is still null.
     */
    private ApprovalFileAttachment msgAttachment;

    public MsgViewHolderApprovalFile(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_approvalfile;
    }

    @Override
    protected void inflateContentView() {
        fileIcon = findViewById(R.id.message_item_file_icon_image);
        fileNameLabel = findViewById(R.id.message_item_file_name_label);
        fileStatusLabel = findViewById(R.id.message_item_file_status_label);
    }

    @Override
    protected void bindContentView() {
        msgAttachment = (ApprovalFileAttachment) message.getAttachment();

        // The icon lookup receives the file name with the file type appended to it.
        int ResId = FileIcons.getSmallIcon(msgAttachment.getFileName() + msgAttachment.getFileType());
        fileIcon.setImageResource(ResId);

        fileNameLabel.setText(msgAttachment.getFileName());
        // The stored size is multiplied by 1024 before formatting, so 2048 becomes 2097152 bytes.
        // The long literal keeps the product in long arithmetic.
        fileStatusLabel.setText(FileUtil.formatFileSize(msgAttachment.getSize() * 1024L));
    }

    @Override
    protected void onItemClick() {
        if (msgAttachment != null) {
            // Implicit intent whose action is the app's package name plus a fixed suffix. It
            // starts whichever activity declares that action.
            Intent intent = new Intent(context.getPackageName() + ".action.CloudFileShowActivity");
            CloudFile cloudFile = new CloudFile();
            cloudFile.Id = msgAttachment.getId();
            cloudFile.name = msgAttachment.getFileName();
            cloudFile.extension = msgAttachment.getFileType();
            cloudFile.size = msgAttachment.getSize();
            cloudFile.sourcePath = msgAttachment.getUrl();
            // The cast selects the putExtra(String, Parcelable) overload.
            intent.putExtra("cloudFile", (Parcelable) cloudFile);
            intent.putExtra("cloudFileType", CloudFileType.MESSAGE);
            context.startActivity(intent);
        }
    }
}
