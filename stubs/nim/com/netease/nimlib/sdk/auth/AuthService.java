// Stand-in for the NIM SDK class: login and logout against the in-memory IM client.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.local.NimFuture;
import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.AbortableFuture;

public class AuthService {

    /** Any non-empty account and token log in (there is no IM server to check them against); else code 302. */
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || isEmpty(info.getAccount()) || isEmpty(info.getToken())) {
            return NimFuture.failed(302);
        }
        NimState.login(info);
        return NimFuture.success(info);
    }

    public void logout() {
        NimState.logout();
    }

    /** Opens the account's store before login: the account becomes the current one. */
    public boolean openLocalCache(String account) {
        if (isEmpty(account)) {
            return false;
        }
        NimState.open(account);
        return true;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
