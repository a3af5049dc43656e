/*
 * Renders an inspection-report chat message as a titled bubble and opens a matching report screen
 * when it is tapped. The views are looked up once in inflateContentView. bindContentView reads the
 * message's InspectionReportAttachment and fills the bubble. It shows either a "shared a report"
 * sentence with a person's name, or detail lines for area, checklist, responsible person and date.
 * onItemClick reads the attachment that the last bind stored and picks a target activity from its
 * QSC type and inspection type.
 */
package com.tormerex.cloud.im.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.im.attachment.InspectionReportAttachment;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class MsgViewHolderInspectionReport extends MsgViewHolderBase {

    /**
     * Set on every bind and read again in onItemClick, so a tap acts on the message that was bound
     * most recently.
     */
    private InspectionReportAttachment msgAttachment;
    private TextView titleView;
    private TextView itemInfo;
    private View itemLayout;

    public MsgViewHolderInspectionReport(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_inspection_report;
    }

    @Override
    protected void inflateContentView() {
        // These lookups use the inflated content view; the three fields must be filled before
        // bindContentView uses them.
        titleView = (TextView) view.findViewById(R.id.nim_message_item_title);
        itemInfo = (TextView) view.findViewById(R.id.nim_message_item_info);
        itemLayout = view.findViewById(R.id.nim_message_item_layout);
    }

    @Override
    protected void bindContentView() {
        // The cast assumes this holder is only used for messages whose attachment is an
        // InspectionReportAttachment; any other type throws ClassCastException.
        msgAttachment = (InspectionReportAttachment) message.getAttachment();
        msgAttachment.getQSCType();
        // The bubble side follows direction: received messages get the left purple bubble and sent
        // ones get the right purple bubble.
        if (isReceivedMessage()) {
            itemLayout.setBackgroundResource(R.drawable.ic_bubble_left_purple);
        } else {
            itemLayout.setBackgroundResource(R.drawable.ic_bubble_right_purple);
        }
        titleView.setText("QSC巡检");
        // An empty inspection name selects the short sharing sentence; any non-empty name selects
        // the multi-line detail layout below.
        if (TextUtils.isEmpty(msgAttachment.getInpectionName())) {
            if (isReceivedMessage()) {
                String nameInfo = "";
                // In a team session the sender is shown by team display name, looked up from the
                // session id and sender account; otherwise the user display name is used.
                if (message.getSessionType() == SessionTypeEnum.Team) {
                    nameInfo = TeamHelper.getTeamMemberDisplayName(message.getSessionId(), message.getFromAccount());
                } else {
                    nameInfo = UserInfoHelper.getUserDisplayName(message.getFromAccount());
                }
                // Type "3" gets the store-report wording; every other value, including null, gets
                // the inspection-report wording.
                if (TextUtils.equals(msgAttachment.getInpectionType(), "3")) {//巡店报告
                    itemInfo.setText(nameInfo + "专门为您分享了巡店报告，快去看看还存在哪些问题吧！");
                } else {//巡检报告
                    itemInfo.setText(nameInfo + "专门为您分享了巡检报告，快去看看还存在哪些问题吧！");
                }
            } else {
                if (TextUtils.equals(msgAttachment.getInpectionType(), "3")) {//巡店报告
                    // For a sent message the sender is the current user, so the name comes from
                    // the app's login info instead of the message.
                    itemInfo.setText(App.getInstance().getLoginInfo().UserName + "专门为您分享了巡店报告，快去看看还存在哪些问题吧！");
                } else {//巡检报告
                    itemInfo.setText(App.getInstance().getLoginInfo().UserName + "专门为您分享了巡检报告，快去看看还存在哪些问题吧！");
                }
            }
        } else {
            // Clearing first matters because the TextView is reused across bindings and the lines
            // below only append.
            itemInfo.setText("");
            if (!TextUtils.isEmpty(msgAttachment.getInpectionStoreName())) {
                itemInfo.append("区域：" + msgAttachment.getInpectionStoreName());
            }
            if (!TextUtils.isEmpty(msgAttachment.getInpectionName())) {
                // A newline is added only if text already exists. If the store name is empty, the
                // checklist line starts the text with no leading blank line.
                if (itemInfo.getText().length() > 0) itemInfo.append("\n");
                itemInfo.append("检查表：" + msgAttachment.getInpectionName());
            }
            if (!TextUtils.isEmpty(msgAttachment.getDutyUserName())) {
                if (itemInfo.getText().length() > 0) itemInfo.append("\n");
                itemInfo.append("责任人：" + msgAttachment.getDutyUserName());
            }
            if (!TextUtils.isEmpty(msgAttachment.getDate())) {
                if (itemInfo.getText().length() > 0) itemInfo.append("\n");
                // The date is converted from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd", so only the
                // day part is shown.
                itemInfo.append("时间：" + DateUtil.convertDateFormat(msgAttachment.getDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
            }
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

    @Override
    protected void onItemClick() {
        String qscType = msgAttachment.getQSCType();
        String inpectionType = msgAttachment.getInpectionType();
        Intent intent = null;
        // Only QSC type "1" leads anywhere: inspection types "1" and "2" open the inspection
        // report, "3" opens the store report, and any other combination leaves intent null so the
        // tap does nothing.
        if (TextUtils.equals(qscType, "1")) {
            if (TextUtils.equals(inpectionType, "1") || TextUtils.equals(inpectionType, "2")) {//巡检报告
                intent = AppIntents.createActionIntent("QSCInspectionReportActivity");
            } else if (TextUtils.equals(inpectionType, "3")) {//巡店报告
                intent = AppIntents.createActionIntent("QSCInspectionStoreReportActivity");
            }
        }
        if (intent != null) {
            intent.putExtra("attachment", msgAttachment);
            // A failure to start the activity, such as no activity matching the action, is caught
            // and printed so the chat does not crash.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
