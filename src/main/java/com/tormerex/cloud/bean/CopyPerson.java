/*
 * Describes a carbon-copy recipient, built either empty for field-by-field filling or from a
 * SimpleUser. Two recipients count as the same person when their UserId matches.
 */
package com.tormerex.cloud.bean;

import android.text.TextUtils;

import com.android.internal.util.Predicate;

import java.io.Serializable;

/**抄送人bean*/
public class CopyPerson implements Serializable{

    public String TenantName;//租户名称
    public String UserId;//用户ID
    public String UserName;//用户名
    public String HeadAddr;//头像地址
    public String PositionName;//岗位名
    public String Moblie;//电话
    public boolean IsDefault;//是否默认  -- 删除之后不显示


    public CopyPerson() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Copies id, name, head image and position from the SimpleUser. TenantName and Moblie stay
     * null, and the copy is never marked default.
     */
    public CopyPerson(SimpleUser simpleUser) {
        super();
        this.UserId = simpleUser.Id;
        this.UserName = simpleUser.UserName;
        this.HeadAddr = simpleUser.HeadImgAddress;
        this.PositionName = simpleUser.Position;
        this.IsDefault = false;
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Only UserId decides equality, so list contains or remove finds a recipient whatever its
     * other fields hold. TextUtils.equals also treats two null ids as equal.
     */
    @Override
    public boolean equals(Object o) {
        if(o!=null){
            if(o instanceof CopyPerson){
                CopyPerson temp = (CopyPerson)o;
                return TextUtils.equals(temp.UserId, UserId);
            }
        }
        return false;
    }

    /**
     * Hashes UserId alone, matching equals, so every recipient with a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return UserId == null ? 0 : UserId.hashCode();
    }
}
