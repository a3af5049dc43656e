// Stand-in for Umeng push (com.umeng.message), whose SDK needs the Umeng servers: result of enable/disable.
package com.umeng.message.api;

public interface UPushSettingCallback {
    void onSuccess();

    void onFailure(String errCode, String errDesc);
}
