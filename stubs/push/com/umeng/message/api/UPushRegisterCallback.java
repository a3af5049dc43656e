// Stand-in for Umeng push (com.umeng.message), whose SDK needs the Umeng servers: result of PushAgent.register.
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
