// Stand-in for the NIM SDK class: who may change a team's extension.
package com.netease.nimlib.sdk.team.constant;

public enum TeamExtensionUpdateModeEnum {
    Manager, All
}
