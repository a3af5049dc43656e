/*
 * Describes a recently used account (id, code, user name, user type, login name). It is
 * Serializable and mapped for the xUtils database layer, with plain getters and setters around
 * public fields.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class Recent implements Serializable {
    /**
     * Id is the primary key, stored in the "_id" column.
     */
    @Id(column = "_id")
    public String Id;
    public String Code;
    public String UserName;
    public int UserType;

    @Column(column = "loginName")
    public String loginName = "";

    public Recent() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public String getCode() {
        return Code;
    }

    public String getId() {
        return Id;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getUserName() {
        return UserName;
    }

    public int getUserType() {
        return UserType;
    }

    public void setCode(String code) {
        Code = code;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }
}
