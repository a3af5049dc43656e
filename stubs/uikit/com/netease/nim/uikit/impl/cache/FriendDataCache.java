// Stand-in for the NetEase UIKit class: the logged-in account's friends, read from the SDK.
package com.netease.nim.uikit.impl.cache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;

import java.util.List;

public class FriendDataCache {
    private static final FriendDataCache instance = new FriendDataCache();

    public static FriendDataCache getInstance() {
        return instance;
    }

    public List<String> getMyFriendAccounts() {
        return NIMClient.getService(FriendService.class).getFriendAccounts();
    }

    public int getMyFriendCounts() {
        return getMyFriendAccounts().size();
    }

    public Friend getFriendByAccount(String account) {
        return isMyFriend(account) ? new Friend(account) : null;
    }

    public boolean isMyFriend(String account) {
        return NIMClient.getService(FriendService.class).isMyFriend(account);
    }
}
