// Stand-in for the NIM SDK class: system message events of the in-memory IM client.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

public class SystemMessageObserver {

    public void observeReceiveSystemMsg(Observer<SystemMessage> observer, boolean register) {
        NimState.observe(NimState.SYSTEM_MESSAGE, observer, register);
    }

    /** Fed with the number of unread system messages. */
    public void observeUnreadCountChange(Observer<Integer> observer, boolean register) {
        NimState.observe(NimState.SYSTEM_UNREAD, observer, register);
    }
}
