// Stand-in for the NIM SDK class: the team properties createTeam and updateTeam set.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    Name, ICON, VerifyType, InviteMode, BeInviteMode, TeamUpdateMode, TeamExtensionUpdateMode
}
