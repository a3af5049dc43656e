/*
 * Chat view holder for cloud-disk file attachments. Binding shows the name and size. It then
 * either loads a resized thumbnail, when the file format can be opened as an image, or shows a
 * file-type icon. Tapping copies the attachment into a CloudFile and opens the cloud file viewer.
 */
package com.tormerex.cloud.im.viewholder;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.FileFormat;
import com.tormerex.cloud.im.attachment.DiskFileAttachment;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.FileIcons;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MsgViewHolderDiskFile extends MsgViewHolderBase {
    private ImageView fileIcon;
    private ImageView imageView;
    private TextView fileNameLabel;
    private TextView fileStatusLabel;

    /**
     * Cached by bindContentView for onItemClick, which does nothing while this is null.
     */
    private DiskFileAttachment msgAttachment;

    public MsgViewHolderDiskFile(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_diskfile;
    }

    @Override
    protected void inflateContentView() {
        fileIcon = findViewById(R.id.message_item_file_icon_image);
        imageView = findViewById(R.id.message_item_image);
        fileNameLabel = findViewById(R.id.message_item_file_name_label);
        fileStatusLabel = findViewById(R.id.message_item_file_status_label);
    }

    @Override
    protected void bindContentView() {
        msgAttachment = (DiskFileAttachment) message.getAttachment();
        fileNameLabel.setText(msgAttachment.getFileName());

        // The stored size is multiplied by 1024 in long arithmetic before formatting, so 100
        // becomes 102400 bytes.
        fileStatusLabel.setText(FileUtil.formatFileSize(msgAttachment.getSize() * 1024L));

        // The format is looked up from the lower-cased name, so "PHOTO.JPG" and "photo.jpg" give
        // the same lookup.
        FileFormat fileFormat = FileFormat.getFileFormat(msgAttachment.getFileName().toLowerCase());
        if (fileFormat != null && fileFormat.supportOpenByImage()) {
            // Appends an x-oss-process query that asks for a filled 200 by 200 resize at quality
            // 100.
            String url = msgAttachment.getUrl() + "?x-oss-process=image/resize,limit_0,m_fill,w_200,h_200/quality,q_100";
            ImageLoader.getInstance().displayImage(url, imageView, BitmapUtils.coverFailImageOptions());
            // Both views' visibility is set in each branch because a reused holder may still show
            // the other view from an earlier message.
            fileIcon.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            fileIcon.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            // In this branch the icon comes from the file name alone.
            int ResId = FileIcons.getSmallIcon(msgAttachment.getFileName());
            fileIcon.setImageResource(ResId);
        }
    }

    @Override
    protected void onItemClick() {
        if (msgAttachment != null) {
            Intent intent = new Intent(context.getPackageName() + ".action.CloudFileShowActivity");
            CloudFile cloudFile = new CloudFile();
            cloudFile.Id = msgAttachment.getId();
            cloudFile.name = msgAttachment.getFileName();
            // The extension is taken from getEnd().
            cloudFile.extension = msgAttachment.getEnd();
            cloudFile.size = msgAttachment.getSize();
            cloudFile.sourcePath = msgAttachment.getUrl();
            intent.putExtra("cloudFile", (Parcelable) cloudFile);
            intent.putExtra("cloudFileType", CloudFileType.MESSAGE);
            context.startActivity(intent);
        }
    }
}
