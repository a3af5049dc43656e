// Stand-in for the NIM SDK class: how a request to join a team is handled.
package com.netease.nimlib.sdk.team.constant;

public enum VerifyTypeEnum {
    Free, Apply, Private
}
