// Part of the in-memory NIM SDK stand-in: membership changes behind TeamService.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Teams {
    private Teams() {
    }

    public static String newId() {
        return String.valueOf(NimState.nextTeamId++);
    }

    /** Adds the accounts that are not members yet; returns those added. */
    public static List<String> add(String tid, List<String> accounts, TeamMemberType type) {
        Map<String, Member> map = NimState.memberMap(tid);
        List<String> added = new ArrayList<>();
        for (String a : accounts) {
            if (a != null && !map.containsKey(a)) {
                map.put(a, new Member(tid, a, type));
                added.add(a);
            }
        }
        return added;
    }

    public static void remove(String tid, String account) {
        NimState.memberMap(tid).remove(account);
    }

    public static void setType(String tid, String account, TeamMemberType type) {
        Member m = NimState.member(tid, account);
        if (m != null) {
            m.type = type;
        }
    }

    public static void setNick(String tid, String account, String nick) {
        Member m = NimState.member(tid, account);
        if (m != null) {
            m.teamNick = nick;
        }
    }

    public static List<TeamMember> members(String tid, List<String> accounts) {
        List<TeamMember> result = new ArrayList<>();
        for (String a : accounts) {
            Member m = NimState.member(tid, a);
            if (m != null) {
                result.add(m);
            }
        }
        return result;
    }

    /** The logged-in account's role in a team, or null when it is not a member. */
    public static TeamMemberType myRole(String tid) {
        Member m = NimState.member(tid, NimState.account);
        return m == null ? null : m.type;
    }

    public static void updated(Team team) {
        NimState.fire(NimState.TEAM_UPDATE, new ArrayList<>(Collections.singletonList(team)));
    }
}
