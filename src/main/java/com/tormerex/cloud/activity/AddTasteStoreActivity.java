/*
 * Form that creates a training camp. The head bar's submit button checks four text fields, then
 * posts them together with the invite switch to mTasteStore/CreateTasteStroe. On success it
 * returns RESULT_OK and closes.
 */
package com.tormerex.cloud.activity;

import android.os.Bundle;
import androidx.appcompat.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.core.toast.ToastUtil;

public class AddTasteStoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tastestore_layout);
        getHeadBar().setTitleText("创建训练营");
        getHeadBar().setRightText("提交");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createTasteStore();
            }
        });
        trainingNameView = (EditText) findViewById(R.id.nameView);
        storeNameView = (EditText) findViewById(R.id.storeView);
        companyNameView = (EditText) findViewById(R.id.companyView);
        limitView = (EditText) findViewById(R.id.limitView);
        inviteSwitch = (SwitchCompat) findViewById(R.id.switchCompat);
    }

    /**
     * Assigned in onCreate; createTasteStore reads them only when the submit button is clicked.
     */
    private EditText trainingNameView, companyNameView, storeNameView, limitView;
    private SwitchCompat inviteSwitch;

    /**
     * Checks the fields in order (training name, company, store, limit) and stops at the first
     * empty one with its own toast, so no request is sent until all four have text.
     */
    private void createTasteStore() {
        // The text of nameView is sent as StoreName, while the text of storeView goes out as
        // ShowStoreName.
        String storeName = trainingNameView.getText().toString().trim();
        if (TextUtils.isEmpty(storeName)) {
            ToastUtil.show("请输入训练营名称");
            return;
        }
        String companyName = companyNameView.getText().toString().trim();
        if (TextUtils.isEmpty(companyName)) {
            ToastUtil.show("请输入训练营对外的公司名称");
            return;
        }
        String showStoreName = storeNameView.getText().toString().trim();
        if (TextUtils.isEmpty(showStoreName)) {
            ToastUtil.show("请输入训练营对外的门店名称");
            return;
        }
        // The limit is sent as the trimmed text; this code checks only that it is not empty, not
        // that it is a number.
        String userLimit = limitView.getText().toString().trim();
        if (TextUtils.isEmpty(userLimit)) {
            ToastUtil.show("请输入人数上限");
            return;
        }
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("ShowCompanyName", companyName);
        params.put("ShowStoreName", showStoreName);
        params.put("UserLimit", userLimit);
        // The switch is sent as 1 when on and 0 when off.
        params.put("CanInvite", inviteSwitch.isChecked() ? 1 : 0);
        params.put("StoreName", storeName);
        HttpUtil.request(mContext, "mTasteStore/CreateTasteStroe", params, new HttpResultHandler() {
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
                // The caller reloads its list on RESULT_OK.
                setResult(RESULT_OK);
                destroyCurrentActivity();
            }
        });
    }
}
