/*
 * Keeps a reduced, Serializable copy of a user's id, account, name, type, avatar address and
 * position, built either from a full User or from given values. Equality is by Id only.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

// 备份用户基本信息
public class SimpleUser implements Serializable {

    public String Id;
    public String IMAccount;
    public String UserName;
    public int UserType;
    public String HeadImgAddress;
    public String Position;

    @SuppressWarnings("unused")
    private SimpleUser() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public SimpleUser(User user) {
        this.Id = user.Id;
        // IMAccount is filled from the user's Mobile field, so it holds that mobile value.
        this.IMAccount = user.Mobile;
        this.UserName = user.UserName;
        this.UserType = user.UserType;
        this.HeadImgAddress = user.HeadImgAddress;
        this.Position = user.Position;
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * This form leaves IMAccount and Position null and UserType at 0.
     */
    public SimpleUser(String id, String userName, String headImgAddress) {
        this.Id = id;
        this.UserName = userName;
        this.HeadImgAddress = headImgAddress;
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Position is left null in this form.
     */
    public SimpleUser(String id, String IMAccount, String userName, int userType, String headImgAddress) {
        this.Id = id;
        this.IMAccount = IMAccount;
        this.UserName = userName;
        this.UserType = userType;
        this.HeadImgAddress = headImgAddress;
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two users with the same Id are equal even if their names differ. If this Id is null the
        // result is false, even when compared with itself.
        if (obj != null && obj instanceof SimpleUser) {
            SimpleUser user = (SimpleUser) obj;
            if (Id != null && Id.equals(user.Id)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

}
