/*
 * Renders a problem-focus report message with the same layout, title and date-range sentence as
 * MsgViewHolderInspectionNewProFoc. It differs only in the attachment class it reads and in where
 * a tap leads. bindContentView caches the attachment, and onItemClick sends it to the QSC
 * inspection main screen together with a boolean flag.
 */
package com.tormerex.cloud.im.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.im.attachment.InspectionProFocAttachment;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderInspectionProFoc extends MsgViewHolderBase {

	private InspectionProFocAttachment msgAttachment;
	private TextView titleView;
    private TextView itemInfo;
    private View itemLayout;

    public MsgViewHolderInspectionProFoc(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_inspection_report;
    }

    @Override
    protected void inflateContentView() {
    	titleView = (TextView) view.findViewById(R.id.nim_message_item_title);
        itemInfo = (TextView) view.findViewById(R.id.nim_message_item_info);
        itemLayout = view.findViewById(R.id.nim_message_item_layout);
    }

    @Override
    protected void bindContentView() {
        // Throws ClassCastException if the message's attachment is any other class.
        msgAttachment = (InspectionProFocAttachment) message.getAttachment();
        
        if (isReceivedMessage()) {
            itemLayout.setBackgroundResource(R.drawable.ic_bubble_left_purple);
        } else {
            itemLayout.setBackgroundResource(R.drawable.ic_bubble_right_purple);
        }
        
        titleView.setText("");
        titleView.append("QSC巡检");
        
        // Only the date part is kept: each bound is parsed with the seconds pattern and written
        // back as year.month.day, with the two results joined by a hyphen.
        String dateInfo = DateUtil.convertDateFormat(msgAttachment.getBeginTime(), "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd") + "-" + DateUtil.convertDateFormat(msgAttachment.getEndTime(), "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd");
        itemInfo.setText(dateInfo + "期间的问题总结报告,问题的背后是利润,快去看看吧！");
    }

    @Override
    protected void onItemClick() {
    	Intent intent = AppIntents.createActionIntent("QSCInspectionMainActivity");
        intent.putExtra("attachment", msgAttachment);
        // Every tap from this holder sends showOnlyFocus as true alongside the attachment. A
        // failed start is printed and swallowed.
        intent.putExtra("showOnlyFocus", true);
        try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Returns 0 rather than a drawable id; the bubble comes from the background set on itemLayout.
     */
    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }
}
