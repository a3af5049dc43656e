// Stand-in for the NIM SDK class: the online status of the in-memory IM client.
package com.netease.nimlib.sdk;

public enum StatusCode {
    INVALID, UNLOGIN, NET_BROKEN, LOGINED, FORBIDDEN;

    /** A status the client does not leave by logging in again by itself. */
    public boolean wontAutoLogin() {
        return this == FORBIDDEN;
    }
}
