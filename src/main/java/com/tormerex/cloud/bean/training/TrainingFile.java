package com.tormerex.cloud.bean.training;

import com.tormerex.cloud.bean.CloudFile;

/** 培训任务关联的 附件 对象 */
public class TrainingFile extends CloudFile {

    /** 是否已读 1表示已读，0表示未读 */
    public int Read;
    /**
     * 培训任务某个附件所在表的ID (用于培训模块的通过文件ID表示文件已阅读) (阅读文件时, 将此ID传回服务器)
     */
    public String TrainingItemId;

}
