/*
 * Groups one store's inspections with its Id, name and finished count.
 */
package com.tormerex.cloud.bean.inspection;

import java.util.List;

public class QSCInspectionSortBean {
    public String StoreId;
    public String StoreName;
    public int FinishCount;
    public List<QSCInspection> qscInspectionList;
}
