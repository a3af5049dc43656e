/*
 * Detail of one inspection point: its name, items and duty users. Copy merges another detail into
 * this one, handing the item list to the Id-based merge of QSCInspectionItem. equals compares Id
 * only.
 */
package com.tormerex.cloud.bean.inspection;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QSCInspectionPointDetail implements Serializable{
    public String Id;
    public String PointName; //巡检项
    public List<QSCInspectionItem> Items;
    public List<DutyUser> DutyUserList = new ArrayList<>();

    public static void Copy(QSCInspectionPointDetail from,QSCInspectionPointDetail to){
        if (from != null && to != null) {
            to.PointName = from.PointName;
            if (from.Items != null && from.Items.size() > 0) {
                // The merge fills an existing list, so a null target list is created first.
                if (to.Items == null) {
                    to.Items = new ArrayList<>();
                }
                QSCInspectionItem.Copy(from.Items,to.Items);
            }else {
                // A null or empty source list sets the target to null rather than emptying it, so
                // Items may be null afterwards.
                to.Items = null;
            }
            if (from.DutyUserList != null) {
                to.DutyUserList = from.DutyUserList;
            }
        }
    }
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if(obj instanceof QSCInspectionPointDetail) {
            result = TextUtils.equals(((QSCInspectionPointDetail) obj).Id,Id);
        }
        return result;
    }
}
