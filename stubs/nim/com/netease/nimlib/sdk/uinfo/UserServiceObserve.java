// Stand-in for the NIM SDK class: profile change events of the in-memory UserService.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class UserServiceObserve {

    public void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
        NimState.observe(NimState.USER_INFO_UPDATE, observer, register);
    }
}
