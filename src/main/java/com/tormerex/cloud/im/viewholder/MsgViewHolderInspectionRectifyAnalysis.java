/*
 * Renders a rectification-analysis prompt as a purple bubble whose title and body are fixed text,
 * so nothing from the attachment is shown. bindContentView still stores the attachment because
 * onItemClick forwards it as the "attachment" extra to the rectify analysis activity.
 */
package com.tormerex.cloud.im.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.im.attachment.InspectionRectifyAnalysisAttachment;
import com.tormerex.cloud.util.AppIntents;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderInspectionRectifyAnalysis extends MsgViewHolderBase {

	private InspectionRectifyAnalysisAttachment msgAttachment;
	private TextView titleView;
    private TextView itemInfo;
    private View itemLayout;

    public MsgViewHolderInspectionRectifyAnalysis(BaseMultiItemFetchLoadAdapter adapter) {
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
        // The attachment is cast only to be kept for the click; its fields are not read while
        // binding.
        msgAttachment = (InspectionRectifyAnalysisAttachment) message.getAttachment();
        
        if (isReceivedMessage()) {
            itemLayout.setBackgroundResource(R.drawable.ic_bubble_left_purple);
        } else {
            itemLayout.setBackgroundResource(R.drawable.ic_bubble_right_purple);
        }
        
        // Set directly, whereas the two report holders clear and then append; both end with the
        // same title text.
        titleView.setText("QSC巡检");
        itemInfo.setText("出现问题不可怕，关键是有没有整改，快去看看整改情况吧！");
    }

    @Override
    protected void onItemClick() {
        Intent intent = AppIntents.createActionIntent("InspectionRectifyAnalysisActivity");
        intent.putExtra("attachment", msgAttachment);
        // Failures to start the activity are printed and swallowed rather than propagated.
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
