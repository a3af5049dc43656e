/*
 * Shows three notification preference switches for voice, vibration and mode, and sets each from a
 * boolean stored through BaseApplication. Any toggle writes the new value back under the same key,
 * then calls NIMTool.updateStatusBarNotificationConfig so the change takes effect. initView has to
 * run after setContentView, because it looks the switches up in the inflated layout.
 */
package com.tormerex.cloud.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.tormerex.cloud.R;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.core.app.BaseApplication;

/**
 * 消息提醒
 *
 */
public class MessageRemindActivity extends BaseActivity {

	/**
	 * All three switches are restored from storage.
	 */
	private SwitchCompat vibrationSwitch;
	private SwitchCompat voiceSwitch;
	private SwitchCompat modeSwitch;
	/**
	 * One listener serves all three switches and tells them apart by reference; the notification
	 * config refresh runs after every change.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener =new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean b) {
			if (buttonView==modeSwitch){
				BaseApplication.getInstance().putBoolean("mode",b);
			}else if (buttonView==voiceSwitch){
				BaseApplication.getInstance().putBoolean("voice",b);
			}else if (buttonView==vibrationSwitch){
				BaseApplication.getInstance().putBoolean("vibration",b);
			}
			NIMTool.updateStatusBarNotificationConfig();
		}
	};

	private void initView() {
		getHeadBar().setTitleText("消息提醒");
		modeSwitch = findViewById(R.id.sb_mode);
		vibrationSwitch = findViewById(R.id.sb_vibration);
		voiceSwitch = findViewById(R.id.sb_voice);
		if (BaseApplication.getInstance().getBoolean("voice",true)){
			voiceSwitch.setChecked(true);
		}else {
			voiceSwitch.setChecked(false);
		}
		if (BaseApplication.getInstance().getBoolean("vibration",true)){
			vibrationSwitch.setChecked(true);
		}else {
			vibrationSwitch.setChecked(false);
		}
		// The defaults differ: voice and vibration count as on when nothing is stored, while mode
		// counts as off.
		modeSwitch.setChecked(BaseApplication.getInstance().getBoolean("mode",false));
		// Listeners are attached only after the initial setChecked calls, so restoring saved state
		// neither writes the values back nor triggers a config refresh.
		voiceSwitch.setOnCheckedChangeListener(checkedChangeListener);
		vibrationSwitch.setOnCheckedChangeListener(checkedChangeListener);
		modeSwitch.setOnCheckedChangeListener(checkedChangeListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_remind_layout);
		initView();
	}
}
