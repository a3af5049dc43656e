/*
 * One brand's daily report summary carrying code, date, name, icon, a reported-tenant count, an
 * all-tenant count and a system flag.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

/**
 * Title: DailyReportMultipleItem<br/>
 * Description: 获取多品牌日包基本信息<br/>
 */

public class DailyReportMultipleItem {
    public String Code;
    public String Date;
    public String Name;
    public String ImgUrl;
    public int ReportedTenantNum;
    public int AllTenantNum;
    public boolean IsSystem;

    public DailyReportMultipleItem() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
