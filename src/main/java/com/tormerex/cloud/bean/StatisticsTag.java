/*
 * A statistics tag with a name, count, type and selection flag. Tags sort by a key derived from
 * the name and are equal by name.
 */
package com.tormerex.cloud.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.sortkey.SortKeyUtil;

public class StatisticsTag implements Comparable<StatisticsTag> {

    public String name;
    public int count; // 标签下钉钉已读人数
    public int type; // 0输出标签 1系统自带标签, 已读、未读、迟到、早退、外勤
    public boolean select; // 是否选中

    public StatisticsTag() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public int compareTo(@NonNull StatisticsTag another) {
        // Both names go through SortKeyUtil.toSortKey, so the order follows those keys rather than
        // raw string order.
        return SortKeyUtil.toSortKey(name).compareTo(SortKeyUtil.toSortKey(another.name));
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof StatisticsTag
                && TextUtils.equals(name, ((StatisticsTag) obj).name);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null name hashes to 0, and equal names hash alike.
        return name == null ? 0 : name.hashCode();
    }
}
