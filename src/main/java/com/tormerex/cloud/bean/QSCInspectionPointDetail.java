/*
 * A point's detail holding its items and duty users, with a Copy that merges fresh data o into an
 * existing detail n. The point name is taken over, a non-empty item list is merged through the
 * item-level list Copy, and otherwise n's items are replaced outright. Equality uses Id only.
 */
package com.tormerex.cloud.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: QSCInspectionPointDetail
 * @Description: 巡检点实体类
 */
public class QSCInspectionPointDetail implements Serializable {
    /**
     * 反馈id
     */
    public String Id;
    /**
     * 巡检点名字
     */
    public String PointName;
    /**
     * 检查项列表
     */
    public List<QSCInspectionItem> Items;
    /**
     * 责任用户列表
     */
    public List<DutyUser> DutyUserList = new ArrayList<>();


    /**
     * 用于复制信息
     *
     * @param o 存放
     * @param n 被复制
     */

    public static void Copy(QSCInspectionPointDetail o, QSCInspectionPointDetail n) {
        // A null source leaves n untouched.
        if (o == null) {
            return;
        }
        n.PointName = o.PointName;
        // When n.Items is null the merge skips all matching, so n keeps a null list.
        if (o.Items != null && o.Items.size() > 0) {
            QSCInspectionItem.Copy(o.Items, n.Items);
        } else {
            n.Items = o.Items;
        }
        if (o.DutyUserList != null) {
            n.DutyUserList = o.DutyUserList;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof QSCInspectionPointDetail) {
            QSCInspectionPointDetail item = (QSCInspectionPointDetail) obj;
            return TextUtils.equals(item.Id, Id);
        }
        return false;
    }
}
