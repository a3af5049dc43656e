// Stand-in for the NIM SDK class: a system message such as a team invitation (tests make one with NimState.receiveSystemMessage).
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class SystemMessage implements Serializable {
    private final String fromAccount;
    private final String targetId;
    private final String content;

    public SystemMessage(String fromAccount, String targetId, String content) {
        this.fromAccount = fromAccount;
        this.targetId = targetId;
        this.content = content;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getContent() {
        return content;
    }
}
