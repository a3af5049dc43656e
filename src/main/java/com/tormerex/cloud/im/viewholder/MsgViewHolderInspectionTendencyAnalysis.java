/*
 * Shows a tendency-analysis message as a blue bubble with a fixed title and fixed prompt text. A
 * tap opens the tendency analysis screen, which receives the bound attachment. It reuses the
 * inspection-report layout and its view ids, so the same three views are looked up.
 */
package com.tormerex.cloud.im.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.im.attachment.InspectionTendencyAnalysisAttachment;
import com.tormerex.cloud.util.AppIntents;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderInspectionTendencyAnalysis extends MsgViewHolderBase {

    private InspectionTendencyAnalysisAttachment msgAttachment;
    private TextView titleView;
    private TextView itemInfo;
    private View itemLayout;

    public MsgViewHolderInspectionTendencyAnalysis(BaseMultiItemFetchLoadAdapter adapter) {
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
        // Only stored here for the click handler; nothing from the attachment is shown in the
        // bubble.
        msgAttachment = (InspectionTendencyAnalysisAttachment) message.getAttachment();
        // Received messages get the left blue bubble and sent messages get the right one.
        if (isReceivedMessage()) {
            itemLayout.setBackgroundResource(R.drawable.ic_bubble_left_blue);
        } else {
            itemLayout.setBackgroundResource(R.drawable.ic_bubble_right_blue);
        }
        titleView.setText("QSC巡检");
        itemInfo.setText("问题是越来越少呢？还是越来越多？看看就知道！");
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
        // The attachment from the latest bind is passed under "attachment". Start failures are
        // caught and printed so a missing activity does not crash the chat.
        Intent intent = AppIntents.createActionIntent("InspectionTendencyAnalysisActivity");
        intent.putExtra("attachment", msgAttachment);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
