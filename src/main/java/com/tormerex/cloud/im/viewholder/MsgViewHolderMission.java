/*
 * Shows a single inspection-item result as a bubble with two lines: the item name and a
 * pass/fail/none result. Each line's label prefix is tinted grey with a ForegroundColorSpan.
 * bindContentView stores the attachment, and onItemClick forwards it to the inspection record
 * detail screen.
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

public class MsgViewHolderMission extends MsgViewHolderBase {

    private InspectionAttachment msgAttachment;
    private TextView itemName;
    private TextView itemResult;
    private View itemLayout;
    /**
     * Static, so the grey label colour is parsed once and shared by every instance of this holder.
     */
    private static int color = Color.parseColor("#999999");

    public MsgViewHolderMission(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_mission;
    }

    @Override
    protected void inflateContentView() {
        itemName = (TextView) view.findViewById(R.id.nim_message_item_name);
        itemResult = (TextView) view.findViewById(R.id.nim_message_item_result);
        itemLayout = view.findViewById(R.id.nim_message_item_layout);
    }

    @Override
    protected void bindContentView() {
        msgAttachment = (InspectionAttachment) message.getAttachment();
        if (isReceivedMessage()) {
            itemLayout.setBackgroundResource(R.drawable.ic_bubble_left_purple);
        } else {
            itemLayout.setBackgroundResource(R.drawable.ic_bubble_right_purple);
        }
        // The label "巡检项：" is four characters long, so the span 0 to 4 greys only the label and
        // leaves the item name in the default colour.
        SpannableString spannableString = new SpannableString("巡检项：" + msgAttachment.getItemName());
        spannableString.setSpan(new ForegroundColorSpan(color), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        itemName.setText(spannableString);
        // Status 1 maps to qualified and 2 to unqualified. Any other value, such as 0, shows the
        // "none" text, so unexpected codes still render.
        switch (msgAttachment.getStatus()) {
            case 1:
                spannableString = new SpannableString("巡检结果：合格");
                break;
            case 2:
                spannableString = new SpannableString("巡检结果：不合格");
                break;
            default:
                spannableString = new SpannableString("巡检结果：无");
                break;
        }
        // Every result string starts with the five-character label "巡检结果：", so the span 0 to 5
        // greys just that prefix.
        spannableString.setSpan(new ForegroundColorSpan(color), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        itemResult.setText(spannableString);
    }

    /**
     * Returns false to the base class's canCheck hook for this message type.
     */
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

    @Override
    protected void onItemClick() {
        // The activity is resolved by action name and receives the attachment from the latest
        // bind. Start failures are caught and printed.
        Intent intent = AppIntents.createActionIntent("InspectionRecordDetailActivity");
        intent.putExtra("attachment", msgAttachment);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
