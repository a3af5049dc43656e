/*
 * Registration form for an experience tenant, in one of two modes chosen by initViews. If a phone
 * number is already stored under "experienceNumber", the phone field is locked, the other inputs
 * are hidden, and submit just returns RESULT_OK and closes. Otherwise the full form is active: the
 * code link calls GetVerificationCode, keeps the returned code per phone in vCodeMap and starts a
 * 60-second countdown driven by mHandler. Submit validates the fields, the identity choice, the
 * agreement box and the code match before calling CreateTasteTenant. On success that call stores
 * the phone under the same key and closes the activity.
 */
package com.tormerex.cloud.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.WebViewActivity;
import com.tormerex.cloud.bean.RegisterAdd;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * -1 means no identity chosen and blocks submit; the dialog sets 1, 3 or 4.
     */
    private int identityType = -1;
    private AppCompatButton createButton;
    private AppCompatCheckBox agreeCheckBox;
    /**
     * Maps each phone to the code returned for it, so a code only matches the number it was
     * requested for; a new request for the same number replaces the old code.
     */
    private Map<String, String> vCodeMap = new HashMap<String, String>();
    /**
     * Seconds left before another code may be requested; reset to 60 when the countdown ends.
     */
    private int remainingTime = 60;
    private boolean canRegainV = true;
    /**
     * Each what==0 message takes one second off: at zero it resets to 60, re-enables requests and
     * restores the label; otherwise it shows "(n)重发" and posts itself again after 1000 ms.
     * Example: a click shows (60), and one second later the first tick shows (59).
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                remainingTime--;
                if (remainingTime == 0) {
                    remainingTime = 60;
                    canRegainV = true;
                    requestCodeView.setText("获取验证码");
                } else {
                    // Keeps requests blocked while the countdown runs.
                    canRegainV = false;
                    requestCodeView.setText("(" + remainingTime + ")重发");
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
            super.handleMessage(msg);
        }

        ;
    };
    private TextView hintView;
    private View otherLayout;
    private View checkLayout;
    private AppCompatEditText phoneEdit;
    private AppCompatEditText checkCodeEdit;
    private TextView requestCodeView;
    private AppCompatEditText nameEdit;
    private AppCompatEditText companyEdit;
    private TextView roleView;
    private androidx.appcompat.app.AlertDialog identityDialog;
    private LinearLayout positionLayout;
    private TextView servicesView, secretView;
    /**
     * True only when no stored experience number was found, which selects the full form.
     */
    private boolean isExperienceMode;

    private void initViews(View view) {
        hintView = (TextView) view.findViewById(R.id.hintView);
        otherLayout = view.findViewById(R.id.otherLayout);
        checkLayout = view.findViewById(R.id.checkLayout);

        phoneEdit = (AppCompatEditText) view.findViewById(R.id.et_phonenum);
        checkCodeEdit = (AppCompatEditText) view.findViewById(R.id.et_checkcode);
        requestCodeView = (TextView) view.findViewById(R.id.tv_requsetcode);
        requestCodeView.setOnClickListener(this);
        nameEdit = (AppCompatEditText) view.findViewById(R.id.et_name);
        companyEdit = (AppCompatEditText) view.findViewById(R.id.et_companyname);
        positionLayout = (LinearLayout) view.findViewById(R.id.ll_position);
        roleView = (TextView) view.findViewById(R.id.tv_role);
        positionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built once and reused on later taps.
                if (identityDialog == null) {
                    identityDialog = DialogBuilderFactory.createBuilder(getContext())
                            .setTitle("选择身份")
                            .setItems(new String[]{
                                    "老板",
                                    "管理层",
                                    "员工"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Maps the list position to the server's UserType: 0 → 1, 1 →
                                    // 3, 2 → 4.
                                    switch (which) {
                                        case 0:// 老板
                                            identityType = 1;
                                            roleView.setText("老板");
                                            break;
                                        case 1:// 管理层
                                            identityType = 3;
                                            roleView.setText("管理层");
                                            break;
                                        case 2:// 员工
                                            identityType = 4;
                                            roleView.setText("员工");
                                            break;
                                    }
                                }
                            }).create();
                }
                identityDialog.show();
            }
        });
        agreeCheckBox = (AppCompatCheckBox) view.findViewById(R.id.cb_check);
        servicesView = (TextView) view.findViewById(R.id.tv_sevices);
        secretView = (TextView) view.findViewById(R.id.tv_secrit);
        servicesView.setOnClickListener(this);
        secretView.setOnClickListener(this);
        String serviceHint = "<<服务条款>>";
        secretView.setText("<<保密协议>>");
        servicesView.setText(serviceHint);

        createButton = (AppCompatButton) view.findViewById(R.id.bt_creat);
        createButton.setOnClickListener(this);

        // A non-empty value selects the reduced mode below; an empty one leaves the full form.
        String number = BaseApplication.getInstance().getString3("experienceNumber");
        if (!TextUtils.isEmpty(number)) {// 申请过体验
            phoneEdit.setText(number);
            phoneEdit.setEnabled(false);
            hintView.setVisibility(View.INVISIBLE);
            otherLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.GONE);
        } else {
            isExperienceMode = true;
        }
    }

    /**
     * The type is fixed at "201"; empty handStart/handFinish mean no progress dialog is shown for
     * this request.
     */
    private void requestVerificationCode(final String phone) {
        RequestParams params = new RequestParams();
        params.put("phoneNumber", phone);
        params.put("type", "201");
        HttpUtil.request(getContext(), "UserReg/GetVerificationCode", params, new ObjectResponseHandler<RegisterAdd>(RegisterAdd.class, false) {
            @Override
            public void onSuccess(RegisterAdd registerAdd) {
                ToastUtil.show("获取验证码成功,注意查收你的短信");
                // Keyed by the phone captured at request time, not by what the field holds when
                // the reply arrives.
                vCodeMap.put(phone, registerAdd.Code);
            }

            @Override
            protected void handStart() {
            }

            @Override
            protected void handFinish() {
            }
        });
    }

    /**
     * showMyDialog and closeMyDialog bracket the request through handStart and handFinish.
     */
    private void createTasteTenant(final String phone, String code, String userName, String company) {
        RequestParams params = new RequestParams();
        params.putInt("UserType", identityType);
        params.put("PhoneNumber", phone);
        params.put("VerificationCode", code);
        params.put("TenantName", company);
        params.put("UserName", userName);
        HttpUtil.request(getContext(), "UserReg/CreateTasteTenant", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String result) {
                // Shows the server's result string as it is.
                ToastUtil.show("" + result);
                // RESULT_OK is set before the activity is destroyed so the caller receives it.
                getActivity().setResult(Activity.RESULT_OK);
                BaseApplication.getInstance().putString("experienceNumber", phone);
                baseActivity.destroyActivity(true);
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        String toast = null;
        switch (v.getId()) {
            case R.id.bt_creat:// 提交
                // Checks run in this order: code, phone, company, name, identity, agreement, then
                // code match. The first failure sets the toast and the break leaves the switch, so
                // only one message is shown.
                if (isExperienceMode) {
                    String checkCode = checkCodeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(checkCode)) {
                        toast = "请输入验证码";
                        break;
                    }
                    String phoneNumber = phoneEdit.getText().toString()
                            .trim();
                    if (TextUtils.isEmpty(phoneNumber)) {
                        toast = "请输入手机号";
                        break;
                    }
                    String company = companyEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(company)) {
                        toast = "请输入公司名称";
                        break;
                    }
                    String userName = nameEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(userName)) {
                        toast = "请输入姓名";
                        break;
                    }
                    if (identityType == -1) {
                        toast = "请选择您的用户身份";
                        break;
                    }
                    if (agreeCheckBox.isChecked()) {
                        // Fails if the phone was changed after requesting the code, because the
                        // lookup uses the current field value.
                        if (vCodeMap.containsKey(phoneNumber)
                                && TextUtils.equals(vCodeMap.get(phoneNumber),
                                checkCode)) {// 验证码正确
                            createTasteTenant(phoneNumber, checkCode, userName,
                                    company);
                        } else {
                            toast = "验证码输入有误";
                        }
                    } else {
                        toast = "请确保您已阅读服务条款与保密协议，并勾选";
                    }
                } else {
                    // Stored-number mode: nothing is sent, the activity just reports success and
                    // closes.
                    getActivity().setResult(Activity.RESULT_OK);
                    baseActivity.destroyActivity(true);
                }
                break;
            case R.id.tv_requsetcode:// 获取验证码
                String phoneNumber = phoneEdit.getText().toString().trim();
                // Only the length is checked, so any 11 characters pass.
                if (phoneNumber.length() == 11 && canRegainV) {
                    requestVerificationCode(phoneNumber);
                    // The countdown starts at once, whatever the request's outcome; the first tick
                    // comes one second later.
                    canRegainV = false;
                    requestCodeView.setText("(" + 60 + ")重发");
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    // Checks length first, so a short number reports the format error even during
                    // a countdown.
                    if (phoneNumber.length() != 11) {
                        toast = "请填写正确的手机号码";
                    } else if (!canRegainV) {
                        toast = "请稍后再发";
                    }
                }
                break;
            case R.id.tv_sevices:// 服务条款
                intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url","https://www.appvendor.example/mobilehtml/service_provision.html");
                String title = "服务条款";
                intent.putExtra("title", title);
                intent.putExtra("right", false);
                jumpToActivity(intent);
                break;
            case R.id.tv_secrit:// 保密协议
                intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url","https://www.appvendor.example/mobilehtml/confidentiality.html");
                String title3 = "保密协议";
                intent.putExtra("title", title3);
                intent.putExtra("right", false);
                jumpToActivity(intent);
                break;
        }
        // One shared toast for every validation branch above.
        if (toast != null) {
            ToastUtil.show(toast);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; views are bound later in onViewCreated.
        return inflater.inflate(R.layout.fragment_register_new, null);
    }

    @Override
    public void onDestroy() {
        // Removing pending ticks stops the countdown from updating requestCodeView after the
        // fragment is destroyed.
        mHandler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
