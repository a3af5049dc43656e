/*
 * Logs a user into the experience centre by phone number. A number saved from an earlier entry can
 * re-enter without a code; any other 11-character number needs an SMS code fetched from the server
 * plus a matching 4-character input. Received codes are cached per phone number in
 * verificationCodes, and the enter button checks the typed code against that cache on the device.
 * After each code request a Handler counts down 60 seconds on the send-code button. On success the
 * number is stored as experience_name and ExperienceSplashActivity opens, carrying the
 * showExperienceBack flag.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.VerificationCode;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 体验中心登录界面
 *
 */
public class ExperienceLoginActivity extends BaseActivity implements View.OnClickListener {
	private String savedAccount;
	private EditText accountInput, codeInput;
	private View codeLayout;
	private boolean isSavedAccount;
	private TextView sendCodeView;
	private Button enterButton;

	/**
	 * Keyed by the trimmed phone number taken when the request was made; a later request for the
	 * same number replaces the earlier code.
	 */
	private Map<String, VerificationCode> verificationCodes = new HashMap<String, VerificationCode>();

	private void initViews() {
		getHeadBar().setTitleText("进入体验中心");
		getHeadBar().setRightVisible(false);
		savedAccount = BaseApplication.getInstance().getString3("experience_name");
		codeInput = (EditText) findViewById(R.id.codeView);
		accountInput = (EditText) findViewById(R.id.accountView);
		sendCodeView = (TextView) findViewById(R.id.getCodeView);
		codeLayout = findViewById(R.id.codeLayout);
		enterButton = (Button) findViewById(R.id.experienceView);
		// With no saved number the code row is shown and entry stays disabled until both number
		// and code are complete.
		if (TextUtils.isEmpty(savedAccount)) {
			codeLayout.setVisibility(View.VISIBLE);
			enterButton.setEnabled(false);
		} else {
			isSavedAccount = true;
			codeLayout.setVisibility(View.GONE);
			accountInput.setText(savedAccount);
			accountInput.setSelection(accountInput.getText().toString().length());
			enterButton.setEnabled(true);
		}
		// Sending stays disabled until an 11-character number that differs from the saved one is
		// typed.
		sendCodeView.setEnabled(false);
		sendCodeView.setOnClickListener(this);
		enterButton.setOnClickListener(this);
		accountInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Only the length is checked, so any 11 characters count as a full number.
				if (s.toString().length() == 11) {
					if (s.toString().equals(savedAccount)) {
						isSavedAccount = true;
						codeLayout.setVisibility(View.GONE);
						enterButton.setEnabled(true);
					} else {
						isSavedAccount = false;
						codeLayout.setVisibility(View.VISIBLE);
						sendCodeView.setEnabled(true);
						// For example, typing a new number while "1234" is already in the code
						// field enables entry at once.
						enterButton.setEnabled(s.length() == 11 && codeInput.getText().length() == 4);
					}
				} else {
					codeLayout.setVisibility(View.VISIBLE);
					sendCodeView.setEnabled(false);
					enterButton.setEnabled(false);
				}
			}
		});
		codeInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Both lengths are re-checked on every code edit; the saved-number path does not
				// rely on this because it hides the code row.
				enterButton.setEnabled(accountInput.getText().length() == 11 && s.length() == 4);
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v == sendCodeView) {
			final String phone = accountInput.getText().toString().trim();
			RequestParams params = new RequestParams();
			params.putInt("type", 201);
			params.put("phoneNumber", phone);
			HttpUtil.request("UserReg/GetVerificationCode", params, new ObjectResponseHandler<VerificationCode>(VerificationCode.class, false) {
				@Override
				protected void handStart() {
					showMyDialog();
				}

				@Override
				protected void handFinish() {
					closeMyDialog();
				}

				@Override
				public void onSuccess(VerificationCode response) {
					onCodeReceived(response);
				}

				public void onCodeReceived(VerificationCode response) {
					// phone is captured at click time, so the code is stored under the number that
					// was requested even if the field changes later.
					verificationCodes.put(phone, response);
					// Starts the countdown at 60; the message's what value is the number of
					// seconds left.
					countdownHandler.sendEmptyMessage(60);
				};
			});
		} else if (v == enterButton) {
			String code = codeInput.getText().toString();
			String account = accountInput.getText().toString().trim();
			// This branch comes first, so a number with a fetched code must match that code even
			// when it equals the saved number.
			if (verificationCodes.containsKey(account)) {
				// Exact, case-sensitive comparison with the Code field of the server response.
				if (verificationCodes.get(account).Code.equals(code)) {
					BaseApplication.getInstance().putString(false, "experience_name", account);
					Intent intent = new Intent(mContext, ExperienceSplashActivity.class);
					intent.putExtra("showExperienceBack",getIntent().getBooleanExtra("showExperienceBack",false));
					jumpToActivity(intent);
					destroyCurrentActivity();
				} else {
					ToastUtil.show("验证码输入有误");
				}
			} else if (!TextUtils.isEmpty(savedAccount) && savedAccount.equals(account)) {
				BaseApplication.getInstance().putString(false, "experience_name", account);
				Intent intent = new Intent(mContext, ExperienceSplashActivity.class);
				intent.putExtra("showExperienceBack",getIntent().getBooleanExtra("showExperienceBack",false));
				jumpToActivity(intent);
				destroyCurrentActivity();
			} else {
				ToastUtil.show("验证码输入有误");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_experience_layout);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Dropping pending countdown messages stops the handler from touching views after the
		// activity is destroyed.
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Each message reposts what minus 1 after 995 ms, so 60 counts down through 59 and onward; at
	 * 0 the button is re-enabled and its label restored.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what > 0) {
				sendCodeView.setEnabled(false);
				sendCodeView.setText("(" + msg.what + "S)");
				countdownHandler.sendEmptyMessageDelayed(msg.what - 1, 995);
			} else {
				sendCodeView.setEnabled(true);
				sendCodeView.setText("获取验证码");
			}
		}
	};
}
