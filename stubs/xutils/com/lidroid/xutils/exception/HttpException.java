// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: a failed HTTP transfer.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    /** The HTTP status code, or 0 when the transfer failed before a status came. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
