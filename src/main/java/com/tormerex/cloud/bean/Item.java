/*
 * Serializable tag entry; Type stays 0 unless the three-argument constructor sets it.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

/**
 * 标签条目
 */
public class Item implements Serializable{

    public String Id;
    public String Name;
    public int Type;

    public Item() {
    }

    public Item(String id, String name) {
        this.Id = id;
        this.Name = name;
    }
    public Item(String id, String name, int type) {
        this.Id = id;
        this.Name = name;
        this.Type = type;
    }

}
