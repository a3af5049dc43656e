/*
 * Integer codes carried in the "type" field of custom attachment JSON, which CustomAttachParser
 * switches on to pick an attachment class.
 */
package com.tormerex.cloud.im;

public interface CustomAttachmentType {
    int Guess = 1;
    int SnapChat = 2;
    int Sticker = 3;
    int RTS = 4;
    //自定义的内置消息
    int RichMedia = 101;
    int DiskFile = 102;
    int Regulation = 103;
    int News = 104;
    int Inspection = 105;
    int ApprovalFile = 106;
    /**
     * CustomAttachParser has no case for ExamFile, RTS or Notification, so parsing any of those
     * codes returns null.
     */
    int ExamFile = 107;
    int InspectionReport = 108;
    int Worklog = 109;
    //通知类
    int Notification = 1000;

    int TrainEnroll = 1010;
    int ExamReport = 1011;
    int ExamAnalysisList = 1012;
    int ExamAnalysisInfo = 1013;
    int ExamResult = 1014;
    //任务类(系统自定义)
    int WorklogComment = 1091;
    int SignInReportCard = 1070;
    int DailyReportFile = 1080;
    int InspectionProFoc = 1081;
    int InspectionRectifyAnalysis = 1082;
    int InspectionTendencyAnalysis = 1083;
    int InspectionNewProFoc = 1084;
    int TrainingGrowth = 1101;
    int TrainingReport = 1102;
    int everyDayReport = 1201;
}
