// Stand-in for the NetEase UIKit class: the text of a team notification ("张三邀请李四加入群聊").
package com.netease.nim.uikit.business.session.helper;

import android.text.TextUtils;

import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

import java.util.ArrayList;
import java.util.List;

public class TeamNotificationHelper {

    public static String getTeamNotificationText(String tid, String fromAccount, NotificationAttachment attachment) {
        String from = TeamHelper.getTeamMemberDisplayName(tid, fromAccount);
        List<String> names = new ArrayList<>();
        for (String account : attachment.getTargets()) {
            names.add(TeamHelper.getTeamMemberDisplayName(tid, account));
        }
        String targets = TextUtils.join("、", names);
        switch (attachment.getType()) {
            case InviteMember:
                return from + "邀请" + targets + "加入群聊";
            case KickMember:
                return targets + "已被移出群聊";
            case LeaveTeam:
                return from + "离开了群聊";
            case DismissTeam:
                return "群聊已解散";
            case UpdateTeam:
                return from + "更新了群资料";
            case PassTeamApply:
                return targets + "加入了群聊";
            case TransferOwner:
                return from + "将群转移给" + targets;
            case AddTeamManager:
                return targets + "成为管理员";
            case RemoveTeamManager:
                return targets + "被取消管理员";
            case AcceptInvite:
                return from + "接受邀请加入群聊";
            default:
                return "[通知提醒]";
        }
    }
}
