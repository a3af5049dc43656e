// Stand-in for the NIM SDK class: a normal (discussion) group or an advanced team.
package com.netease.nimlib.sdk.team.constant;

public enum TeamTypeEnum {
    Normal, Advanced
}
