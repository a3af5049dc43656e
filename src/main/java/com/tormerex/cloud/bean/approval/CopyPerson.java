/*
 * A person copied on an approval, compared and hashed by UserId alone; a null UserId hashes to 0
 * and equals another null one.
 */
package com.tormerex.cloud.bean.approval;

import android.text.TextUtils;

import com.tormerex.cloud.bean.SUser;

import java.io.Serializable;

public class CopyPerson implements Serializable {
    public String UserId;
    public String UserName;
    public String TenantName;
    public String Moblie;
    public String HeadAddr;
    public boolean IsDefault;

    public CopyPerson() {
    }

    /**
     * Takes the id, name and head image from the user and leaves tenant and phone null; a null
     * user throws NullPointerException.
     */
    public CopyPerson(SUser user) {
        this.UserId = user.Id;
        this.UserName = user.Name;
        this.HeadAddr = user.Head;
        IsDefault = false;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof CopyPerson)) return false;
        return TextUtils.equals(((CopyPerson) o).UserId, UserId);
    }

    @Override
    public int hashCode() {
        return UserId == null ? 0 : UserId.hashCode();
    }
}
