package com.tormerex.cloud.bean.foundation;

/**
 * 类描述：资源任务类型
 */

public enum FoundationTaskType {

    /**
     * No explicit values are given, so ordinal() follows this declaration order.
     */
    TRAIN,              //校园 - 培训
    MAGAZINES,          //校园 - 杂志
    INSTRUCTIONALVIDEO,  //校园 - 教学视频
    UPLOADSTUDYLOGTASK //校园 - 学习日志
}
