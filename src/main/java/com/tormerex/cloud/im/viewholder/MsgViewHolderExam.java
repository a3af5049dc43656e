/*
 * Renders exam-related custom chat messages as a blue bubble with a fixed title and two labelled
 * lines, and opens a matching screen when tapped. The chat framework calls inflateContentView to
 * cache the views, then bindContentView for a message, which stores the ExamAttachment in
 * msgAttachment. onItemClick reads that stored attachment, so what a tap does depends on the last
 * bind. The attachment's type picks both the label wording and the destination action, with four
 * types handled. The attachment travels to the opened screen as the "attachment" extra.
 */
package com.tormerex.cloud.im.viewholder;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.im.CustomAttachmentType;
import com.tormerex.cloud.im.attachment.ExamAttachment;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.LogManager;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderExam extends MsgViewHolderBase {
    
    /**
     * Gray used for label prefixes, parsed once when the class loads and shared by every instance.
     */
    private static int color = Color.parseColor("#999999");

    /**
     * Set by each bindContentView and read by onItemClick; null until the first bind.
     */
    private ExamAttachment msgAttachment;
    private TextView titleView;
    private TextView itemName;
    private TextView itemResult;
    private View itemLayout;

    public MsgViewHolderExam(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_inspection;
    }

    @Override
    protected void inflateContentView() {
        titleView = (TextView) view.findViewById(R.id.nim_message_item_title);
        itemName = (TextView) view.findViewById(R.id.nim_message_item_name);
        itemResult = (TextView) view.findViewById(R.id.nim_message_item_result);
        itemLayout = view.findViewById(R.id.nim_message_item_layout);
    }

    @Override
    protected void bindContentView() {
        // Throws ClassCastException if the message carries any other attachment class.
        msgAttachment = (ExamAttachment) message.getAttachment();
        
        // Incoming messages get the left-pointing bubble and outgoing ones the right-pointing one.
        if (isReceivedMessage()) {
            itemLayout.setBackgroundResource(R.drawable.ic_bubble_left_blue);
        } else {
            itemLayout.setBackgroundResource(R.drawable.ic_bubble_right_blue);
        }
        
        titleView.setText("考试");
        
        SpannableString ss;
        // Each case writes a label plus Title into itemName and a label plus Profile into
        // itemResult. For a type outside these four, neither view is updated in this call, so both
        // keep their previous text.
        switch (msgAttachment.getType()) {
		case CustomAttachmentType.ExamAnalysisList:// 门店考核分析
			ss = new SpannableString("门店名称："+msgAttachment.Title);
			// Grays characters 0 to 3, which is the four-character label without its trailing
			// colon; the colon and Title keep the default color.
			ss.setSpan(new ForegroundColorSpan(color), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemName.setText(ss);
            ss = new SpannableString("考核分析："+msgAttachment.Profile);
            // This span ends at 5, so the colon after the four-character label is grayed too. A
            // null Profile is concatenated as the text "null".
            ss.setSpan(new ForegroundColorSpan(color), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemResult.setText(ss);
			break;
		case CustomAttachmentType.ExamAnalysisInfo:// 问题考核分析
			ss = new SpannableString("门店名称："+msgAttachment.Title);
			ss.setSpan(new ForegroundColorSpan(color), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemName.setText(ss);
            ss = new SpannableString("考核分析："+msgAttachment.Profile);
            ss.setSpan(new ForegroundColorSpan(color), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemResult.setText(ss);
			break;
		// Exam result and exam report share the exam-name label on the first line and differ only
		// in the second label.
		case CustomAttachmentType.ExamResult:// 考试结果
			ss = new SpannableString("考试名称："+msgAttachment.Title);
			ss.setSpan(new ForegroundColorSpan(color), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemName.setText(ss);
            ss = new SpannableString("考试结果："+msgAttachment.Profile);
            ss.setSpan(new ForegroundColorSpan(color), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemResult.setText(ss);
			break;		
		case CustomAttachmentType.ExamReport:// 考试报告
			ss = new SpannableString("考试名称："+msgAttachment.Title);
			ss.setSpan(new ForegroundColorSpan(color), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemName.setText(ss);
            ss = new SpannableString("考核报告："+msgAttachment.Profile);
            ss.setSpan(new ForegroundColorSpan(color), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemResult.setText(ss);
			break;
		}
    }

    @Override
    protected void onItemClick() {
        // Skips the tap when no bind has stored an attachment yet.
        if (msgAttachment != null) {
            LogManager.debug("msg-----" + msgAttachment.getType());
            Intent intent;
            if (msgAttachment.getType() == CustomAttachmentType.ExamAnalysisInfo) {// 问题考核分析
                intent = AppIntents.createActionIntent("ExaminationAnalysesDetailActivity");
                intent.putExtra("attachment", msgAttachment);
                try {
                	// A startActivity failure, such as no activity resolving the action, is
                	// printed and swallowed so it does not propagate out of the tap.
                	context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }else if(msgAttachment.getType()==CustomAttachmentType.ExamAnalysisList){// 门店考核分析
            	// TextUtils.equals accepts null, so a missing IsHQ falls to the else branch like
            	// any value other than "1".
            	if (TextUtils.equals(msgAttachment.IsHQ, "1")) {// IsHQ 0：门店 1:总部
                	intent = AppIntents.createActionIntent("ExaminationAnalysesActivity");
                    intent.putExtra("attachment", msgAttachment);
					try {
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					intent = AppIntents.createActionIntent("ExaminationTenantAnalysesActivity");
                    intent.putExtra("attachment", msgAttachment);
                    try {
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if(msgAttachment.getType()==CustomAttachmentType.ExamResult){// 考试结果
				intent = AppIntents.createActionIntent("ExaminationResultActivity");
                intent.putExtra("attachment", msgAttachment);
                try {
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(msgAttachment.getType()==CustomAttachmentType.ExamReport){ // 考试报告
				intent = AppIntents.createActionIntent("ExaminationReportActivity");
                intent.putExtra("attachment", msgAttachment);
                try {
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }
    }

    /**
     * Returns 0 instead of a drawable id; this holder's bubble comes from the background set on
     * itemLayout in bindContentView.
     */
    @Override
    protected int leftBackground() {
        return 0;
    }

    /**
     * As with leftBackground, no drawable id is supplied here.
     */
    @Override
    protected int rightBackground() {
        return 0;
    }
}
