/*
 * Serializable sign-in location with address, GPS, valid range and Wi-Fi details plus a type code
 * for start or end of work; equality and hash use only id.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

public class SignInPoint implements Serializable {
    public String userId; // 用户Id
    public String id; // 唯一标识
    public String address; //ect:广东省
    public String detailedAddress; // app:详细地址，web:区县以下

    public int type;//1:上班签到，2:下班签到

    /**
     * Stored as one string, so readers must split longitude and latitude themselves.
     */
    public String gps; // "经度，纬度",地图标记位置
    public String createTime; // 创建时间
    public String range; // 有效范围
    public String wifimac; // WIFI物理地址
    public String wifiname; // wifi名称

    @Override
    public boolean equals(Object o){
        if (this == o)
            return true;
        // getClass rather than instanceof means a subclass instance never equals a plain
        // SignInPoint.
        if (o == null || getClass() != o.getClass())
            return false;
        SignInPoint that = (SignInPoint) o;
        // Two points with null ids are equal, matching hashCode, which gives 0 for a null id.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "SignInPoint{" +
                "userId='" + userId + '\'' +
                "type='" + type + '\'' +
                "id='" + id + '\'' +
                ", address='" + address + '\'' +
                ", detailedAddress='" + detailedAddress + '\'' +
                ", gps='" + gps + '\'' +
                ", createTime='" + createTime + '\'' +
                ", range='" + range + '\'' +
                ", wifimac='" + wifimac + '\'' +
                ", wifiname='" + wifiname + '\'' +
                '}';
    }
}
