// Stand-in for the NetEase UIKit class: user profiles from the SDK; fetched profiles and the SDK's profile updates
// go to the kit's user-info observers.
package com.netease.nim.uikit.impl.cache;

import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NimUserInfoCache {
    private static final NimUserInfoCache instance = new NimUserInfoCache();

    public static NimUserInfoCache getInstance() {
        return instance;
    }

    void observe(boolean register) {
        NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(updates, register);
    }

    private final Observer<List<NimUserInfo>> updates = new Observer<List<NimUserInfo>>() {
        @Override
        public void onEvent(List<NimUserInfo> users) {
            List<String> accounts = new ArrayList<>();
            for (NimUserInfo u : users) {
                accounts.add(u.getAccount());
            }
            NimUIKitImpl.getUserInfoObservable().notifyUserInfoChanged(accounts);
        }
    };

    public NimUserInfo getUserInfo(String account) {
        return NIMClient.getService(UserService.class).getUserInfo(account);
    }

    public void getUserInfoFromRemote(final String account, final RequestCallback<NimUserInfo> callback) {
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account)).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
            @Override
            public void onResult(int code, List<NimUserInfo> users, Throwable e) {
                NimUserInfo user = users == null || users.isEmpty() ? null : users.get(0);
                if (user != null) {
                    NimUIKitImpl.getUserInfoObservable().notifyUserInfoChanged(Collections.singletonList(account));
                }
                if (callback == null) {
                    return;
                }
                if (e != null) {
                    callback.onException(e);
                } else if (user != null) {
                    callback.onSuccess(user);
                } else {
                    callback.onFailed(code == ResponseCode.RES_SUCCESS ? ResponseCode.RES_ENONEXIST : code);
                }
            }
        });
    }
}
