package com.tormerex.cloud.bean;

public enum DotType {
    /**
     * ordinal() follows this declared order, so inserting a constant mid-list shifts every later
     * one.
     */
    APPEAL_2B_DEAL, //申诉改变需处理
    WORK_HAVE_B_CHECK, //发起检查且检查人是被检查人
    NEW_OR_CHANGE_QSCINSPECTION_BY_DUDU, //发起检查且店检查过
    NEW_OR_CHANGE_QSCINSPECTION_BY_STORE, //店被检查且该检查变更
    USE_THE_QSCINSPECTION, //检查表模板有使用
    APPEAL_HAVE_B_DEAL, //申诉有处理过

    MY_NEED_DUDU_RULE, //我的必查内容点处理,

    DAILYREPORTFILL, //日志填报

    FOUNDATION_UPGRADE_FOOD_RECOMMEND, //阶梯能力-晋级指南-美食推荐
    ATTENDANCE_RECEIVE_APPLY, //假勤-我收到的申请-有未处理
    ATTENDANCE_RECEIVE_APPLY_RESULT,//假勤-我收到的申请审批结果-有新审批结果
    NEW_INSPECTION_FORUM,//店检-收到进店报备

}
