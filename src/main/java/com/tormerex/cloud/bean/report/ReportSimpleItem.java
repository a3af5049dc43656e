/*
 * Serializable report reference whose equality and hash code use only Code, while sorting uses
 * only Sort.
 */
package com.tormerex.cloud.bean.report;

import java.io.Serializable;

public class ReportSimpleItem implements Serializable,Comparable<ReportSimpleItem>{
    public String Name;
    public String Code;
    public int Sort;

    /**
     * Private, so outside code must build instances through the three-argument constructor.
     */
    private ReportSimpleItem() {
    }
    
    public ReportSimpleItem(String code,String name,int sort){
        Code = code;
        Name = name;
        Sort = sort;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReportSimpleItem that = (ReportSimpleItem) o;
        // The same Code means equal even when Name or Sort differ, so a set holds one entry per
        // Code.
        return Code != null ? Code.equals(that.Code) : that.Code == null;
    }

    @Override
    public int hashCode() {
        return Code != null ? Code.hashCode() : 0;
    }

    @Override
    public int compareTo(ReportSimpleItem o) {
        // Lower Sort comes first, so 2 sorts before 5; entries with equal Sort compare as 0 even
        // when their Codes differ.
        return this.Sort - o.Sort;
    }
}
