/*
 * Verifies the logged-in user's phone number, which is the login name, with a verification code.
 * Tapping the get-code view requests a code and starts a 60-step countdown on countdownHandler
 * that keeps the view disabled. The verify button is enabled only for a 4-character entry, which
 * is checked against the fetched code if there is one and then sent to
 * UserReg/VerificationRealPhone. On success the login info is marked IsRealPhone, RESULT_OK is set
 * and the screen closes.
 */
package com.tormerex.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.VerificationCode;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.toast.ToastUtil;

public class VerifyPhoneActivity extends BaseActivity implements View.OnClickListener {
	private TextView accountView,changeAccountView,getCodeView,verifyInfoView;
	private EditText codeEdit;
	private Button verifyButton;
	/**
	 * Null until a code request succeeds; while null, the verify click skips the local comparison.
	 */
	private VerificationCode verificationCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_phone_layout);
		getHeadBar().setTitleText("验证手机");
		initViews();
	}
	private void initViews() {
		accountView = (TextView) findViewById(R.id.accountView);
		codeEdit = (EditText) findViewById(R.id.codeView);
		getCodeView = (TextView) findViewById(R.id.getCodeView);
		verifyButton = (Button) findViewById(R.id.verityView);
		// Stays disabled until the code field holds exactly four characters.
		verifyButton.setEnabled(false);
		changeAccountView = (TextView) findViewById(R.id.changeAccountView);
		verifyInfoView = (TextView) findViewById(R.id.verityInfoView);
		
		getCodeView.setOnClickListener(this);
		verifyButton.setOnClickListener(this);
		// The change-account link works only when ExternalUserType is 0; otherwise it is hidden.
		if(App.getInstance().getLoginInfo().ExternalUserType==0){
			changeAccountView.setOnClickListener(this);
		}else{
			changeAccountView.setVisibility(View.GONE);
		}
		
		
		
		accountView.setText(App.getInstance().getLoginInfo().LoginName);
		verifyInfoView.setText("验证账号的好处：\n1.能收到重要消息的短信通知；\n2.能使用找回密码功能。\n\n" +
				"若无法收到验证码，请联系客服：000-00000000");
		verifyInfoView.setLinkTextColor(getResources().getColor(R.color.defaultBlue));
		
		codeEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Re-evaluated on each edit, so deleting a character disables the button again.
				verifyButton.setEnabled(s.length()==4);
			}
		});
	}
	@Override
	public void onClick(View v) {
		if(v==getCodeView){
			RequestParams params = new RequestParams();
			// Type 103 and the login name are sent as the request parameters.
			params.putInt("type", 103);
			params.put("phoneNumber", App.getInstance().getLoginInfo().LoginName);
			HttpUtil.request("UserReg/GetVerificationCode", params, new ObjectResponseHandler(VerificationCode.class,false) {
				public void handleResult(VerificationCode result) {
					verificationCode = result;
					// Message 60 starts the countdown, keeping the get-code view disabled for
					// about a minute.
					countdownHandler.sendEmptyMessage(60);
				}
				@Override
				public void onSuccess(Object result) {
					handleResult((VerificationCode)result);
				}
				@Override
				protected void handStart() {
					showMyDialog();
				}
				@Override
				protected void handFinish() {
					closeMyDialog();
				}
			});
		}else if(v==verifyButton){
			String code = codeEdit.getText().toString();
			// A mismatch with the fetched code shows a toast without calling the server; if no
			// code was fetched in this session, only the server checks it.
			if(verificationCode!=null&&!verificationCode.Code.equals(code)){
				ToastUtil.show("验证码输入有误");
				return;
			}
			// The request is built from App.sessionParams plus the code and login name.
			RequestParams params = new RequestParams(App.sessionParams);
			params.put("VerificationCode", code);
			params.put("LogonName",App.getInstance().getLoginInfo().LoginName);
			
			HttpUtil.request("UserReg/VerificationRealPhone", params, new HttpResultHandler(true,true) {
				@Override
				public void onSuccess(String result) {
					ToastUtil.show(result);
					// The flag is set on the in-memory login info so other screens see the
					// verified state without reloading it.
					App.getInstance().getLoginInfo().IsRealPhone=true;
					setResult(RESULT_OK);
					destroyCurrentActivity();
				}
				@Override
				protected void handStart() {
					showMyDialog();
				}
				@Override
				protected void handFinish() {
					closeMyDialog();
				}
			});
		}else if(v==changeAccountView){
			// Opens the change-phone screen and closes this one, so returning does not land back
			// here.
			jumpToActivity(ChangePhoneActivity.class);
			destroyCurrentActivity();
		}
	}
	
	/**
	 * Each message's what holds the seconds left: it shows "(nS)" and posts n-1 after 995 ms, so
	 * 60 steps down to 0 take about 59.7 seconds before the view is re-enabled and its label
	 * restored.
	 */
	private Handler countdownHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what>0){
				getCodeView.setEnabled(false);
				getCodeView.setText("("+msg.what+"S)");
				countdownHandler.sendEmptyMessageDelayed(msg.what-1, 995l);
			}else{
				getCodeView.setEnabled(true);
				getCodeView.setText("获取验证码");
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Pending countdown messages are dropped so none updates the views after the screen is
		// destroyed.
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
