// Stand-in for the NIM SDK class: what a message carries besides its text.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
    /** The attachment as JSON; send is true when it goes on the wire. */
    String toJson(boolean send);
}
