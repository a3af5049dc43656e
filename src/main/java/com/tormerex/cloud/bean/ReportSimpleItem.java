/*
 * A report item with a code, a name and a sort order. It sorts by Sort but is equal by Code, so
 * ordering and equality use different fields.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class ReportSimpleItem implements Serializable, Comparable<ReportSimpleItem> {

    public String Code;
    public String Name;
    public int Sort;

    /**
     * The no-argument constructor is private, so callers must supply code, name and sort.
     */
    @SuppressWarnings("unused")
    private ReportSimpleItem() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public ReportSimpleItem(String code, String name, int sort) {
        Code = code;
        Name = name;
        Sort = sort;
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Ascending by Sort: an item with Sort 1 comes before one with Sort 3, because 1 - 3 = -2.
     */
    @Override
    public int compareTo(ReportSimpleItem another) {
        return Sort - another.Sort;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ReportSimpleItem that = (ReportSimpleItem) obj;

        return Code != null ? Code.equals(that.Code) : that.Code == null;

    }

    /**
     * Matches equals: a null Code hashes to 0, and equal codes hash alike.
     */
    @Override
    public int hashCode() {
        return Code != null ? Code.hashCode() : 0;
    }

}
