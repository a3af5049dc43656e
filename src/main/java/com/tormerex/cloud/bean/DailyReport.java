package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

/**
 * Title: DailyReport<br/>
 * Description: 日报
 */

public class DailyReport {
    public String TemplateId;//  模板ID
    public String MakeUserName;//  报告人
    public String Date;//  日期
    public String Id;// 唯一标识
    public String Code;//  日报编码
    public String Name;//  日报名称
    public String Remark;//  备注
    public String ImgUrl;//  图标
    /**
     * This is an int here, while DailyReport4AppointDay.Report uses a boolean.
     */
    public int Report;//  当天是否填报
    public String Key;//  填报的Key
    public boolean IsSystem;//  是否是系统指标
    public boolean Using;//  是否启用
    /**
     * Items to fill in for this report.
     */
    public List<DailyReportItem> ReportItems;

    public DailyReport() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
