/*
 * Hosts RewardOrPunishFragment as the form for issuing a reward or penalty ticket. The head bar's
 * right button opens the list of tickets already issued.
 */
package com.tormerex.cloud.wallet.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.wallet.R;
import com.tormerex.cloud.wallet.fragment.RewardOrPunishFragment;

/**
 * 开罚单奖单
 *
 */
public class AddRewardOrPunishActivity extends BaseActivity {
	private RewardOrPunishFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard starts hidden, and the window resizes when it appears so the form stays
		// visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.wallet_activity_add_reward_or_punish);
		getHeadBar().setTitleText("开奖罚单");
		getHeadBar().setRightText("目录");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				jumpToActivity(AddRewardOrPunishListActicity.class);
			}
		});
		// The field is null on a new instance, so each onCreate makes a new fragment before
		// placing it in the container.
		if(fragment==null){
			fragment=new RewardOrPunishFragment();
		}
		addFragment(R.id.ll_contenter, fragment);
	}
}
