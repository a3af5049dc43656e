/*
 * An entry in a selection range, identified by type, id and name, and flagged once it is deleted.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class SelectRangeItem {

    public int Type;
    public String Id;
    public String Name;
    public boolean IsDeleted;//是否已经删除（人员离职or单位删除）

    public SelectRangeItem() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

}
