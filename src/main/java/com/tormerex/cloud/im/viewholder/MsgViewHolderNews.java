/*
 * Shows a shared news item as a title plus an icon loaded from the attachment's share icon URL,
 * with a default news drawable when there is no URL. A tap chooses a news detail screen by content
 * type and passes the item id as a string.
 */
package com.tormerex.cloud.im.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.im.attachment.NewsAttachment;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.BitmapUtils;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MsgViewHolderNews extends MsgViewHolderBase {
	/**
	 * 新闻相关的view
	 */
	private TextView newsTextLabel;

	private NewsAttachment msgAttachment;
	private ImageView iv_icon;

	public MsgViewHolderNews(BaseMultiItemFetchLoadAdapter adapter) {
		super(adapter);
	}

	@Override
	protected int getContentResId() {
		return R.layout.nim_message_item_news;
	}

	@Override
	protected void inflateContentView() {
		newsTextLabel = (TextView) view
				.findViewById(R.id.message_item_news_text_label);
		iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
	}

	@Override
	protected void bindContentView() {
		msgAttachment = (NewsAttachment) message.getAttachment();
		newsTextLabel.setText(msgAttachment.Title);
		// With no URL, any pending ImageLoader request for this reused ImageView is cancelled
		// first. Otherwise a load started for an earlier message could finish later and replace
		// the default icon.
		if (TextUtils.isEmpty(msgAttachment.shareIconUrl)) {
			ImageLoader.getInstance().cancelDisplayTask(iv_icon);
			iv_icon.setImageDrawable(null);
			iv_icon.setBackgroundResource(R.drawable.ic_news_55);
		} else {
			// The display options depend on whether the view already shows a drawable, so a view
			// with an image keeps one option set and an empty view gets the other.
			ImageLoader.getInstance().displayImage(msgAttachment.shareIconUrl,
					iv_icon,
					iv_icon.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions());
		}
	}

	@Override
	protected void onItemClick() {
		String className;
		// Content types 1 and 4 share the web-mode screen, 2 and 3 each have their own screen, and
		// any other value returns without opening anything.
		if(msgAttachment.ContentType == 1 || msgAttachment.ContentType == 4){
			className = "NewsDetailByWebModeActivity";
		}else if (msgAttachment.ContentType == 2) {
			className = "DuduMorningActivity";
		}else if (msgAttachment.ContentType == 3) {
			className = "NewsDetailByPicModeActivity";
		}else{
			return;
		}
		Intent intent = AppIntents.createActionIntent(className);
		// The numeric Id is turned into a String by concatenation, so the receiver reads
		// "informationId" as a string extra.
		intent.putExtra("informationId", msgAttachment.Id + "");
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
