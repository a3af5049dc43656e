/*
 * Shows a regulation file message as a single name label. A tap opens the regulation viewer with
 * the file's id. The attachment is stored on each bind and read by the click handler.
 */
package com.tormerex.cloud.im.viewholder;

import android.content.Intent;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.im.attachment.RegulationAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderRegulation extends MsgViewHolderBase {
	private TextView regulationNameLabel;

	private RegulationAttachment msgAttachment;

	public MsgViewHolderRegulation(BaseMultiItemFetchLoadAdapter adapter) {
		super(adapter);
	}

	@Override
	protected int getContentResId() {
		return R.layout.nim_message_item_regulation;
	}

	@Override
	protected void inflateContentView() {
		regulationNameLabel = (TextView) view
				.findViewById(R.id.message_item_regulation_name_label);
	}

	@Override
	protected void bindContentView() {
		msgAttachment = (RegulationAttachment) message.getAttachment();
		regulationNameLabel.setText(msgAttachment.FileName);
	}

	@Override
	protected void onItemClick() {
		Intent intent = new Intent();
		// The target is an implicit action made from the app's package name plus
		// ".action.RegulationShowActivity", so it resolves to whichever activity declares that
		// action.
		intent.setAction(context.getPackageName() + ".action.RegulationShowActivity");
		intent.putExtra("id", msgAttachment.Id);
		context.startActivity(intent);
	}
}
