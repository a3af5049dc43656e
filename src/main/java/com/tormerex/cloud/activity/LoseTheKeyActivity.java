/*
 * Password-recovery check screen: it shows the phone passed in and requests an SMS code from
 * UserReg/GetVerificationCode. It moves to ResetTheKeyActivity only when the typed code equals the
 * code returned by the server. A Handler message loop drives a resend countdown that blocks
 * further requests until it ends, and onDestroy removes any pending message.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.RegisterAdd;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.core.toast.ToastUtil;

/**
 * 找回密码进行校验的界面
 */
public class LoseTheKeyActivity extends BaseActivity implements View.OnClickListener {

	private TextView numberText;
	private EditText checkCodeEdit;
	private TextView codeText;
	private Button nextButton;
	/**
	 * False while a countdown runs, so repeated taps can't send another request.
	 */
	private boolean canSendCode = true;
	private String verifyCode;
	private int countdownSeconds = 99;//倒计时时间
	private int remainingSeconds = countdownSeconds;//剩余时间
	private String phone;

	/**
	 * Each message 0 lowers remainingSeconds and reposts itself after 1 s. Starting from 99, the
	 * label shows (98)重发 down to (1)重发. On reaching 0 the counter goes back to 99 and the button
	 * is enabled again.
	 */
	private Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				remainingSeconds--;
				if (remainingSeconds == 0) {
					remainingSeconds = countdownSeconds; // 重置倒计时
					canSendCode = true;
					codeText.setEnabled(true);
					codeText.setText("获取验证码");
				} else {
					canSendCode = false;
					codeText.setEnabled(false);
					codeText.setText("(" + remainingSeconds + ")重发");
					countdownHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}

			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lost_the_key);
		getHeadBar().setTitleText("忘记密码");
		phone=getIntent().getStringExtra("phone");
		
		initView();
	}

	private void initView() {
		numberText = (TextView) findViewById(R.id.tv_number);
		checkCodeEdit = (EditText) findViewById(R.id.et_checkcode);
		codeText = (TextView) findViewById(R.id.tv_code);
		nextButton = (Button) findViewById(R.id.bt_next);
		// The concatenation shows "null" if no phone extra was given.
		numberText.setText(""+phone);
		
		codeText.setOnClickListener(this);
		nextButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_code://获取验证码
			if(canSendCode){
				requestVerifyCode();
				canSendCode=false;
				codeText.setText("("+countdownSeconds+")重发");
				codeText.setEnabled(false);
				countdownHandler.sendEmptyMessageDelayed(0, 1000);
				
			}
			break;
		case R.id.bt_next://下一步
			// verifyCode stays empty until the request succeeds, so Next fails before a code
			// arrives.
			if (!TextUtils.isEmpty(verifyCode)) {
				String verify ="" + checkCodeEdit.getText().toString();
				String verifycodeX ="" + verifyCode;
				if (TextUtils.equals(verify, verifycodeX)) {
					Intent intent = new Intent(this, ResetTheKeyActivity.class);
					intent.putExtra("code", verifyCode);
					intent.putExtra("phone", phone);
					jumpToActivity(intent);
				} else {
					ToastUtil.show("请输入正确的验证码");
				}
			} else {
				ToastUtil.show("请输入正确的验证码");
			}
			break;
		}
		
	}

	private void requestVerifyCode() {
		RequestParams params=new RequestParams();
		params.put("phoneNumber",phone);
		params.put("type", "999");
		HttpUtil.request(this, "UserReg/GetVerificationCode", params, new ObjectResponseHandler<RegisterAdd>(RegisterAdd.class,false) {
			@Override
			protected void handStart() {};
			@Override
			protected void handFinish() {};
			@Override
			public void onSuccess(RegisterAdd t) {
				// An isExist of 0 only changes the toast; verifyCode is stored either way.
				verifyCode = t.Code;
				isExist = t.IsExist;
				ToastUtil.show(isExist==0?"改账号未注册,请先注册":"获取验证码成功,注意查收你的短信");
			}
		});
	}
	@Override
	public void onDestroy() {
		countdownHandler.removeMessages(0);
		super.onDestroy();
	}
	private int isExist = -1;
}
