/*
 * Pairs an ErrorType with its message. isRetryable defers to the type, so only HTTP_ERROR and
 * NETWORK_ERROR count as retryable.
 */
package com.tormerex.cloud.net;

public class ErrorInfo {

    /**
     * 错误类型
     */
    private ErrorType errorType;

    /**
     * 错误信息
     */
    private String message;

    public ErrorInfo(ErrorType errorType, String message) {
        this.errorType = errorType;
        this.message = message;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getMessage() {
        return message;
    }

    public boolean isRetryable() {
        return errorType.isRetryable();
    }
}
