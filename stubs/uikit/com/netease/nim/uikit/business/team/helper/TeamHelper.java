// Stand-in for the NetEase UIKit class: the names shown for team members.
package com.netease.nim.uikit.business.team.helper;

import android.text.TextUtils;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class TeamHelper {

    /** "我" for the logged-in account, else the member's name in the team. */
    public static String getTeamMemberDisplayName(String tid, String account) {
        if (account != null && account.equals(NimUIKitImpl.getAccount())) {
            return "我";
        }
        return getDisplayNameWithoutMe(tid, account);
    }

    /** The member's team nick, else the user's display name. */
    public static String getDisplayNameWithoutMe(String tid, String account) {
        TeamMember member = TeamDataCache.getInstance().getTeamMember(tid, account);
        if (member != null && !TextUtils.isEmpty(member.getTeamNick())) {
            return member.getTeamNick();
        }
        if (account != null && account.equals(NimUIKitImpl.getAccount())) {
            UserInfo me = NimUIKitImpl.getUserInfoProvider() == null ? null : NimUIKitImpl.getUserInfoProvider().getUserInfo(account);
            return me != null && !TextUtils.isEmpty(me.getName()) ? me.getName() : account;
        }
        return UserInfoHelper.getUserDisplayName(account);
    }
}
