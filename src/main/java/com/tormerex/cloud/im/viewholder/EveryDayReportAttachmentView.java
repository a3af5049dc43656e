/*
 * Chat view holder for daily-report attachments. It shows a fixed title with the report's target
 * date and name inside a purple bubble. On tap it opens the daily-report-by-group screen with the
 * report's code, date and mode flags.
 */
package com.tormerex.cloud.im.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.menu.MenuActivityNames;
import com.tormerex.cloud.im.attachment.EveryDayReportAttachment;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class EveryDayReportAttachmentView extends MsgViewHolderBase {
    private TextView titleView;
    private TextView itemInfo;
    private View itemLayout;

    /**
     * Set in bindContentView and read again by onItemClick to fill the launch intent.
     */
    private EveryDayReportAttachment attachment;

    public EveryDayReportAttachmentView(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_everyday_report;
    }

    @Override
    protected void inflateContentView() {
        titleView = findViewById(R.id.nim_message_item_title);
        itemInfo = findViewById(R.id.nim_message_item_info);
        itemLayout = findViewById(R.id.nim_message_item_layout);
    }

    @Override
    protected void bindContentView() {
        attachment = (EveryDayReportAttachment) message.getAttachment();
        // Received messages get the left bubble and sent ones get the right bubble, drawn on
        // itemLayout itself.
        if (isReceivedMessage()) {
            itemLayout.setBackgroundResource(R.drawable.ic_bubble_left_purple);
        } else {
            itemLayout.setBackgroundResource(R.drawable.ic_bubble_right_purple);
        }
        titleView.setText("每日一报");
        // Reformats the target date from yyyy-MM-dd to a year-month-day pattern with unit
        // characters, then appends a space and the report name.
        String dateTime = DateUtil.convertDateFormat(attachment.getTargetDate(), "yyyy-MM-dd", "yyyy年MM月dd日") + " " + attachment.getName();
        itemInfo.setText(dateTime);
    }

    @Override
    protected int leftBackground() {
        // No background resource is supplied here. The bubble comes from itemLayout in
        // bindContentView.
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void onItemClick() {
        try {
            // Any exception while building the intent or starting the activity is caught and
            // printed, so a failed tap shows nothing to the user.
            Intent i = AppIntents.createActionIntent(MenuActivityNames.dailyReportByGroupActivity);
            i.putExtra("title", attachment.getName());
            i.putExtra("code", attachment.getCode());
            i.putExtra("targetDate", attachment.getTargetDate());
            i.putExtra("isExperience", attachment.getExperience()); // 是否在体验模式下进入的
            i.putExtra("fromNoDataActivity", attachment.getFromNoDataActivity()); // 是否从暂无数据页面进入
            i.putExtra("isHideRemind", true); // 隐藏提醒
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
