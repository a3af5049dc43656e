/*
 * Turns custom IM message attachment JSON into typed attachment objects, and builds that JSON on
 * the sending side. The JSON is an object with an integer "type" and an optional "data" object.
 * parse picks an attachment class from the type, using the constants in CustomAttachmentType, and
 * then hands the "data" object to that instance's fromJson. packData writes the same two keys, so
 * its output can be fed back through parse.
 */
package com.tormerex.cloud.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.im.attachment.ApprovalFileAttachment;
import com.tormerex.cloud.im.attachment.CustomAttachment;
import com.tormerex.cloud.im.attachment.DailyReportFileAttachment;
import com.tormerex.cloud.im.attachment.DiskFileAttachment;
import com.tormerex.cloud.im.attachment.EveryDayReportAttachment;
import com.tormerex.cloud.im.attachment.ExamAttachment;
import com.tormerex.cloud.im.attachment.InspectionAttachment;
import com.tormerex.cloud.im.attachment.InspectionNewProFocAttachment;
import com.tormerex.cloud.im.attachment.InspectionProFocAttachment;
import com.tormerex.cloud.im.attachment.InspectionRectifyAnalysisAttachment;
import com.tormerex.cloud.im.attachment.InspectionReportAttachment;
import com.tormerex.cloud.im.attachment.InspectionTendencyAnalysisAttachment;
import com.tormerex.cloud.im.attachment.NewsAttachment;
import com.tormerex.cloud.im.attachment.RegulationAttachment;
import com.tormerex.cloud.im.attachment.RichMediaAttachment;
import com.tormerex.cloud.im.attachment.SignInReportCardAttachment;
import com.tormerex.cloud.im.attachment.StickerAttachment;
import com.tormerex.cloud.im.attachment.TrainEnrollAttachment;
import com.tormerex.cloud.im.attachment.TrainingGrowthAttachment;
import com.tormerex.cloud.im.attachment.TrainingReportAttachment;
import com.tormerex.cloud.im.attachment.WorklogAttachment;
import com.tormerex.cloud.im.attachment.WorklogCommentAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * The messaging SDK's MsgAttachmentParser contract is implemented here. The SDK passes in the
 * attachment string and gets back a MsgAttachment, or null.
 */
public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        // The attachment stays null unless a case below assigns it. Null is what the method
        // returns for unknown or unhandled types.
        CustomAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);
            // A type that matches no case, such as RTS, ExamFile or Notification, leaves the
            // attachment null.
            int type = object.getIntValue(KEY_TYPE);
            JSONObject data = object.getJSONObject(KEY_DATA);
            switch (type) {
                // Guess and SnapChat are recognised, but no object is built for them, so the
                // result is null.
                case CustomAttachmentType.Guess:
                case CustomAttachmentType.SnapChat:
                    break;
                case CustomAttachmentType.Sticker:
                    attachment = new StickerAttachment();
                    break;
                case CustomAttachmentType.RichMedia:
                    attachment = new RichMediaAttachment();
                    break;
                case CustomAttachmentType.DiskFile:
                    attachment = new DiskFileAttachment();
                    break;
                case CustomAttachmentType.Regulation:
                    attachment = new RegulationAttachment();
                    break;
                case CustomAttachmentType.News:
                    attachment = new NewsAttachment();
                    break;
                case CustomAttachmentType.Inspection:
                    attachment = new InspectionAttachment();
                    break;
                case CustomAttachmentType.ApprovalFile:
                    attachment = new ApprovalFileAttachment();
                    break;
                case CustomAttachmentType.InspectionReport:
                    attachment = new InspectionReportAttachment();
                    break;
                case CustomAttachmentType.Worklog:
                    attachment = new WorklogAttachment();
                    break;
                case CustomAttachmentType.TrainEnroll:
                    attachment = new TrainEnrollAttachment();
                    break;
                // Four exam types share one class. The type is passed to the constructor so that
                // one instance can tell them apart. For example, a type of 1012 (ExamAnalysisList)
                // gives new ExamAttachment(1012).
                case CustomAttachmentType.ExamAnalysisInfo:
                case CustomAttachmentType.ExamAnalysisList:
                case CustomAttachmentType.ExamReport:
                case CustomAttachmentType.ExamResult:
                    attachment = new ExamAttachment(type);
                    break;
                case CustomAttachmentType.WorklogComment:
                    attachment = new WorklogCommentAttachment();
                    break;
                case CustomAttachmentType.DailyReportFile:
                    attachment = new DailyReportFileAttachment();
                    break;
                case CustomAttachmentType.InspectionProFoc:
                    attachment = new InspectionProFocAttachment();
                    break;
                case CustomAttachmentType.InspectionRectifyAnalysis:
                    attachment = new InspectionRectifyAnalysisAttachment();
                    break;
                case CustomAttachmentType.InspectionTendencyAnalysis:
                    attachment = new InspectionTendencyAnalysisAttachment();
                    break;
                case CustomAttachmentType.InspectionNewProFoc:
                    attachment = new InspectionNewProFocAttachment();
                    break;
                case CustomAttachmentType.SignInReportCard:
                    attachment = new SignInReportCardAttachment();
                    break;
                case CustomAttachmentType.TrainingGrowth:
                    attachment = new TrainingGrowthAttachment();
                    break;
                case CustomAttachmentType.TrainingReport:
                    attachment = new TrainingReportAttachment();
                    break;
                case CustomAttachmentType.everyDayReport:
                    attachment = new EveryDayReportAttachment();
                    break;
            }
            // fromJson runs only once a concrete class is chosen. It receives the "data" object as
            // parsed, which may be absent.
            if (attachment != null) {
                attachment.fromJson(data);
            }
        } catch (Exception e) {
        }
        // Any exception thrown while parsing or in fromJson is dropped. The caller then gets null,
        // or an instance whose fromJson did not finish.
        return attachment;
    }

    /**
     * The type is always written, while "data" is added only when non-null. For example,
     * packData(104, null) yields {"type":104}, and parse then reads that as a News attachment with
     * no data object.
     */
    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
