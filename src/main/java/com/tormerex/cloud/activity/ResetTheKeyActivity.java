/*
 * Sets a new password for the phone number and verification code passed in the launching intent. A
 * tap on the submit button runs checkInput, and only if it passes does submitNewPassword post the
 * phone number, code and new password to "Login/UpdatePasswordForce". A progress dialog is shown
 * while the request runs. On success the user is told to log in again, and the password held on
 * the current login info is cleared.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.AppManager;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.core.toast.ToastUtil;

/**
 *
 * @ClassName: ResetTheKeyActivity
 * @Description: 重设密码
 */
public class ResetTheKeyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "code" extra and sent unchanged as the request's Code.
     */
    private String verifyCode;
    /**
     * Read from the "phone" extra and sent as PhoneNumber.
     */
    private String phoneNumber;
    private EditText newPasswordView;
    private EditText confirmPasswordView;
    private Button submitButton;

    private void bindViews() {
        newPasswordView = (EditText) findViewById(R.id.et_password);
        confirmPasswordView = (EditText) findViewById(R.id.et_enter_password);
        submitButton = (Button) findViewById(R.id.bt_enter);
        submitButton.setOnClickListener(this);
    }

    private boolean checkInput() {
        // Emptiness and length are checked on trimmed text. Equality compares the text as
        // typed, so both fields must match exactly.
        if (TextUtils.isEmpty(newPasswordView.getText().toString().trim())) {
            ToastUtil.show("请输入新密码");
            return false;
        } else if (TextUtils.isEmpty(confirmPasswordView.getText().toString().trim())) {
            ToastUtil.show("请再次输入新密码");
            return false;
        } else if (!TextUtils.equals(confirmPasswordView.getText().toString(), newPasswordView.getText().toString())) {
            ToastUtil.show("新密码输入不一致,请重新输入");
            // On a mismatch both fields are cleared, so the user must type both again.
            newPasswordView.setText("");
            confirmPasswordView.setText("");
            return false;
        } else if (newPasswordView.getText().toString().trim().length() < 6) {
            ToastUtil.show("您输入的密码长度过短");
            return false;
        }
        return true;
    }
    private void submitNewPassword() {
        // Starts from the shared session parameters and adds the three reset fields.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("PhoneNumber", phoneNumber);
        params.put("Code", verifyCode);
        // The confirm field is sent as typed. It matches the new-password field exactly.
        params.put("newPwd", confirmPasswordView.getText().toString());
        // handStart and handFinish bracket the request with the progress dialog. Only success is
        // handled here.
        HttpUtil.request(this, "Login/UpdatePasswordForce", params, new HttpResultHandler() {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String jsonData) {
                ToastUtil.show("密码修改成功 请重新登录");
                // Skipped when no login info exists, for example when the reset started before any
                // login.
                if (App.getInstance().getLoginInfo() != null) {
                    App.getInstance().getLoginInfo().PassWord = null;
                }
                // Passes this activity and request code 1 to AppManager after a successful reset.
                AppManager.startActivityForResult(ResetTheKeyActivity.this, 1);
                System.gc();
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener.
        switch (v.getId()) {
            case R.id.bt_enter:
                if (checkInput()) {
                    submitNewPassword();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_reset_the_key);
        getHeadBar().setTitleText("重设密码");
        Intent intent = getIntent();
        verifyCode = intent.getStringExtra("code");
        phoneNumber = intent.getStringExtra("phone");
        // Must follow setContentView so that the views can be found.
        bindViews();
    }
}
