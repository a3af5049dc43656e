// Stand-in for Umeng push (com.umeng.message), whose SDK needs the Umeng servers: receives pushed messages.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public UmengMessageHandler() {
    }

    /** Called with each custom (pass-through) message. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
