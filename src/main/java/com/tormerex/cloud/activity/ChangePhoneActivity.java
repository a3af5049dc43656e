/*
 * Changes the account's login phone number after a code is sent to the new number. Typing an
 * 11-character number enables the code button. A successful code request stores the returned
 * VerificationCode and starts a 60-second countdown driven by countdownHandler, which keeps that
 * button disabled. The change button needs the 11-character number and a 4-character code, and
 * sends both with the session parameters to UserReg/UpdateLogonName. On success the new number is
 * stored as loginName, and onDestroy removes any pending countdown messages so no tick reaches the
 * views later.
 */
package com.tormerex.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.AppManager;
import com.tormerex.cloud.bean.VerificationCode;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.toast.ToastUtil;

/**
 * 更改绑定手机
 *
 */
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {
    private TextView oldAccountView;
    private EditText newAccountView;
    private EditText codeInput;
    private TextView getCodeButton;
    private Button changeButton;

    private VerificationCode verificationCode;

    /**
     * True while a countdown runs; the number watcher reads it, so typing cannot re-enable the
     * code button mid-count.
     */
    private boolean countingDown;

    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the seconds left. Each tick shows it and posts what - 1 about one
            // second later; e.g. 60 shows "(60S)", 1 shows "(1S)", then 0 re-enables the button
            // with its original label.
            if (msg.what > 0) {
                countingDown = true;
                getCodeButton.setEnabled(false);
                getCodeButton.setText("(" + msg.what + "S)");
                countdownHandler.sendEmptyMessageDelayed(msg.what - 1, 995);
            } else {
                countingDown = false;
                getCodeButton.setEnabled(true);
                getCodeButton.setText("获取验证码");
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v == getCodeButton) {
            RequestParams params = new RequestParams();
            // Type 104 is sent together with the number currently typed in the new-account field.
            params.putInt("type", 104);
            params.put("phoneNumber", newAccountView.getText().toString().trim());
            HttpUtil.request("UserReg/GetVerificationCode", params, new ObjectResponseHandler(VerificationCode.class, false) {

                public void onCodeReceived(VerificationCode result) {
                    verificationCode = result;
                    // The countdown starts only after a code has come back; a failed request
                    // leaves the button as it was.
                    countdownHandler.sendEmptyMessage(60);
                }

                @Override
                protected void handStart() {
                    showMyDialog();
                }

                @Override
                protected void handFinish() {
                    closeMyDialog();
                }

                @Override
                public void onSuccess(Object result) {
                    onCodeReceived((VerificationCode) result);
                }
            });
        } else if (v == changeButton) {
            final String code = codeInput.getText().toString();
            // When a code was fetched, the typed code must match it exactly. When none was fetched
            // yet, the local check is skipped and the typed code goes to the server as is.
            if (verificationCode == null || verificationCode.Code.equals(code)) {
                final String account = newAccountView.getText().toString().trim();
                // Starts from App.sessionParams and adds the code and the new number.
                RequestParams params = new RequestParams(App.sessionParams);
                params.put("VerificationCode", code);
                params.put("LogonName", account);
                HttpUtil.request("UserReg/UpdateLogonName", params, new HttpResultHandler(true, true) {

                    @Override
                    public void onSuccess(String result) {
                        ToastUtil.show(result);
                        // Stores the new number under loginName before handing off to
                        // AppManager.startActivityForResult.
                        BaseApplication.getInstance().putString("loginName", account);
                        AppManager.startActivityForResult(mContext, 1);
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
            } else {
                ToastUtil.show("验证码输入有误");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_layout);
        getHeadBar().setTitleText("更改账号");
        oldAccountView = (TextView) findViewById(R.id.oldAccountView);
        newAccountView = (EditText) findViewById(R.id.newAccountView);
        codeInput = (EditText) findViewById(R.id.codeView);
        getCodeButton = (TextView) findViewById(R.id.getCodeView);
        changeButton = (Button) findViewById(R.id.changeAccountView);
        // Both buttons start disabled and are enabled only by the text watchers below.
        getCodeButton.setEnabled(false);
        changeButton.setEnabled(false);
        getCodeButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        oldAccountView.setText(BaseApplication.getInstance().getString(false, "loginName", (String) null));
        newAccountView.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The code button needs exactly 11 characters and no running countdown; e.g. 10
                // characters keeps it disabled.
                getCodeButton.setEnabled(!countingDown && s.toString().length() == 11);
                changeButton.setEnabled(s.length() == 11 && codeInput.getText().length() == 4);
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the number watcher, so the change button's state is right whichever
                // field was edited last.
                changeButton.setEnabled(newAccountView.getText().length() == 11 && s.length() == 4);
            }
        });
    }

    @Override
    protected void onDestroy() {
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
