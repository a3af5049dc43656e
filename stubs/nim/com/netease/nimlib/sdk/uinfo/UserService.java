// Stand-in for the NIM SDK class: user profiles kept in memory. A profile is known here once its account has logged in,
// updated its profile, or been fetched from the service, which holds the accounts the business server registered
// (NimState.registered).
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.local.NimFuture;
import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UserService {

    public NimUserInfo getUserInfo(String account) {
        return NimState.users.get(account);
    }

    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
        List<NimUserInfo> result = new ArrayList<>();
        if (accounts != null) {
            for (String a : accounts) {
                NimUserInfo u = NimState.users.get(a);
                if (u != null) {
                    result.add(u);
                }
            }
        }
        return result;
    }

    /** The service's profiles of these accounts, kept here as the SDK keeps what it fetched. */
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        for (int i = 0; accounts != null && i < accounts.size(); i++) {
            NimUserInfo known = NimState.registered.get(accounts.get(i));
            if (known != null) {
                NimUserInfo u = NimState.user(known.getAccount());
                u.setName(known.getName());
                u.setAvatar(known.getAvatar());
            }
        }
        return NimFuture.success(getUserInfoList(accounts));
    }

    /** Changes the logged-in account's own profile. */
    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        if (NimState.account == null) {
            return NimFuture.failed(ResponseCode.RES_EUNCONNECT);
        }
        NimUserInfo me = NimState.user(NimState.account);
        for (Map.Entry<UserInfoFieldEnum, Object> e : fields.entrySet()) {
            String v = e.getValue() == null ? null : String.valueOf(e.getValue());
            if (e.getKey() == UserInfoFieldEnum.Name) {
                me.setName(v);
            } else if (e.getKey() == UserInfoFieldEnum.AVATAR) {
                me.setAvatar(v);
            }
        }
        NimState.register(me.getAccount(), me.getName(), me.getAvatar());
        NimState.fire(NimState.USER_INFO_UPDATE, new ArrayList<>(Collections.singletonList(me)));
        return NimFuture.success(null);
    }
}
