// Part of the in-memory NIM SDK stand-in: one account's membership of a team.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.Map;

public class Member implements TeamMember {
    final String tid;
    final String account;
    TeamMemberType type;
    String teamNick;
    final long joinTime = System.currentTimeMillis();

    Member(String tid, String account, TeamMemberType type) {
        this.tid = tid;
        this.account = account;
        this.type = type;
    }

    @Override
    public String getTid() {
        return tid;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public TeamMemberType getType() {
        return type;
    }

    @Override
    public String getTeamNick() {
        return teamNick;
    }

    /** A member object is only handed out while its account is in the team. */
    @Override
    public boolean isInTeam() {
        return NimState.member(tid, account) == this;
    }

    @Override
    public boolean isMute() {
        return false;
    }

    @Override
    public long getJoinTime() {
        return joinTime;
    }

    @Override
    public Map<String, Object> getExtension() {
        return null;
    }
}
