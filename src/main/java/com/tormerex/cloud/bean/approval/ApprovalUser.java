/*
 * A user listed on an approval node, compared and hashed by UserId alone, so equal users share a
 * hash.
 */
package com.tormerex.cloud.bean.approval;

import android.text.TextUtils;

import java.io.Serializable;

public class ApprovalUser implements Serializable {
    public String UserId;
    public String UserName;
    public String TenantName;
    public String PositonName;
    public String HeadAddr;
    public String Moblie;

    public ApprovalUser() {
    }

    /**
     * Builds an id-only instance that equals any ApprovalUser with the same UserId.
     */
    public ApprovalUser(String userId) {
        this.UserId = userId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApprovalUser && TextUtils.equals(((ApprovalUser) o).UserId, UserId);
    }

    @Override
    public int hashCode() {
        return UserId == null ? 0 : UserId.hashCode();
    }
}
