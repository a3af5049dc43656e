// Stand-in for the NIM SDK class: which team messages raise a notification for this account.
package com.netease.nimlib.sdk.team.constant;

public enum TeamMessageNotifyTypeEnum {
    All, Manager, Mute
}
