// Stand-in for the NetEase UIKit class: the teams and members of the logged-in account, kept from the SDK and kept
// current by its team and message observers; changes go to the kit's team observers.
package com.netease.nim.uikit.impl.cache;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.team.TeamProvider;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TeamDataCache implements TeamProvider {
    private static final TeamDataCache instance = new TeamDataCache();
    private final Map<String, Team> teams = new LinkedHashMap<>();
    private final Map<String, List<TeamMember>> members = new HashMap<>();

    public static TeamDataCache getInstance() {
        return instance;
    }

    void build() {
        clear();
        for (Team t : NIMClient.getService(TeamService.class).queryTeamListBlock()) {
            teams.put(t.getId(), t);
        }
        observe(true);
    }

    void clear() {
        teams.clear();
        members.clear();
        observe(false);
    }

    private void observe(boolean register) {
        NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(teamUpdate, register);
        NIMClient.getService(TeamServiceObserver.class).observeTeamRemove(teamRemove, register);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(teamEvents, register);
    }

    private final Observer<List<Team>> teamUpdate = new Observer<List<Team>>() {
        @Override
        public void onEvent(List<Team> list) {
            for (Team t : list) {
                teams.put(t.getId(), t);
            }
            NimUIKitImpl.getTeamChangedObservable().notifyTeamDataUpdate(list);
        }
    };

    private final Observer<Team> teamRemove = new Observer<Team>() {
        @Override
        public void onEvent(Team team) {
            teams.remove(team.getId());
            members.remove(team.getId());
            NimUIKitImpl.getTeamChangedObservable().notifyTeamDataRemove(team);
        }
    };

    /** A team notification (join, leave, kick, managers...) means its member list changed: fetch it again. */
    private final Observer<List<IMMessage>> teamEvents = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            for (IMMessage m : messages) {
                if (m.getSessionType() == SessionTypeEnum.Team && m.getMsgType() == MsgTypeEnum.notification) {
                    final List<TeamMember> before = members.get(m.getSessionId());
                    fetchTeamMemberList(m.getSessionId(), new SimpleCallback<List<TeamMember>>() {
                        @Override
                        public void onResult(boolean success, List<TeamMember> now, int code) {
                            if (!success) {
                                return;
                            }
                            List<TeamMember> gone = new ArrayList<>();
                            for (TeamMember old : before == null ? new ArrayList<TeamMember>() : before) {
                                if (indexOf(now, old.getAccount()) < 0) {
                                    gone.add(old);
                                }
                            }
                            NimUIKitImpl.getTeamChangedObservable().notifyTeamMemberDataUpdate(now);
                            if (!gone.isEmpty()) {
                                NimUIKitImpl.getTeamChangedObservable().notifyTeamMemberRemove(gone);
                            }
                        }
                    });
                }
            }
        }
    };

    @Override
    public Team getTeamById(String teamId) {
        return teams.get(teamId);
    }

    @Override
    public void fetchTeamById(String teamId, final SimpleCallback<Team> callback) {
        NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new RequestCallbackWrapper<Team>() {
            @Override
            public void onResult(int code, Team team, Throwable e) {
                if (team != null) {
                    addOrUpdateTeam(team);
                }
                if (callback != null) {
                    callback.onResult(team != null, team, code);
                }
            }
        });
    }

    public void addOrUpdateTeam(Team team) {
        teams.put(team.getId(), team);
    }

    /** The advanced teams the account is in. */
    public List<Team> getAllAdvancedTeams() {
        List<Team> result = new ArrayList<>();
        for (Team t : teams.values()) {
            if (t.getType() == TeamTypeEnum.Advanced && t.isMyTeam()) {
                result.add(t);
            }
        }
        return result;
    }

    /** The members fetched so far (an empty list until fetchTeamMemberList ran). */
    @Override
    public List<TeamMember> getTeamMemberList(String teamId) {
        List<TeamMember> list = members.get(teamId);
        return list == null ? new ArrayList<TeamMember>() : new ArrayList<>(list);
    }

    public TeamMember getTeamMember(String teamId, String account) {
        List<TeamMember> list = members.get(teamId);
        int i = list == null ? -1 : indexOf(list, account);
        return i < 0 ? null : list.get(i);
    }

    public void fetchTeamMemberList(final String teamId, final SimpleCallback<List<TeamMember>> callback) {
        NIMClient.getService(TeamService.class).queryMemberList(teamId).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
            @Override
            public void onResult(int code, List<TeamMember> list, Throwable e) {
                if (list != null) {
                    members.put(teamId, new ArrayList<>(list));
                }
                if (callback != null) {
                    callback.onResult(list != null, list, code);
                }
            }
        });
    }

    private static int indexOf(List<TeamMember> list, String account) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAccount().equals(account)) {
                return i;
            }
        }
        return -1;
    }
}
