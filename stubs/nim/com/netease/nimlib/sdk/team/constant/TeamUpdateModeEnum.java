// Stand-in for the NIM SDK class: who may change a team's name, icon and settings.
package com.netease.nimlib.sdk.team.constant;

public enum TeamUpdateModeEnum {
    Manager, All
}
