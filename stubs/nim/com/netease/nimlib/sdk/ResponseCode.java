// Stand-in for the NIM SDK class: the result codes the in-memory services answer with.
package com.netease.nimlib.sdk;

public interface ResponseCode {
    int RES_SUCCESS = 200;
    int RES_ENONEXIST = 404;
    int RES_ETIMEOUT = 408;
    int RES_EUNCONNECT = 415;
    int RES_EXCEPTION = 1000;
}
