/*
 * Adds a parent id to a content parameter and orders values by Level ascending, with ties
 * returning 0.
 */
package com.tormerex.cloud.bean.approval;

public class ContentParamValue extends ContentParam implements Comparable<ContentParamValue> {

    public String parentId;

    @Override
    public int compareTo(ContentParamValue another) {
        if (this.Level > another.Level)
            return 1;
        if (this.Level < another.Level)
            return -1;
        return 0;
    }
    
}
