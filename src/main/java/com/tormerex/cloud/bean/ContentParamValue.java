/*
 * Adds a parent id to ContentParam and makes values sortable by Level.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class ContentParamValue extends ContentParam implements Comparable<ContentParamValue> {

    public String parentId;

    public ContentParamValue() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Sorts ascending by Level: Level 1 against Level 3 gives -2, so the level-1 value comes
     * first.
     */
    @Override
    public int compareTo(ContentParamValue another) {
        return this.Level-another.Level;
    }


}
