/*
 * An approval role that counts as equal to another ApprovalRole when their inherited Id strings
 * match.
 */
package com.tormerex.cloud.bean.approval;

import android.text.TextUtils;

import com.tormerex.cloud.bean.Role;

public class ApprovalRole extends Role {

    public int Empty;// 是否有公司成员

    @Override
    public boolean equals(Object o) {
        return o instanceof ApprovalRole && TextUtils.equals(Id, ((ApprovalRole) o).Id);
    }
}
