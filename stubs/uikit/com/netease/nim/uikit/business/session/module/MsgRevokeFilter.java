// Stand-in for the NetEase UIKit interface: messages whose revoke the kit neither offers nor reports.
package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MsgRevokeFilter {
    boolean shouldIgnore(IMMessage message);
}
