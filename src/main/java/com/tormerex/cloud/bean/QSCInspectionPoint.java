package com.tormerex.cloud.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: QSCInspectionPoint
 * @Description: 关键点
 */
public class QSCInspectionPoint implements Serializable, Comparable<QSCInspectionPoint> {
    /**
     * 关键点id
     */
    public String Id;
    /**
     * 关键点名称
     */
    public String Name;
    /**
     * 合格数量
     */
    public int ResultItem;
    /**
     * 不合格数量
     */
    public int UnResultItem;
    /**
     * 巡检项数量统计
     */
    public int ItemsCount;
    /**
     * 巡检项列表
     */
    public List<QSCInspectionPointDetail> ItemsList;
    /**
     * 索引
     */
    public int index;

    /**
     * 复制关键点
     *
     * @param source 存放
     * @param copy   被复制
     */
    public static void Copy(QSCInspectionPoint source, QSCInspectionPoint copy) {
        // Uses only the first entry of ItemsList. Both points need a non-empty ItemsList; null
        // Items in copy's first detail count as no items.
        QSCInspectionPointDetail.Copy(source.ItemsList.get(0), copy.ItemsList.get(0));
        copy.Name = source.Name;
        copy.index = source.index;
        // Counts are reset, then recounted from the merged items rather than taken from source.
        copy.ResultItem = 0;
        copy.UnResultItem = 0;
        copy.ItemsCount = copy.ItemsList.get(0).Items == null ? 0 : copy.ItemsList.get(0).Items.size();
        for (int i = 0; i < copy.ItemsCount; i++) {
            QSCInspectionItem item = copy.ItemsList.get(0).Items.get(i);
            // Status 1 counts as passed and 2 as failed. Status 0 counts only toward ItemsCount.
            // Example: statuses [1,2,0,1] give ItemsCount 4, ResultItem 2, UnResultItem 1.
            if (item.Status == 1) {
                copy.ResultItem++;
            } else if (item.Status == 2) {
                copy.UnResultItem++;
            }
        }
    }

    @Override
    public int compareTo(QSCInspectionPoint o) {
        return index > o.index ? 1 : -1;
    }

    /**
     * Equality is by Id only. Two null Ids are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof QSCInspectionPoint) {
            QSCInspectionPoint item = (QSCInspectionPoint) obj;
            return TextUtils.equals(item.Id, Id);
        }
        return false;
    }
}
