/*
 * Logs in once against "Login/Login", inline on the calling thread, with network required and no
 * retry or repeat. The LoginType passed to requestWithParam selects the login source. The request
 * posts the account, password, type and device info, plus a device code except for EXPERIENCE
 * logins. A reply listing several tenants goes to the callback; otherwise a user with isHas 1 is
 * stored through UserCache. Errors reach the callback and finish as FAILED.
 */
package com.tormerex.cloud.execute;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.LoginResult;
import com.tormerex.cloud.bean.LoginType;
import com.tormerex.cloud.cache.DeviceIdHelper;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.login.callback.LoginListener;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;

public class LoginTask extends ExecuteTask<LoginType> {

    private String account;
    private String password;

    private LoginListener callback;

    public LoginTask(String account, String password, LoginListener callback) {
        // Negative retry and interval values turn off both retry after failure and repeat after
        // success.
        super(false, true, -1, -1);
        this.account = account;
        this.password = password;
        this.callback = callback;
    }

    @Override
    protected void execute(long version, final LoginType type) {
        RequestParams params = new RequestParams();
        params.put("versionCode", String.valueOf(3050902));// 版本信息
        params.put("name", account);
        params.put("pwd", password);
        params.put("startFrom", type.name());
        params.put("extInfo", App.getInstance().getDeviceInfo());
        if (type != LoginType.EXPERIENCE) {
            params.put("deviceCode", DeviceIdHelper.getDeviceId2(App.getInstance()));
        }
        LogManager.debug("UserCache login = " + account + " " + type.name());
        HttpUtil.request(App.getInstance(), "Login/Login", params, new ObjectResponseHandler(LoginResult.class) {
            public void handleResult(LoginResult loginResult) {
                // When the account belongs to several tenants, the callback receives the user and
                // the tenant list, and nothing is cached here.
                if (loginResult.reglist != null && loginResult.reglist.size() > 0) {// 多企业
                    if (callback != null) {
                        callback.onSuccess(loginResult.user, loginResult.reglist);
                    }
                } else {
                    // User info is stored only when a user is returned and its isHas is 1.
                    if (loginResult.user != null && loginResult.user.isHas == 1) {
                        UserCache.handleLoginInfo(loginResult.user, account, password, type);
                    }
                }

                // Reported as success whether or not a user was stored.
                onFinished(ExecuteResult.SUCCESSFUL);
            }


            @Override
            protected void handStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected void handFinish() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();
                onFinished(ExecuteResult.CANCELED);
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                if (callback != null) {
                    callback.onError(error, msg);
                }
                onFinished(ExecuteResult.FAILED);
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((LoginResult) o);
            }

        }).setTag(this);
    }

    @Override
    public void cancel() {
        // Aborts the request in flight before the base cancel removes posts and the network
        // listener.
        HttpUtil.cancelByTag(this);
        super.cancel();
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

}
