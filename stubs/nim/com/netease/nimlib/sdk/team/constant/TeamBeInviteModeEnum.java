// Stand-in for the NIM SDK class: whether an invited account must agree before it joins.
package com.netease.nimlib.sdk.team.constant;

public enum TeamBeInviteModeEnum {
    NeedAuth, NoAuth
}
