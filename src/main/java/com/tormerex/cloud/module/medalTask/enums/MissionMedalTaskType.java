/*
 * Enumerates task types; it currently declares a single constant.
 */
package com.tormerex.cloud.module.medalTask.enums;

/**任务类型枚举*/
public enum  MissionMedalTaskType {
    PublishRecordTask//发表记录任务
}
