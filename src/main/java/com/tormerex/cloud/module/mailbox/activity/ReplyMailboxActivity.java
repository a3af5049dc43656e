/*
 * Composes a reply to a mailbox message and returns it to the screen that opened it. The extras
 * "mailsId", "isCreator" and "isNotShow" are read in onCreate: the message's author gets a fixed
 * real-name flag and no anonymity switch, and anyone else chooses with the switch. Send checks for
 * non-blank text, posts to the HandleMail endpoint and, on success, returns time, content and
 * isRealName with RESULT_OK and closes. The draft is saved to InputCache in onPause and restored
 * in onCreate under the same key.
 */
package com.tormerex.cloud.module.mailbox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.cache.InputCache;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.toast.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReplyMailboxActivity extends BaseActivity {

	private String mailId;
	private AppCompatEditText replyInput;
	private SwitchCompat realNameSwitch;
	private TextView countView;
	private boolean isCreator;
	private boolean isNotShow;
	/**
	 * Sent as the isRealName parameter and returned to the caller; "2" means the reply is posted
	 * as the manager, and "1" means it is posted under the user's own name.
	 */
	private String isRealName = "2";
	private LinearLayout showLayout;

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailbox_activity_reply_layout);
		Intent intent = getIntent();
		getHeadBar().applyInvertedTheme(getCustomTheme());
		getHeadBar().setTitleText("回复总经理信箱");
		if (intent != null) {
			mailId = intent.getStringExtra("mailsId");
			isCreator = intent.getBooleanExtra("isCreator", false);
			isNotShow = intent.getBooleanExtra("isNotShow", false);
			LogManager.debug("noticeId---------------" + mailId);
			getHeadBar().setRightText("发送");
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Whitespace is trimmed before the check, so a reply of only spaces is
					// rejected with a toast.
					if (TextUtils.isEmpty(replyInput.getText().toString().trim())) {
						ToastUtil.showToast("请输入回复内容");
					} else {
						submitReply();
					}
				}
			});
			replyInput = (AppCompatEditText) findViewById(R.id.et_content);
			realNameSwitch = (SwitchCompat) findViewById(R.id.switchCompat);
			countView = (TextView) findViewById(R.id.tv_count);
			showLayout = (LinearLayout) findViewById(R.id.ll_isShow);//是否显示匿名布局
			// An author who posted anonymously keeps "2", an author who posted by name gets "1",
			// and only a non-author sees the switch.
			if (isCreator && isNotShow){ //之前是匿名的，以后再次回复默认是匿名的；
				showLayout.setVisibility(View.GONE);
				isRealName = "2";
			}else if (isCreator && !isNotShow){ //自己之前不是匿名
				showLayout.setVisibility(View.GONE);
				isRealName = "1";
			}else{
				showLayout.setVisibility(View.VISIBLE);
			}

			replyInput.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void afterTextChanged(Editable editable) {
					// Shows how many of 200 characters are left, counting untrimmed text; 150
					// typed characters show " 50".
					countView.setText(" "+(200-editable.toString().length()));
				}
			});
			// Restores the draft under key 1008, the same key onPause writes, and moves the cursor
			// to its end.
			replyInput.setText(InputCache.getInput(1008));
			replyInput.setSelection(replyInput.getText().length());
		}
	}

	private void submitReply() {
		// For a non-author the flag is taken from the switch at send time; an author keeps the
		// value set in onCreate.
		if (!isCreator)
			isRealName = realNameSwitch.isChecked() ? "2" : "1";
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("mailId", mailId);
		params.put("content", replyInput.getText().toString().trim());
		params.put("isRealName", isRealName);
		HttpUtil.request(ReplyMailboxActivity.this, "mMailsBox/HandleMail", params, new HttpResultHandler(false, false) {
			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onSuccess(String result) {
				Intent intent = new Intent();
				// Device time at the moment of sending; the detail screen stores it as the new
				// reply's CreateTime.
				intent.putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				// Read before the input is cleared below, so the caller gets the text that was
				// sent.
				intent.putExtra("content", replyInput.getText().toString().trim());
				intent.putExtra("isRealName", isRealName);
				// Clearing the input before closing makes onPause cache an empty draft, so the
				// text already sent is not restored next time.
				replyInput.setText(null);
				setResult(RESULT_OK, intent);
				destroyCurrentActivity();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the trimmed text on every pause so an unsent reply survives leaving the screen.
		InputCache.putInput(1008, replyInput.getText().toString().trim());
	}
}
