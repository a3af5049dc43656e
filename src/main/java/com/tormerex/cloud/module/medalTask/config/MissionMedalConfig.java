/*
 * Holds a broadcast action string; senders and receivers must use this exact value to match.
 */
package com.tormerex.cloud.module.medalTask.config;

public class MissionMedalConfig {
    // 发表记录任务发送广播刷新标识
    public static final String Broadcast_Action_Refresh = "com.tormerex.cloud.module.medalTask.activity.PublishRecordActivity";
}
