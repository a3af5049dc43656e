/*
 * A named brand or area group with an id and the daily store report entries under it;
 * Serializable.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class ReportBrandOrAreaInfo implements Serializable {
    public String Id;
    public String Name;// ":"品类一问题"
    public List<DailyReportStoreInfo> Detail;

    public ReportBrandOrAreaInfo() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
