/*
 * Relative request paths for the task and medal server endpoints, grouped by feature. A path is
 * passed as the action argument of HttpUtil.request, as the review list and position list loads do
 * with GetMyPresidialUsers and GetAllPositionsList.
 */
package com.tormerex.cloud.module.medalTask.config;

public class MissionMedalInterface {
    //1.任务相关查询接口
    public static final String GetHonortTaskALL = "Honor/GetHonortTaskALL"; // 获取所有任务
    public static final String GetMyTaskHistory = "Honor/GetMyTaskHistory"; // 我的任务、用户任务
    public static final String GetMyPresidialUsers = "Honor/GetMyPresidialUsers"; // 我的任务-待审核

    //2.部门的任务相关接口
    public static final String GetOrgFocus = "Honor/GetOrgFocus"; // 部门的任务

    //3.岗位相关接口
    public static final String GetAllPositionsList = "FoundationInfo/GetAllPositionsList"; // 岗位列表

    //4.勋章相关查询接口
    public static final String GetReceivedHonorsForUser = "Honor/GetReceivedHonorsForUser"; // 获取用户已获得的勋章

    //5.用户任务列表接口
    public static final String GetUserTaskList = "Honor/GetUserTaskList"; // 获取用户的任务列表

    //6.审核评论接口
    public static final String GetUserTaskComments = "Honor/GetUserTaskComments"; // 获取用户的审核评论信息

    //7.勋章统计接口
    public static final String GetHonorStatistics = "Honor/GetHonorStatistics"; // 勋章统计接口

    //8.日历任务相关接口
    public static final String GetUserTasksInDay = "Honor/GetUserTasksInDay"; // 获取用户某天的任务
    public static final String CreatExtraTaskForUser = "Honor/CreatExtraTaskForUser"; // 添加额外任务
    public static final String DeleteExtraTask = "Honor/DeleteExtraTask"; // 删除额外任务
    public static final String HandleUserTasks = "Honor/HandleUserTasks"; // 审核用户任务
    public static final String GetUserFocus = "Honor/GetUserFocus";// 获取用户关注的任务列表
    public static final String SubmitMyTask = "Honor/SubmitMyTask";// 提交任务

}
