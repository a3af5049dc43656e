/*
 * Shows a work-log comment chat message as a green bubble with a date and type title, plus the
 * comment text after a grey label. inflateContentView finds the three views. bindContentView fills
 * them and stores the attachment, and onItemClick uses its Id to open the same work-log screen as
 * plain work-log messages.
 */
package com.tormerex.cloud.im.viewholder;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.im.attachment.WorklogCommentAttachment;
import com.tormerex.cloud.util.DateUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderWorklogComment extends MsgViewHolderBase {
	private TextView itemName;
	private TextView itemContent;
	private View itemLayout;
	private WorklogCommentAttachment msgAttachment;
	/**
	 * The grey colour is parsed once and shared, and it is used only for the label part of the
	 * content line.
	 */
	private static int color = Color.parseColor("#999999");
	
    public MsgViewHolderWorklogComment(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }
    
    @Override
    protected void bindContentView() {
    	msgAttachment = (WorklogCommentAttachment) message.getAttachment();
    	if(isReceivedMessage())
			itemLayout .setBackgroundResource(R.drawable.ic_bubble_left_green);
		else
			itemLayout .setBackgroundResource(R.drawable.ic_bubble_right_green);
		// Unlike plain work-log messages, the title has no creator name: it is DateTimeNow
		// reformatted from yyyy-MM-dd HH:mm:ss to MM月dd日, then "的", then the type text.
		itemName.setText(DateUtil.convertDateFormat(msgAttachment.DateTimeNow, "yyyy-MM-dd HH:mm:ss", "MM月dd日")+"的"+msgAttachment.getTypeString());
		SpannableString tip = new SpannableString("日志评论内容："+msgAttachment.WorklogCommentContent);
		// The end index 7 matches the seven characters of the "日志评论内容：" prefix. If that prefix
		// changes, this index must change with it, or the grey span will cover too much or too
		// little.
		tip.setSpan(new ForegroundColorSpan(color), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		itemContent.setText(tip);
    }
    
    @Override
    protected boolean canCheck() {
    	return false;
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    /**
     * 内容区域点击事件响应处理
     */
    @Override
    protected void onItemClick() {
    	// The comment opens the work-log screen with the attachment's Id under the key
    	// "workLogId".
    	Intent	intent = new Intent(context.getPackageName()+".action.WorklogActivity");
		intent.putExtra("workLogId", msgAttachment.Id);
		context.startActivity(intent);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_worklog_comment;
    }

    @Override
    protected void inflateContentView() {
    	itemName = (TextView) view.findViewById(R.id.nim_message_item_name);
    	itemContent = (TextView) view.findViewById(R.id.nim_message_item_content);
    	itemLayout = view.findViewById(R.id.nim_message_item_layout);
    }
}
