/*
 * Groups per-unit exam results under one status label and one paper id. Each entry in the unit
 * list is an ExaminationAnalysesDetail record.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

/**
 * 类名  ExaminationAnalysesBean
 *
 */
public class ExaminationAnalysesBean {
    public String Name;//已考试，未考试，合格，不合格
    public String PapersId;  //试卷ID
    public List<ExaminationAnalysesDetail> TenantList; //单位列表

    public ExaminationAnalysesBean() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
