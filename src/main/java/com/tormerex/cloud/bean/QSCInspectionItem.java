/*
 * One inspection item with status, score, check data, comments and duty users, plus a routine that
 * merges a fresh list into a working list. The list Copy numbers each fresh item by its position,
 * matches working items by Id, copies field values into the matches, drops working items missing
 * from the fresh list, appends fresh items not yet present, then sorts by the copied positions.
 * equals on Id lets contains find items, and compareTo on index drives the sort.
 */
package com.tormerex.cloud.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: QSCInspectionItem
 * @Description: 巡检项
 */
public class QSCInspectionItem implements Serializable, Comparable<QSCInspectionItem> {
    /**
     * 责任用户列表
     */
    public List<DutyUser> DutyUserList = new ArrayList<>();

    /**
     * 巡检项id
     */
    public String Id;
    /**
     * 巡检的内容
     */
    public String Content;
    /**
     * 巡检项状态 (1为合格 2为不合格 0为未检查)
     */
    public int Status;
    /**
     * 检查用户id
     */
    public String Checkor;
    /**
     * 扣分
     */
    public int Score;
    /**
     * 检查时间
     */
    public String CheckTime;
    /**
     * 关键项目 1是 0不是
     */
    public int KeyPoint;
    /**
     * 可得分
     */
    public int Change;
    /**
     * 是否标记
     */
    public boolean Check;
    /**
     * 备份分数 （跟换分数叉 还原）
     */
    public int MarkScore;

    public int CommentsNumber;
    public List<InspectionComment> Comments;
    /**
     * 位置
     */
    public int index;

    /**
     * 复制item
     *
     * @param item 存放的item
     * @param copy 被复制的item
     */
    public static void Copy(QSCInspectionItem item, QSCInspectionItem copy) {
        // Id and Comments are not copied; DutyUserList is shared by reference rather than
        // duplicated, and the target keeps its own list when the source list is null.
        copy.Content = item.Content;
        copy.index = item.index;
        copy.Status = item.Status;
        copy.CheckTime = item.CheckTime;
        copy.Checkor = item.Checkor;
        copy.KeyPoint = item.KeyPoint;
        copy.Change = item.Change;
        copy.MarkScore = item.MarkScore;
        copy.Score = item.Score;
        copy.CommentsNumber = item.CommentsNumber;
        if (item.DutyUserList != null) {
            copy.DutyUserList = item.DutyUserList;
        }
    }

    /**
     * 复制巡检项
     *
     * @param items   存放数据
     * @param copyArr 被复制
     */
    public static void Copy(List<QSCInspectionItem> items, List<QSCInspectionItem> copyArr) {
        HashMap<String, QSCInspectionItem> hashMap = new HashMap<>();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                // Stamps each source position into index so the later sort restores the fresh
                // order; with duplicate Ids the last one wins in the map.
                items.get(i).index = i;
                hashMap.put(items.get(i).Id, items.get(i));
            }
        }
        if (copyArr != null) {
            for (int i = 0; i < copyArr.size(); i++) {
                QSCInspectionItem point = hashMap.get(copyArr.get(i).Id);
                if (point != null) {
                    Copy(point, copyArr.get(i));
                } else {
                    copyArr.remove(i);
                    // Steps back after remove so the element that shifted into slot i is still
                    // examined.
                    i--;
                }
            }
            if (items != null && copyArr.size() < items.size()) {
                for (int i = 0; i < items.size(); i++) {
                    // contains uses equals, so this appends fresh items whose Id is absent. For
                    // example, fresh [A,B,C] and working [B] become [B,A,C], which then sorts by
                    // index 0, 1, 2 to [A,B,C].
                    if (!copyArr.contains(items.get(i))) {
                        copyArr.add(items.get(i));
                    }
                }
            }
            /*List is sorted*/
            Collections.sort(copyArr);
        }
    }

    @Override
    public int compareTo(QSCInspectionItem o) {
        return index > o.index ? 1 : -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof QSCInspectionItem) {
            QSCInspectionItem item = (QSCInspectionItem) obj;
            return TextUtils.equals(item.Id, Id);
        }
        return false;
    }
}
