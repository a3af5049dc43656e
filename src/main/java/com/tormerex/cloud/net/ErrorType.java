/*
 * Classifies request failures. isRetryable returns true only for HTTP_ERROR and NETWORK_ERROR, and
 * false for server, unknown-server, parse and repeat errors.
 */
package com.tormerex.cloud.net;

/**
 * 错误类型
 */
public enum ErrorType {

    /**
     * 连接错误，可重试
     */
    HTTP_ERROR,

    /**
     * 网络错误，可重试
     */
    NETWORK_ERROR,

    /**
     * 未知服务器错误，不可重试
     */
    UNKNOW_SERVER_ERROR,

    /**
     * 服务器返回的错误
     */
    SERVER_ERROR,

    /**
     * 解析错误
     */
    PARSE_ERROR,

    /**
     * 重复请求
     */
    REPEAT_ERROR;

    public boolean isRetryable() {
        return this == HTTP_ERROR || this == NETWORK_ERROR;
    }

}
