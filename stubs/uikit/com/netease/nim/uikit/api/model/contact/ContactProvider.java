// Stand-in for the NetEase UIKit interface: the app's friends, as the kit asks for them.
package com.netease.nim.uikit.api.model.contact;

import java.util.List;

public interface ContactProvider {
    List<String> getUserInfoOfMyFriends();

    int getMyFriendsCount();

    String getAlias(String account);

    boolean isMyFriend(String account);
}
