// Stand-in for the NIM SDK class: who may invite others into a team.
package com.netease.nimlib.sdk.team.constant;

public enum TeamInviteModeEnum {
    Manager, All
}
