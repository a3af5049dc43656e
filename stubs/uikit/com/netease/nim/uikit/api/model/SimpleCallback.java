// Stand-in for the NetEase UIKit interface: one answer for an asynchronous kit call.
package com.netease.nim.uikit.api.model;

public interface SimpleCallback<T> {
    void onResult(boolean success, T result, int code);
}
