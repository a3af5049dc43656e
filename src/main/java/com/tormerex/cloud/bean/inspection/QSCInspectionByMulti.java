/*
 * Serializable bundle of a free flag, a template Id, one planned user (Id, name, head image) and a
 * list of tenant stores.
 */
package com.tormerex.cloud.bean.inspection;

import java.io.Serializable;
import java.util.ArrayList;

public class QSCInspectionByMulti implements Serializable {
    public int IsFree;
    public String TemplateId;
    public UserItem PlanUser;
    public ArrayList<QSCInspectionStore> Tenants;
    
    public static class UserItem implements Serializable{
        public String Id;
        public String Name;
        public String UserHead;
    }
}
