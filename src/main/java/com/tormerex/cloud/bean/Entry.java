/*
 * Key-value row mapped by xUtils annotations, with id as the primary key and key, value, dateTime
 * and userId as columns.
 */
package com.tormerex.cloud.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

/**
 * 键值对
 *
 */
public class Entry {
    @Id
    public long id;
    @Column
    public String key;
    @Column
    public String value;
    @Column
    public long dateTime;
    @Column
    public String userId;

    public Entry() {
    }

    /**
     * Fills the four columns but not id, which keeps its default of 0.
     */
    public Entry(String key, String value, long dateTime, String userId) {
        this.key = key;
        this.value = value;
        this.dateTime = dateTime;
        this.userId = userId;
    }
}
