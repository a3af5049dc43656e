/*
 * Shows a sign-in report card as a file row with a type icon, a name and a formatted size. A tap
 * rebuilds the attachment as a CloudFile and opens the cloud file viewer, marking the file's
 * source as a message. bindContentView stores the attachment that onItemClick later converts.
 */
package com.tormerex.cloud.im.viewholder;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.im.attachment.SignInReportCardAttachment;
import com.tormerex.cloud.util.FileIcons;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.file.FileUtil;

public class MsgViewHolderSignInReportCard extends MsgViewHolderBase {
	private ImageView icon;
	private TextView tv_name;
	private TextView tv_size;

	private SignInReportCardAttachment msgAttachment;

	public MsgViewHolderSignInReportCard(BaseMultiItemFetchLoadAdapter adapter) {
		super(adapter);
	}

	@Override
	protected int getContentResId() {
		return R.layout.nim_message_item_sign_in_report_card;
	}

	@Override
	protected void inflateContentView() {
		icon = (ImageView) view.findViewById(R.id.message_item_file_icon_image);
		tv_name = (TextView) view.findViewById(R.id.message_item_file_name_label);
		tv_size = (TextView) view.findViewById(R.id.message_item_file_status_label);
	}

	@Override
	protected void bindContentView() {
		msgAttachment = (SignInReportCardAttachment) message.getAttachment();
		// The icon is chosen from the file name and file type joined into one string, so the file
		// type decides the icon.
		int iconRes = FileIcons.getSmallIcon(msgAttachment.getFileName()
				+ msgAttachment.getFileType());
		icon.setImageResource(iconRes);
		tv_name.setText(msgAttachment.getFileName());
		// The size is scaled by 1024 before formatting, so a stored 3 is formatted as 3072. The
		// long literal keeps the product out of int overflow.
		tv_size.setText(FileUtil.formatFileSize(msgAttachment.getSize() * 1024L));
	}

	@Override
	protected void onItemClick() {
		// The null check skips the tap if no attachment has been stored by a bind yet.
		if(msgAttachment != null){
			Intent intent = new Intent(context.getPackageName() + ".action.CloudFileShowActivity");
			CloudFile cloudFile = new CloudFile();
			cloudFile.Id = msgAttachment.getId();
			cloudFile.name = msgAttachment.getFileName();
			cloudFile.extension = msgAttachment.getFileType();
			cloudFile.size = msgAttachment.getSize();
			cloudFile.sourcePath = msgAttachment.getUrl();
			// The cast to Parcelable selects the putExtra overload that stores the CloudFile as a
			// Parcelable.
			intent.putExtra("cloudFile", (Parcelable) cloudFile);
			// CloudFileType.MESSAGE marks the file's source, so the viewer treats it as a file
			// that came from a chat message.
			intent.putExtra("cloudFileType", CloudFileType.MESSAGE);
			context.startActivity(intent);
		}
	}
}
