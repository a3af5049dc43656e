package com.tormerex.cloud.bean.exam;

/**
 * All values, including Score and ExactLength, are held as strings.
 */
public class ExamSort {

    public String Id;/*id*/
    public String UserId;/*用户id*/
    public String UserName; /**用户名*/
    public String HeadPortraitAddr;/*头像*/
    public String PositionsName;
    public String State; /**状态*/
    public String Score;/** 分数 */
    public String OrgName;/*组织机构名称*/
    public String ExactLength;
    public String ExecutorId;/*考试人id*/
}
