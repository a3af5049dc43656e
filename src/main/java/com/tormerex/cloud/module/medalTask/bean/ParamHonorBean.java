/*
 * An honor parameter that holds its own Id and Type plus a local image path, built through three
 * constructors that fill progressively more fields.
 */
package com.tormerex.cloud.module.medalTask.bean;

import java.io.Serializable;

public class ParamHonorBean extends PersonFocusBean.HonorsBean implements Serializable {

    private int Type;
    /**
     * Hides HonorsBean's private Id; the overridden getId and setId read and write only this
     * field, never the parent's.
     */
    private String Id;
    public String localImgUrl;

    public ParamHonorBean() {
    }

    public ParamHonorBean(String id, int type) {
        Id = id;
        Type = type;
    }

    public ParamHonorBean(String id, int type, String localImgUrl) {
        Id = id;
        Type = type;
        this.localImgUrl = localImgUrl;
    }

    @Override
    public void setId(String id) {
        Id = id;
    }

    public int getType() {
        return Type;
    }

    @Override
    public String getId() {
        return Id;
    }

    public void setType(int type) {
        Type = type;
    }
}
