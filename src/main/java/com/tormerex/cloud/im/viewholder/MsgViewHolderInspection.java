/*
 * Shows a single inspection item's name and its pass/fail status in a purple bubble, and opens the
 * inspection record detail screen on tap. bindContentView caches the attachment that onItemClick
 * later sends as the "attachment" extra, so a tap relies on a prior bind.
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
import com.tormerex.cloud.im.attachment.InspectionAttachment;
import com.tormerex.cloud.util.AppIntents;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderInspection extends MsgViewHolderBase {
    
    private static int color = Color.parseColor("#999999");

    /**
     * Written by bindContentView and read by onItemClick; null before the first bind.
     */
    private InspectionAttachment msgAttachment;
    private TextView itemName;
    private TextView itemResult;
    private View itemLayout;

    public MsgViewHolderInspection(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_inspection;
    }

    @Override
    protected void inflateContentView() {
        itemName = view.findViewById(R.id.nim_message_item_name);
        itemResult = view.findViewById(R.id.nim_message_item_result);
        itemLayout = view.findViewById(R.id.nim_message_item_layout);
    }
    
    @Override
    protected boolean canCheck() {
        return false;
    }

    @Override
    protected void bindContentView() {
        msgAttachment = (InspectionAttachment) message.getAttachment();
        
        if (isReceivedMessage()) {
            itemLayout.setBackgroundResource(R.drawable.ic_bubble_left_purple);
        } else {
            itemLayout.setBackgroundResource(R.drawable.ic_bubble_right_purple);
        }
        
        SpannableString ss = new SpannableString("巡检项："+msgAttachment.getItemName());
        // The prefix is a three-character label plus a colon, so the span 0 to 4 grays the whole
        // label including the colon.
        ss.setSpan(new ForegroundColorSpan(color), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        itemName.setText(ss);
        
        // Status 1 shows the pass wording and 2 the fail wording. Any other value, including 0 or
        // a negative, gets the third wording.
        int status = msgAttachment.getStatus();
        if (status == 1) {
            ss = new SpannableString("巡检结果：合格");
        } else if (status == 2) {
            ss = new SpannableString("巡检结果：不合格");
        } else {
            ss = new SpannableString("巡检结果：无");
        }
        // One span serves all three branches because each result string starts with the same five
        // characters, a four-character label plus a colon.
        ss.setSpan(new ForegroundColorSpan(color), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        itemResult.setText(ss);
    }

    @Override
    protected void onItemClick() {
        // Sends whatever the latest bind stored, so the extra is null if no bind has happened. A
        // failed start is printed and swallowed.
        Intent intent = AppIntents.createActionIntent("InspectionRecordDetailActivity");
        intent.putExtra("attachment", msgAttachment);
        try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }
}
