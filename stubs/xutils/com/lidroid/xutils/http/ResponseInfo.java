// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: the outcome of a finished request.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    /** For a download, the saved file. */
    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
