/*
 * Shows the reward and penalty tickets created by the current user. BaseListActivity pages them
 * from "MyWallet/GetRewardsAndPunishsCreateByMe" and can refresh at both ends of the list. Each
 * row gets a formatted time, a picture grid, expandable content text, the target user, the amount,
 * and a background colour picked by ticket type. An empty list shows a message that depends on
 * whether the network is available.
 */
package com.tormerex.cloud.wallet.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseListActivity;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.RewardAndPunish;
import com.tormerex.cloud.list.EmptyViewController;
import com.tormerex.cloud.list.ListRefreshConfig;
import com.tormerex.cloud.sortkey.DateUtils;
import com.tormerex.cloud.sortkey.DensityUtils;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.wallet.R;

import java.util.List;

public class AddRewardOrPunishListActicity extends BaseListActivity {
	private int imageSize;
	@Override
	protected void bindItemData(ViewHolder holder, Object item, int position) {
		RewardAndPunish rap=(RewardAndPunish)item;
		fillItem(holder,rap,position);
	}

	@Override
	protected ListRefreshConfig initListRefreshConfig() {
		return new ListRefreshConfig<RewardAndPunish>(RefreshMode.BOTH,
				"MyWallet/GetRewardsAndPunishsCreateByMe",
				null,
				RewardAndPunish.class,
				R.layout.activity_no_data_layout,
				R.layout.wallet_fragment_my_reward_or_punish_item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeadBar().setTitleText("开出奖罚单历史");
		imageSize = (int)(DensityUtils.getScreenWidth(this)/4.0);
		// Padding and dividers are removed; each row supplies its own background colour.
		listView.setPadding(0, 0, 0, 0);
		listView.setDivider(null);
		setEmptyViewController(new EmptyViewController(){
			@Override
			public void updateEmptyView(View contentView, boolean isEmpty, boolean hasNetwork) {
				if(isEmpty){
					// The empty-state TextView is looked up once and cached in the field.
					if(emptyTextView==null){
						emptyTextView = (TextView)contentView.findViewById(R.id.tv_content);
					}
					emptyTextView.setText(hasNetwork?"您还没有开过奖罚单哟":"网络不给力呀~");
				}
			}
		});
		autoRefresh(true,true);
	}

	protected void fillItem(ViewHolder holder,RewardAndPunish rap,int position){
		LinearLayout ll_bg=(LinearLayout) holder.getView(R.id.ll_bg);
		// An empty or null CreateTime is shown as a blank time, without going through
		// DateUtils.formatTime.
		if(TextUtils.isEmpty(rap.CreateTime)){
			holder.setText(R.id.tv_time, "");
		}
		else{
			holder.setText(R.id.tv_time, ""+DateUtils.formatTime(rap.CreateTime));
		}
		ImageGridView image = (ImageGridView) holder.getView(R.id.sgv_img);
		List<Picture> images = rap.Files;
		// The picture grid is hidden when the ticket has no files.
		if (images != null&&images.size()>0) {
			image.setVisibility(View.VISIBLE);
			image.setPictures(images);
		} else {
			image.setVisibility(View.GONE);
		}
		final TextView content=(TextView) holder.getView(R.id.tv_content);
		content.setOnClickListener(new View.OnClickListener() {
			// The toggle state lives in the listener, so it restarts as collapsed on each bind.
			// The first tap shows the full text; the next tap limits it to 2 lines with a trailing
			// ellipsis.
			Boolean isEllipsized=true;
			@Override
			public void onClick(View arg0) {
				if (isEllipsized) {
					isEllipsized=false;
					content.setEllipsize(null);
					content.setSingleLine(isEllipsized);
				} else {
					isEllipsized=true;
					content.setMaxLines(2);
					content.setEllipsize(TextUtils.TruncateAt.END);
				}
			}
		});
		holder.bindUser(this, R.id.tv_name,rap.AimedUserId);
		
		// Type 1 is shown as a reward; every other value is shown as a penalty.
		if(1==rap.Type){
			ll_bg.setBackgroundResource(R.color.reward_bg);
			holder.setText(R.id.tv_name, "获奖人:"+rap.currentUserName);
			holder.setText(R.id.tv_money, "奖励:"+rap.Amount);
			content.setText("奖励事件:"+rap.Content);
		}
		else{
			ll_bg.setBackgroundResource(R.color.punish_bg);
			holder.setText(R.id.tv_name, "被处罚人:"+rap.currentUserName);
			holder.setText(R.id.tv_money, "处罚:"+rap.Amount);
			content.setText("处罚缘由:"+rap.Content);
		}
	}
	private TextView emptyTextView;
}
