// Stand-in for Umeng push (com.umeng.message), whose SDK needs the Umeng servers: result of an alias change.
package com.umeng.message.api;

public interface UPushAliasCallback {
    void onMessage(boolean success, String message);
}
