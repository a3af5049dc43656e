/*
 * Shows a training-growth chat message as a blue bubble titled with the target user's name, and
 * opens the growth screen with the whole attachment when tapped. The views come from
 * inflateContentView, and bindContentView fills them and stores the attachment. onItemClick then
 * forwards the attachment it stored.
 */
package com.tormerex.cloud.im.viewholder;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.im.attachment.TrainingGrowthAttachment;
import com.tormerex.cloud.menu.MenuActivityNames;
import com.tormerex.cloud.util.AppIntents;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderTrainingGrowth extends MsgViewHolderBase {
	private TextView itemName;
	private View itemLayout;
	private TrainingGrowthAttachment msgAttachment;
	private static int color = Color.parseColor("#999999");
	
    public MsgViewHolderTrainingGrowth(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }
    
    @Override
    protected void bindContentView() {
    	msgAttachment = (TrainingGrowthAttachment) message.getAttachment();
    	// Received messages get the left-pointing bubble and sent messages get the right one, so
    	// the bubble tail faces the sender's side.
    	if(isReceivedMessage())
			itemLayout .setBackgroundResource(R.drawable.ic_bubble_left_blue);
		else
			itemLayout .setBackgroundResource(R.drawable.ic_bubble_right_blue);
		// If TargetUserName is X, the label reads "X的成长轨迹".
		itemName.setText(msgAttachment.TargetUserName + "的成长轨迹");
    }
    
    @Override
    protected boolean canCheck() {
    	return false;
    }

    /**
     * Returning 0 here and in rightBackground gives no bubble drawable id from these overrides;
     * the blue bubble is set on itemLayout in bindContentView instead.
     */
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
    	// putExtra stores the attachment object itself, which compiles only because the attachment
    	// type is Serializable or Parcelable.
    	Intent	intent = AppIntents.createActionIntent(MenuActivityNames.trainingGrowthActivity);
		intent.putExtra("attachment", msgAttachment);
    	// Any exception from starting the activity is caught and its stack trace printed, so a
    	// failed tap leaves the chat open.
    	try {
    		context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}	
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_training;
    }

    @Override
    protected void inflateContentView() {
    	itemName = (TextView) view.findViewById(R.id.nim_message_item_name);
    	itemLayout = view.findViewById(R.id.nim_message_item_layout);
    }
}
