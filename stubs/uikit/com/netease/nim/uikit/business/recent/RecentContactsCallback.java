// Stand-in for the NetEase UIKit interface: what the recent-contact rows ask of the screen that lists them.
package com.netease.nim.uikit.business.recent;

import com.netease.nimlib.sdk.msg.model.RecentContact;

public interface RecentContactsCallback {
    /** 0 when nobody mentioned the account in this conversation; otherwise the kind of mention. */
    int getAtStatus(RecentContact recent);

    void onHeadClick(RecentContact recent);
}
