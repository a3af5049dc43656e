/*
 * Names three kinds of instruction work: file, instruction and completion-request comment.
 */
package com.tormerex.cloud.bean.instruction;

public enum InstructionTaskType {
     INSTRUTION_FILE         // 指令的文件任务
    ,INSTRUTION              // 指令的任务
    ,APPLY_FINLISH_COMMENT   // 申请完成的评论任务
}
