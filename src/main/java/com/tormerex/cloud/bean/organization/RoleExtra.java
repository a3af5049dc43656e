/*
 * Carries the role selector's state: the chosen Role objects and the ids of roles that may not be
 * unchecked. The selection is kept as whole Role objects but the locked set as plain ids. Both
 * getters create and store an empty list when the field is null.
 */
package com.tormerex.cloud.bean.organization;

import com.tormerex.cloud.bean.Role;

import java.io.Serializable;
import java.util.ArrayList;

public class RoleExtra implements Serializable {

    private ArrayList<Role> selectRoles;//已选角色
    private ArrayList<String> keepIds;//不可取消角色 id 集合

    private RoleExtra(ArrayList<Role> selectRoles, ArrayList<String> keepIds) {
        this.selectRoles = selectRoles;
        this.keepIds = keepIds;
    }

    public static RoleExtra newMultiChooseExtra(ArrayList<Role> selectRoles, ArrayList<String> keepIds) {
        return new RoleExtra(selectRoles, keepIds);
    }

    public ArrayList<String> getKeepIds() {
        if (keepIds == null) keepIds = new ArrayList<>();
        return keepIds;
    }

    public ArrayList<Role> getSelectRoles() {
        if (selectRoles == null) selectRoles = new ArrayList<>();
        return selectRoles;
    }

}
