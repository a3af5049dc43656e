// Stand-in for the NIM SDK class: teams kept in memory with their members and roles
// (com.netease.nimlib.local.NimState). Invited accounts join at once; each change is reported as a team
// notification message in the team's conversation and to the team observers.
// Codes: 415 not logged in, 801 more than 500 members, 802 no right, 803 no such team, 804 not a member,
// 808 application waits for approval, 809 already a member.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.local.NimFuture;
import com.netease.nimlib.local.NimState;
import com.netease.nimlib.local.Teams;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamExtensionUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TeamService {
    static final int MAX_MEMBERS = 500;

    /** The logged-in account becomes the owner; a normal team lets every member invite and edit. */
    public InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type,
                                                         String postscript, List<String> members) {
        if (NimState.status != StatusCode.LOGINED) {
            return NimFuture.failed(ResponseCode.RES_EUNCONNECT);
        }
        if (members != null && members.size() >= MAX_MEMBERS) {
            return NimFuture.failed(801);
        }
        Team team = new Team(Teams.newId(), type, NimState.account);
        if (type == TeamTypeEnum.Normal) {
            team.setTeamInviteMode(TeamInviteModeEnum.All);
            team.setTeamUpdateMode(TeamUpdateModeEnum.All);
        }
        if (fields != null) {
            for (Map.Entry<TeamFieldEnum, Serializable> e : fields.entrySet()) {
                apply(team, e.getKey(), e.getValue());
            }
        }
        NimState.teams.put(team.getId(), team);
        Teams.add(team.getId(), Collections.singletonList(NimState.account), TeamMemberType.Owner);
        List<String> added = Teams.add(team.getId(), members == null ? new ArrayList<String>() : members,
                TeamMemberType.Normal);
        NimState.teamEvent(team.getId(), NotificationType.InviteMember, added);
        Teams.updated(team);
        return NimFuture.success(new CreateTeamResult(team, new ArrayList<String>()));
    }

    public InvocationFuture<Team> queryTeam(String tid) {
        Team t = NimState.teams.get(tid);
        return t == null ? NimFuture.<Team>failed(803) : NimFuture.success(t);
    }

    /** The teams the logged-in account is in. */
    public List<Team> queryTeamListBlock() {
        List<Team> result = new ArrayList<>();
        for (Team t : NimState.teams.values()) {
            if (t.isMyTeam()) {
                result.add(t);
            }
        }
        return result;
    }

    public InvocationFuture<List<Team>> queryTeamList() {
        return NimFuture.success(queryTeamListBlock());
    }

    public InvocationFuture<List<Team>> queryTeamListByType(TeamTypeEnum type) {
        List<Team> result = new ArrayList<>();
        for (Team t : queryTeamListBlock()) {
            if (t.getType() == type) {
                result.add(t);
            }
        }
        return NimFuture.success(result);
    }

    /** The existing teams among the ids, whether or not the account is still in them. */
    public InvocationFuture<List<Team>> queryTeamListById(List<String> tids) {
        List<Team> result = new ArrayList<>();
        for (String id : tids) {
            Team t = NimState.teams.get(id);
            if (t != null) {
                result.add(t);
            }
        }
        return NimFuture.success(result);
    }

    public InvocationFuture<List<TeamMember>> queryMemberList(String tid) {
        if (!NimState.teams.containsKey(tid)) {
            return NimFuture.failed(803);
        }
        return NimFuture.success(new ArrayList<TeamMember>(NimState.members(tid)));
    }

    /** Returns the accounts that joined (those already in are left out). */
    public InvocationFuture<List<String>> addMembers(String tid, List<String> accounts) {
        int code = check(tid, null);
        if (code == ResponseCode.RES_SUCCESS && NimState.teams.get(tid).getTeamInviteMode() == TeamInviteModeEnum.Manager
                && Teams.myRole(tid) == TeamMemberType.Normal) {
            code = 802;
        }
        if (code == ResponseCode.RES_SUCCESS && NimState.members(tid).size() + accounts.size() > MAX_MEMBERS) {
            code = 801;
        }
        if (code != ResponseCode.RES_SUCCESS) {
            return NimFuture.failed(code);
        }
        List<String> added = Teams.add(tid, accounts, TeamMemberType.Normal);
        NimState.teamEvent(tid, NotificationType.InviteMember, added);
        Teams.updated(NimState.teams.get(tid));
        return NimFuture.success(added);
    }

    /** Owner and managers remove normal members; only the owner removes a manager. */
    public InvocationFuture<Void> removeMember(String tid, String account) {
        int code = check(tid, null);
        TeamMemberType target = code == ResponseCode.RES_SUCCESS && NimState.member(tid, account) != null
                ? NimState.member(tid, account).getType() : null;
        if (code == ResponseCode.RES_SUCCESS && target == null) {
            code = 804;
        } else if (code == ResponseCode.RES_SUCCESS && (Teams.myRole(tid) == TeamMemberType.Normal || target == TeamMemberType.Owner
                || (target == TeamMemberType.Manager && Teams.myRole(tid) != TeamMemberType.Owner))) {
            code = 802;
        }
        if (code != ResponseCode.RES_SUCCESS) {
            return NimFuture.failed(code);
        }
        Teams.remove(tid, account);
        NimState.teamEvent(tid, NotificationType.KickMember, Collections.singletonList(account));
        Teams.updated(NimState.teams.get(tid));
        return NimFuture.success(null);
    }

    /** The owner must hand the team over (transferTeam) before leaving it. */
    public InvocationFuture<Void> quitTeam(String tid) {
        int code = check(tid, null);
        if (code == ResponseCode.RES_SUCCESS && Teams.myRole(tid) == TeamMemberType.Owner) {
            code = 802;
        }
        if (code != ResponseCode.RES_SUCCESS) {
            return NimFuture.failed(code);
        }
        leave(tid);
        return NimFuture.success(null);
    }

    public InvocationFuture<Void> dismissTeam(String tid) {
        int code = check(tid, TeamMemberType.Owner);
        if (code != ResponseCode.RES_SUCCESS) {
            return NimFuture.failed(code);
        }
        Team team = NimState.teams.get(tid);
        NimState.teamEvent(tid, NotificationType.DismissTeam, new ArrayList<String>());
        for (TeamMember m : NimState.members(tid)) {
            Teams.remove(tid, m.getAccount());
        }
        NimState.fire(NimState.TEAM_REMOVE, team);
        return NimFuture.success(null);
    }

    /** Owner, or a manager when the team's update mode is Manager; anyone when it is All. */
    public InvocationFuture<Void> updateTeam(String tid, TeamFieldEnum field, Serializable value) {
        int code = check(tid, null);
        if (code == ResponseCode.RES_SUCCESS && NimState.teams.get(tid).getTeamUpdateMode() == TeamUpdateModeEnum.Manager
                && Teams.myRole(tid) == TeamMemberType.Normal) {
            code = 802;
        }
        if (code != ResponseCode.RES_SUCCESS) {
            return NimFuture.failed(code);
        }
        Team team = NimState.teams.get(tid);
        apply(team, field, value);
        NimState.teamEvent(tid, NotificationType.UpdateTeam, new ArrayList<String>());
        Teams.updated(team);
        return NimFuture.success(null);
    }

    public InvocationFuture<Void> updateMyTeamNick(String tid, String nick) {
        int code = check(tid, null);
        if (code != ResponseCode.RES_SUCCESS) {
            return NimFuture.failed(code);
        }
        Teams.setNick(tid, NimState.account, nick);
        Teams.updated(NimState.teams.get(tid));
        return NimFuture.success(null);
    }

    /** Sets whether this team's messages raise notifications for the logged-in account. */
    public InvocationFuture<Void> muteTeam(String tid, TeamMessageNotifyTypeEnum notifyType) {
        int code = check(tid, null);
        if (code != ResponseCode.RES_SUCCESS) {
            return NimFuture.failed(code);
        }
        NimState.teamNotify.put(tid, notifyType);
        Teams.updated(NimState.teams.get(tid));
        return NimFuture.success(null);
    }

    public InvocationFuture<List<TeamMember>> addManagers(String tid, List<String> accounts) {
        return setRoles(tid, accounts, TeamMemberType.Manager, NotificationType.AddTeamManager);
    }

    public InvocationFuture<List<TeamMember>> removeManagers(String tid, List<String> accounts) {
        return setRoles(tid, accounts, TeamMemberType.Normal, NotificationType.RemoveTeamManager);
    }

    /** The owner hands the team to another member and, with quit, leaves it. Returns both changed members. */
    public InvocationFuture<List<TeamMember>> transferTeam(String tid, String account, boolean quit) {
        int code = check(tid, TeamMemberType.Owner);
        if (code == ResponseCode.RES_SUCCESS && NimState.member(tid, account) == null) {
            code = 804;
        }
        if (code != ResponseCode.RES_SUCCESS) {
            return NimFuture.failed(code);
        }
        String me = NimState.account;
        Teams.setType(tid, account, TeamMemberType.Owner);
        Teams.setType(tid, me, TeamMemberType.Normal);
        NimState.teams.get(tid).setCreator(account);
        NimState.teamEvent(tid, NotificationType.TransferOwner, Collections.singletonList(account));
        List<TeamMember> changed = Teams.members(tid, java.util.Arrays.asList(account, me));
        if (quit) {
            leave(tid);
        } else {
            Teams.updated(NimState.teams.get(tid));
        }
        return NimFuture.success(changed);
    }

    /** A team with verify type Free is joined at once; otherwise the application waits (code 808). */
    public InvocationFuture<Team> applyJoinTeam(String tid, String postscript) {
        Team team = NimState.teams.get(tid);
        if (team == null) {
            return NimFuture.failed(803);
        }
        if (team.isMyTeam()) {
            return NimFuture.failed(809);
        }
        if (team.getVerifyType() != VerifyTypeEnum.Free) {
            return NimFuture.failed(team.getVerifyType() == VerifyTypeEnum.Private ? 802 : 808);
        }
        join(tid, NimState.account, NotificationType.PassTeamApply);
        return NimFuture.success(team);
    }

    /** Approves another account's application: it joins. */
    public InvocationFuture<Void> passApply(String tid, String account) {
        int code = check(tid, null);
        if (code == ResponseCode.RES_SUCCESS && Teams.myRole(tid) == TeamMemberType.Normal) {
            code = 802;
        }
        if (code != ResponseCode.RES_SUCCESS) {
            return NimFuture.failed(code);
        }
        join(tid, account, NotificationType.PassTeamApply);
        return NimFuture.success(null);
    }

    public InvocationFuture<Void> rejectApply(String tid, String account, String reason) {
        int code = check(tid, null);
        return code == ResponseCode.RES_SUCCESS ? NimFuture.<Void>success(null) : NimFuture.<Void>failed(code);
    }

    /** The logged-in account accepts an invitation: it joins. */
    public InvocationFuture<Void> acceptInvite(String tid, String inviter) {
        if (!NimState.teams.containsKey(tid)) {
            return NimFuture.failed(803);
        }
        join(tid, NimState.account, NotificationType.AcceptInvite);
        return NimFuture.success(null);
    }

    public InvocationFuture<Void> declineInvite(String tid, String inviter, String reason) {
        return NimState.teams.containsKey(tid) ? NimFuture.<Void>success(null) : NimFuture.<Void>failed(803);
    }

    /** The team members other than the sender, split by whether they have read the message. */
    public InvocationFuture<TeamMsgAckInfo> fetchTeamMessageReceiptDetail(IMMessage message) {
        if (!NimState.teams.containsKey(message.getSessionId())) {
            return NimFuture.failed(803);
        }
        List<String> ack = new ArrayList<>();
        List<String> unAck = new ArrayList<>();
        for (TeamMember m : NimState.members(message.getSessionId())) {
            if (!m.getAccount().equals(message.getFromAccount())) {
                (message.getAckAccounts().contains(m.getAccount()) ? ack : unAck).add(m.getAccount());
            }
        }
        return NimFuture.success(new TeamMsgAckInfo(ack, unAck));
    }

    // ----------------------------------------------------------------

    /** 200 when the team exists, the logged-in account is in it and (if given) has that role. */
    private static int check(String tid, TeamMemberType role) {
        if (NimState.status != StatusCode.LOGINED) {
            return ResponseCode.RES_EUNCONNECT;
        }
        if (!NimState.teams.containsKey(tid)) {
            return 803;
        }
        TeamMemberType mine = Teams.myRole(tid);
        if (mine == null) {
            return 804;
        }
        return role == null || role == mine ? ResponseCode.RES_SUCCESS : 802;
    }

    private static InvocationFuture<List<TeamMember>> setRoles(String tid, List<String> accounts, TeamMemberType type,
                                                               NotificationType event) {
        int code = check(tid, TeamMemberType.Owner);
        if (code != ResponseCode.RES_SUCCESS) {
            return NimFuture.failed(code);
        }
        List<String> changed = new ArrayList<>();
        for (String a : accounts) {
            TeamMember m = NimState.member(tid, a);
            if (m != null && m.getType() != TeamMemberType.Owner) {
                Teams.setType(tid, a, type);
                changed.add(a);
            }
        }
        NimState.teamEvent(tid, event, changed);
        Teams.updated(NimState.teams.get(tid));
        return NimFuture.success(Teams.members(tid, changed));
    }

    private static void join(String tid, String account, NotificationType event) {
        if (!Teams.add(tid, Collections.singletonList(account), TeamMemberType.Normal).isEmpty()) {
            NimState.teamEvent(tid, event, Collections.singletonList(account));
            Teams.updated(NimState.teams.get(tid));
        }
    }

    /** The logged-in account leaves: a LeaveTeam notification from it, then the team-removed event. */
    private static void leave(String tid) {
        NimState.teamEvent(tid, NotificationType.LeaveTeam, Collections.singletonList(NimState.account));
        Teams.remove(tid, NimState.account);
        NimState.fire(NimState.TEAM_REMOVE, NimState.teams.get(tid));
    }

    private static void apply(Team team, TeamFieldEnum field, Serializable value) {
        switch (field) {
            case Name:
                team.setName((String) value);
                break;
            case ICON:
                team.setIcon((String) value);
                break;
            case VerifyType:
                team.setVerifyType((VerifyTypeEnum) value);
                break;
            case InviteMode:
                team.setTeamInviteMode((TeamInviteModeEnum) value);
                break;
            case BeInviteMode:
                team.setTeamBeInviteMode((TeamBeInviteModeEnum) value);
                break;
            case TeamUpdateMode:
                team.setTeamUpdateMode((TeamUpdateModeEnum) value);
                break;
            case TeamExtensionUpdateMode:
                team.setTeamExtensionUpdateMode((TeamExtensionUpdateModeEnum) value);
                break;
            default:
                break;
        }
    }
}
