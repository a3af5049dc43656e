// Stand-in for the NIM SDK class: a member's role in a team.
package com.netease.nimlib.sdk.team.constant;

public enum TeamMemberType {
    Normal, Owner, Manager
}
