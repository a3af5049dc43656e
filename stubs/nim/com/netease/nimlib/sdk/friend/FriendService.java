// Stand-in for the NIM SDK class: friends, black list and per-friend notification switches kept in memory.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.local.NimFuture;
import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.Friend;

import java.util.ArrayList;
import java.util.List;

public class FriendService {

    /** DIRECT_ADD makes the account a friend at once; one's own account cannot be added (code 414). */
    public InvocationFuture<Void> addFriend(AddFriendData data) {
        String a = data.getAccount();
        if (a == null || a.isEmpty() || a.equals(NimState.account)) {
            return NimFuture.failed(414);
        }
        if (!NimState.friends.containsKey(a)) {
            NimState.friends.put(a, new Friend(a));
        }
        return NimFuture.success(null);
    }

    public List<String> getFriendAccounts() {
        return new ArrayList<>(NimState.friends.keySet());
    }

    public boolean isMyFriend(String account) {
        return NimState.friends.containsKey(account);
    }

    public InvocationFuture<Void> addToBlackList(String account) {
        NimState.blackList.add(account);
        return NimFuture.success(null);
    }

    public InvocationFuture<Void> removeFromBlackList(String account) {
        NimState.blackList.remove(account);
        return NimFuture.success(null);
    }

    public boolean isInBlackList(String account) {
        return NimState.blackList.contains(account);
    }

    public boolean isNeedMessageNotify(String account) {
        return !NimState.silenced.contains(account);
    }

    public InvocationFuture<Void> setMessageNotify(String account, boolean notify) {
        if (notify) {
            NimState.silenced.remove(account);
        } else {
            NimState.silenced.add(account);
        }
        return NimFuture.success(null);
    }
}
