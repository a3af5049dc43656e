// Stand-in for the NIM SDK class: a team as the in-memory TeamService keeps it.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamExtensionUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;

import java.io.Serializable;

public class Team implements Serializable {
    private final String id;
    private final TeamTypeEnum type;
    private final long createTime = System.currentTimeMillis();
    private String creator;
    private String name;
    private String icon;
    private VerifyTypeEnum verifyType = VerifyTypeEnum.Apply;
    private TeamInviteModeEnum teamInviteMode = TeamInviteModeEnum.Manager;
    private TeamBeInviteModeEnum teamBeInviteMode = TeamBeInviteModeEnum.NoAuth;
    private TeamUpdateModeEnum teamUpdateMode = TeamUpdateModeEnum.Manager;
    private TeamExtensionUpdateModeEnum teamExtensionUpdateMode = TeamExtensionUpdateModeEnum.Manager;

    public Team(String id, TeamTypeEnum type, String creator) {
        this.id = id;
        this.type = type;
        this.creator = creator;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public TeamTypeEnum getType() {
        return type;
    }

    public String getCreator() {
        return creator;
    }

    public long getCreateTime() {
        return createTime;
    }

    public VerifyTypeEnum getVerifyType() {
        return verifyType;
    }

    public TeamInviteModeEnum getTeamInviteMode() {
        return teamInviteMode;
    }

    public TeamBeInviteModeEnum getTeamBeInviteMode() {
        return teamBeInviteMode;
    }

    public TeamUpdateModeEnum getTeamUpdateMode() {
        return teamUpdateMode;
    }

    public TeamExtensionUpdateModeEnum getTeamExtensionUpdateMode() {
        return teamExtensionUpdateMode;
    }

    public int getMemberCount() {
        return NimState.members(id).size();
    }

    /** Whether the logged-in account is a member. */
    public boolean isMyTeam() {
        return NimState.member(id, NimState.account) != null;
    }

    public TeamMessageNotifyTypeEnum getMessageNotifyType() {
        TeamMessageNotifyTypeEnum t = NimState.teamNotify.get(id);
        return t == null ? TeamMessageNotifyTypeEnum.All : t;
    }

    /** Whether the logged-in account has turned this team's notifications off. */
    public boolean mute() {
        return getMessageNotifyType() == TeamMessageNotifyTypeEnum.Mute;
    }

    // ---- used by the in-memory TeamService ----

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setVerifyType(VerifyTypeEnum verifyType) {
        this.verifyType = verifyType;
    }

    public void setTeamInviteMode(TeamInviteModeEnum teamInviteMode) {
        this.teamInviteMode = teamInviteMode;
    }

    public void setTeamBeInviteMode(TeamBeInviteModeEnum teamBeInviteMode) {
        this.teamBeInviteMode = teamBeInviteMode;
    }

    public void setTeamUpdateMode(TeamUpdateModeEnum teamUpdateMode) {
        this.teamUpdateMode = teamUpdateMode;
    }

    public void setTeamExtensionUpdateMode(TeamExtensionUpdateModeEnum teamExtensionUpdateMode) {
        this.teamExtensionUpdateMode = teamExtensionUpdateMode;
    }
}
