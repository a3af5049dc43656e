package com.tormerex.cloud.bean.training;

import java.io.Serializable;

/** 管理端查询的所有任务详情项 */
public class ManagerTask implements Serializable {
    /**	任务ID */
    public String Id;
    /**	任务名称 */
    public String Name;
    /**	任务开始时间 */
    public String StartTime;
    /**	任务结束时间 */
    public String EndTime;
    /**	所属品牌 */
    public String Brand;
    /**	导师名称 */
    public String MasterName;
    /**	导师组织 */
    public String MasterOrg;
    /**	导师岗位 */
    public String MasterPosition;
    /**	导师部门 */
    public String MasterDepartment;
    /**	通过任务的个数 */
    public int PassCount;
    /**	未通过任务的个数 */
    public int UnPassCount;
    /**	异常任务的个数 */
    public int AbnormalCount;
    /**	培训项目名称 */
    public String TrainingName;
    /** 徒弟的个数 */
    public int ApprenticeCount;
}
