// Part of the in-memory NIM SDK stand-in: a finished answer whose callback runs on the main looper.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;

public class NimFuture<T> implements AbortableFuture<T> {
    private final T result;
    private final int code;
    private final Throwable error;

    private NimFuture(T result, int code, Throwable error) {
        this.result = result;
        this.code = code;
        this.error = error;
    }

    public static <T> NimFuture<T> success(T result) {
        return new NimFuture<>(result, ResponseCode.RES_SUCCESS, null);
    }

    public static <T> NimFuture<T> failed(int code) {
        return new NimFuture<>(null, code, null);
    }

    public static <T> NimFuture<T> error(Throwable error) {
        return new NimFuture<>(null, 0, error);
    }

    @Override
    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        NimState.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onException(error);
                } else if (code == ResponseCode.RES_SUCCESS) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }

    /** The answer is already there: nothing is left to give up. */
    @Override
    public boolean abort() {
        return false;
    }
}
