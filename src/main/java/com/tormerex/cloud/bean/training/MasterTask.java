package com.tormerex.cloud.bean.training;

/** 导师端查询的任务列表 */
public class MasterTask extends Task {
    /**任务的通过率*/
    public String PassRate;
}
