/*
 * Enum with the single constant MAILBOX, tagging the send-letter task.
 */
package com.tormerex.cloud.bean.mailbox;

public enum MailboxTaskType {
    /**发送信箱*/
    MAILBOX;
}
