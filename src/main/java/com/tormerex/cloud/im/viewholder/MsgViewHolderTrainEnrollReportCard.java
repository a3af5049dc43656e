/*
 * Shows a chat message that carries a TrainEnrollAttachment as a card with a fixed icon, the
 * training title and the training case text, and opens a detail screen when tapped. The views are
 * looked up in inflateContentView from the layout that getContentResId names, and bindContentView
 * then fills them, so binding depends on inflation having run first. onItemClick reads the
 * attachment that the last bind stored.
 */
package com.tormerex.cloud.im.viewholder;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.im.attachment.TrainEnrollAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderTrainEnrollReportCard extends MsgViewHolderBase {
    private TrainEnrollAttachment msgAttachment;
    private ImageView icon;
    private TextView tv_name, tv_size;

    public MsgViewHolderTrainEnrollReportCard(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void bindContentView() {
    	// The attachment is kept in a field because onItemClick runs later and needs the same
    	// message's data.
    	msgAttachment = (TrainEnrollAttachment) message.getAttachment();
		icon.setImageResource(R.drawable.menu_foundation);
		tv_name.setText(msgAttachment.trainTitle);
		tv_size.setText(msgAttachment.trainCase);
    }

    /**
     * 内容区域点击事件响应处理
     */
    @Override
    protected void onItemClick() {
    	// The implicit action name is the app's package name followed by
    	// ".action.TrainEnrollDetailActivity", so it stays tied to whatever package the app is
    	// built under.
    	Intent intent = new Intent(context.getPackageName()+".action.TrainEnrollDetailActivity");
    	intent.putExtra("trainId", msgAttachment.trainId);
    	intent.putExtra("trainName", msgAttachment.trainTitle);
    	intent.putExtra("trainCase", msgAttachment.trainCase);
    	// Cards opened from this holder always pass reward as false.
    	intent.putExtra("reward", false);
    	context.startActivity(intent);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_train_enroll;
    }

    @Override
    protected void inflateContentView() {
    	icon = (ImageView) view.findViewById(R.id.message_item_file_icon_image);
		tv_name = (TextView) view.findViewById(R.id.message_item_file_name_label);
		// The view found under the status label id is the one that gets trainCase in
		// bindContentView.
		tv_size = (TextView) view.findViewById(R.id.message_item_file_status_label);
    }
}
