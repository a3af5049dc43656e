package com.tormerex.cloud.bean;

import java.util.List;

/**
 * One tenant with the organizations listed under it.
 */
public class NoticeOrg {
    public String TenantId;
    public String TenantName;
    public List<OrgsEntity> Orgs;

    public static class OrgsEntity {
        public String Id;
        public String Name;
    }
}
