// Stand-in for the NIM SDK class: online status and sync events of the in-memory IM client.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;

public class AuthServiceObserver {

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        NimState.observe(NimState.ONLINE_STATUS, observer, register);
    }

    public void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) {
        NimState.observe(NimState.LOGIN_SYNC, observer, register);
    }
}
