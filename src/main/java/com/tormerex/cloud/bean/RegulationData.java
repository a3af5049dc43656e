/*
 * Groups a regulation record's id, name, creation time, creator id and serial number with the list
 * of regulations it contains.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

/**
 * 规章制度实体定义
 */
public class RegulationData {
    public String Id;
    public String Name;
    public String CreateTime;
    public String CreatorId;
    public String SerialNumber;
    //内部数据
    public List<Regulation> list;

    public RegulationData() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
