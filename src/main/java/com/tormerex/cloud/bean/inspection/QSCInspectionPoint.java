/*
 * An inspection point whose detail lives in the first ItemsList entry. Copy merges that entry from
 * another point and takes its name and index. It then recomputes ItemsCount, ResultItem and
 * UnResultItem from the merged items instead of copying them. equals matches by Id and compareTo
 * orders by index.
 */
package com.tormerex.cloud.bean.inspection;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 巡店结果详情
 */
public class QSCInspectionPoint implements Serializable,Comparable<QSCInspectionPoint>{
    public String Id;
    public String Name;
    public int ItemsCount;
    public int ResultItem;
    public int UnResultItem;
    public int index;
    public List<QSCInspectionPointDetail> ItemsList; //对于巡店点，此属性只会有一个值


    public static void Copy(QSCInspectionPoint from, QSCInspectionPoint to){
        // Both points must have a non-empty ItemsList, since get(0) is called on each.
        QSCInspectionPointDetail.Copy(from.ItemsList.get(0),to.ItemsList.get(0));
        to.Name = from.Name;
        to.index = from.index;
        to.ResultItem = 0;
        to.UnResultItem = 0;
        List<QSCInspectionItem> items = to.ItemsList.get(0).Items;
        to.ItemsCount = items == null ? 0 : items.size();
        for (int i = 0; i < to.ItemsCount; i++) {
            QSCInspectionItem item = to.ItemsList.get(0).Items.get(i);
            // Only statuses 1 and 2 are tallied. Any other value, such as 0, adds to neither
            // count, so ItemsCount can exceed their sum.
            if (item.Status == 1) {
                to.ResultItem++;
            }else if (item.Status == 2) {
                to.UnResultItem++;
            }
        }
    }
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if(obj instanceof QSCInspectionPoint) {
            result = TextUtils.equals(((QSCInspectionPoint) obj).Id,Id);
        }
        return result;
    }

    @Override
    public int compareTo(QSCInspectionPoint another) {
        if(index > another.index){
            return 1;
        }
        return -1;
    }
}
