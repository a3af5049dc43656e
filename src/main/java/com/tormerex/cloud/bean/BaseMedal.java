/*
 * Medal with a code, a description and a drawable resource id. The private empty constructor
 * forces callers to supply all three.
 */
package com.tormerex.cloud.bean;

/**
 * 勋章实体
 */
public class BaseMedal {

    public String code; //勋章编号
    public String des; // 勋章介绍
    public int res; // 勋章图片res

    private BaseMedal() {}

    public BaseMedal(String code, String des, int res) {
        this.code = code;
        this.des = des;
        this.res = res;
    }

}
