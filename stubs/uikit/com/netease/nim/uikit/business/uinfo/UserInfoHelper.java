// Stand-in for the NetEase UIKit class: the names shown for users and conversations.
package com.netease.nim.uikit.business.uinfo;

import android.text.TextUtils;

import com.netease.nim.uikit.api.model.contact.ContactProvider;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class UserInfoHelper {
    private static final Map<String, String> positions = new HashMap<>();

    /** "我" for the logged-in account; else the friend alias, the profile name, or the account itself. */
    public static String getUserDisplayName(String account) {
        if (account != null && account.equals(NimUIKitImpl.getAccount())) {
            return "我";
        }
        ContactProvider contacts = NimUIKitImpl.getContactProvider();
        String alias = contacts == null ? null : contacts.getAlias(account);
        if (!TextUtils.isEmpty(alias)) {
            return alias;
        }
        UserInfo user = NimUIKitImpl.getUserInfoProvider() == null ? null : NimUIKitImpl.getUserInfoProvider().getUserInfo(account);
        return user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : account;
    }

    /** The title of a conversation: the user's name for P2P, the team name for a team. */
    public static String getUserTitleName(String id, SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.Team) {
            Team team = TeamDataCache.getInstance().getTeamById(id);
            return team == null || TextUtils.isEmpty(team.getName()) ? id : team.getName();
        }
        if (id != null && id.equals(NimUIKitImpl.getAccount())) {
            return "我的电脑";
        }
        return getUserDisplayName(id);
    }

    /** Remembers the position (job title) shown beside an account's name in team chats. */
    public static void putNIMAccountAndPositionMap(String account, String position) {
        positions.put(account, position);
    }

    public static String getPosition(String account) {
        return positions.get(account);
    }
}
