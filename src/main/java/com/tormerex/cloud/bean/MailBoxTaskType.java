/*
 * Enum of mailbox task kinds; MAILBOX is its only constant.
 */
package com.tormerex.cloud.bean;

/**
 * 信箱任务类型枚举
 */
public enum MailBoxTaskType {
    MAILBOX
}
