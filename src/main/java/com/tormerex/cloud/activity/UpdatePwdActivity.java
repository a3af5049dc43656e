/*
 * Lets the user change the login password. It reads the stored "loginPassword" value, decrypts it
 * with DES keyed by the app's signature hash, and uses it to check the old password before
 * anything is sent. One shared watcher strips every character that is not an ASCII letter or digit
 * from all three fields. When validation passes, the login name, old and new passwords are posted
 * to "Login/UpdatePassword". On success the in-memory password is cleared and
 * AppManager.startActivityForResult is called with request code 1.
 */
package com.tormerex.cloud.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.AppManager;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DesCipher;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.toast.ToastUtil;

public class UpdatePwdActivity extends BaseActivity {
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText surePwdEdit;
    private Button updateButton;

    /**
     * Decrypted stored password, set in onCreate before initViews; validateInputs compares the
     * old-password field against it.
     */
    private String savedPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd_layout);

        // Falls back to an empty string when nothing is stored under "loginPassword".
        savedPassword = BaseApplication.getInstance().getString4(false, "loginPassword"
                , "");
        savedPassword = DesCipher.decryptDes(App.getInstance().getSignatureHash(), savedPassword);

        initViews();
    }

    private void initViews() {
        getHeadBar().setTitleText("修改密码");

        updateButton = (Button) findViewById(R.id.updateButton);
        oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        surePwdEdit = (EditText) findViewById(R.id.et_sure_pwd);

        // One watcher serves all three fields; it keeps no state of its own and only edits the
        // Editable it is given.
        oldPwdEdit.addTextChangedListener(passwordWatcher);
        newPwdEdit.addTextChangedListener(passwordWatcher);
        surePwdEdit.addTextChangedListener(passwordWatcher);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when every check passes.
                if (validateInputs()) {
                    submitPasswordUpdate();
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with a toast; a wrong old password clears
     * that field, and a mismatch clears both new fields.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(oldPwdEdit.getText().toString().trim())) {
            ToastUtil.show("请输入旧密码");
            return false;
        }

        // TextUtils.equals also handles a null savedPassword, which simply fails the match.
        if (!TextUtils.equals(oldPwdEdit.getText().toString().trim(), savedPassword)) {
            ToastUtil.show("旧密码错误");
            oldPwdEdit.setText("");
            return false;
        }

        if (TextUtils.isEmpty(newPwdEdit.getText().toString().trim())) {
            ToastUtil.show("请输入新密码");
            return false;
        }
        if (TextUtils.isEmpty(surePwdEdit.getText().toString().trim())) {
            ToastUtil.show("请再次输入新密码");
            return false;
        }
        // Example: new "abc123" and confirm "abc124" differ, so both new fields are emptied and
        // false is returned.
        if (!TextUtils.equals(
                newPwdEdit.getText().toString().trim(),
                surePwdEdit.getText().toString().trim())) {
            ToastUtil.show("新密码输入不一致,请重新输入");
            newPwdEdit.setText("");
            surePwdEdit.setText("");
            return false;
        }
        // Length checks come last, so "abc12" matching the saved password still fails here with 5
        // < 6; the watcher has removed any spaces, so raw and trimmed lengths are the same.
        if (oldPwdEdit.getText().toString().length() < 6) {
            ToastUtil.show("您输入的密码长度过短");
            return false;
        }
        if (newPwdEdit.getText().toString().length() < 6) {
            ToastUtil.show("您输入的新密码长度过短");
            return false;
        }

        return true;
    }

    // 只允许输入字母和数字，其余字符被删除
    private TextWatcher passwordWatcher = new SimpleTextWatcher() {
        // The inner while loop runs once: a match in any range breaks with flag false, otherwise
        // flag becomes true and the character is dropped. Example: "ab#1" keeps "ab1".
        public void afterTextChanged(Editable s) {
            try {
                String text = s.toString();
                StringBuilder kept = new StringBuilder();
                for (char currentChar : text.toCharArray()) {
                    boolean flag = false;
                    while (true) {
                        if (currentChar >= '0' && currentChar <= '9') {
                            break;
                        }
                        if (currentChar >= 'A' && currentChar <= 'Z') {
                            break;
                        }
                        if (currentChar >= 'a' && currentChar <= 'z') {
                            break;
                        }
                        flag = true;
                        break;
                    }
                    if (!flag) {
                        kept.append(currentChar);
                    }
                }
                // Replacing fires this watcher again; the second pass finds nothing to drop and
                // stops, so the edit does not loop.
                if (kept.length() != text.length()) {
                    s.replace(0, s.length(), kept.toString());
                }
            } catch (Exception e) {

            }
        }
    };

    private void submitPasswordUpdate() {
        RequestParams params = new RequestParams(App.sessionParams);
        // Passwords are sent as typed, without trimming, alongside LoginName from the login info.
        params.put("name", App.getInstance().getLoginInfo().LoginName);
        params.put("oldPwd", oldPwdEdit.getText().toString());
        params.put("newPwd", newPwdEdit.getText().toString());
        HttpUtil.request(this, "Login/UpdatePassword", params, new HttpResultHandler(false, false) {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                ToastUtil.show("密码修改成功 请重新登录");
                // Clears the password held in the login info before handing off with request code
                // 1.
                App.getInstance().getLoginInfo().PassWord=null;
                AppManager.startActivityForResult(UpdatePwdActivity.this,1);
                System.gc();
            }
        });
    }

}
