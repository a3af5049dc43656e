/*
 * File categories, each carrying a Chinese display label that getTypeString returns.
 */
package com.tormerex.cloud.bean;

/**
 * 文件类型
 */
public enum CloudFileType {
    MYFILE("我的文件"), INSTANT("动态"), NOTICE("通知"), INSTRUCTION("指令"), FOUNDATION("基础学习"), MESSAGE("消息"), WORKLOG("日志"),TRAINING("阶梯内训营");
    String typeString;

    CloudFileType(String typeString) {
        this.typeString = typeString;
    }

    public String getTypeString() {
        return typeString;
    }
}
