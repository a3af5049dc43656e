/*
 * Holds one regulation request: the regulations it refers to, who raised it and under which tenant
 * and company, its content and time, and the reply content, time and replier.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

/**
 * 规章制度诉求生意定义
 */
public class RegulationDemand implements Serializable {
    public List<Regulation> RegulationList;
    public String Id;
    public String TenantId;
    public String CompanyId;
    public String UserId;
    public String Content;
    public String CreateTime;
    public String ReplyContent;
    public String ReplyTime;
    public String ReplyUserId;
    public String ReplyUserName;

    public RegulationDemand() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
