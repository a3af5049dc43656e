// Stand-in for the NIM SDK class: a listener fed by the in-memory service (see com.netease.nimlib.local.NimState).
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
