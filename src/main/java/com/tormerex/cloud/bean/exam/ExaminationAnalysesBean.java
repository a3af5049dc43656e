/*
 * Analysis of one paper, with per-tenant results grouped under TenantList.
 */
package com.tormerex.cloud.bean.exam;

import java.util.List;

public class ExaminationAnalysesBean {
    public String PapersId;
    public String Name;
    public List<ExaminationAnalysesDetail> TenantList;
}
