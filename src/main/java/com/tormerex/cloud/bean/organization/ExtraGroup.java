/*
 * Describes how one selection screen is set up: a title plus option objects for users,
 * departments/stores, positions and roles, serialized as a whole. The three factories set the
 * group type (0 users only, 1 departments/stores only, 2 mixed) and replace null option objects
 * with defaults. The canSelect methods read that type to decide what may be picked. Only the
 * options a type uses are set, so a user-only group keeps null org, position and role options.
 */
package com.tormerex.cloud.bean.organization;

import java.io.Serializable;

public class ExtraGroup implements Serializable {

    /**
     * Set once by the chosen constructor and never changed; every query below branches on it.
     */
    private int type;//0：选择人员 1：选择部门/门店 2：混合选择
    private String title;
    private UserExtra userExtra;
    private OrgExtra orgExtra;
    private PositionExtra positionExtra;
    private RoleExtra roleExtra;

    private ExtraGroup(String title, UserExtra userExtra, OrgExtra orgExtra, PositionExtra positionExtra, RoleExtra roleExtra) {
        this.title = title;
        this.orgExtra = orgExtra;
        this.positionExtra = positionExtra;
        this.userExtra = userExtra;
        this.roleExtra = roleExtra;

        this.type = 2;
    }

    public static ExtraGroup newMixChooseExtra(String title, OrgExtra orgExtra, PositionExtra positionExtra, UserExtra userExtra, RoleExtra roleExtra) {
        // Mixed-mode user default: multi-select with nothing hidden, minimum 0 and no maximum,
        // since UserExtra treats Integer.MAX_VALUE as unlimited.
        if (userExtra == null) userExtra = UserExtra.newMultiChooseExtra(false, false, false, null, null, null, 0, Integer.MAX_VALUE);
        if (positionExtra == null) positionExtra = PositionExtra.newSingleChooseExtra(null);
        if (orgExtra == null) orgExtra = OrgExtra.newMultiChooseExtra(null, null);
        if (roleExtra == null) roleExtra = RoleExtra.newMultiChooseExtra(null, null);
        return new ExtraGroup(title, userExtra, orgExtra, positionExtra, roleExtra);
    }

    private ExtraGroup(String title, OrgExtra orgExtra) {
        this.title = title;
        this.orgExtra = orgExtra;

        this.type = 1;
    }

    public static ExtraGroup newOrgChooseExtra(String title, OrgExtra orgExtra) {
        // A null org option becomes single-choice, so isMultiSelect is false for such a group.
        if (orgExtra == null) orgExtra = OrgExtra.newSingleChooseExtra();
        return new ExtraGroup(title, orgExtra);
    }

    private ExtraGroup(String title, UserExtra userExtra) {
        this.title = title;
        this.userExtra = userExtra;

        this.type = 0;
    }

    public static ExtraGroup newUserChooseExtra(String title, UserExtra userExtra) {
        if (userExtra == null) userExtra = UserExtra.newSingleChooseExtra(false, false, false, null);
        return new ExtraGroup(title, userExtra);
    }

    public boolean canSelectOrg() {
        return type == 1 || type == 2;
    }

    public boolean canSelectUser() {
        return type == 0 || type == 2;
    }

    public boolean canSelectPosition() {
        return type == 2;
    }

    public boolean canSelectRole() {
        return type == 2;
    }

    public OrgExtra getOrgExtra() {
        return orgExtra;
    }

    public PositionExtra getPositionExtra() {
        return positionExtra;
    }

    public RoleExtra getRoleExtra() {
        return roleExtra;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public UserExtra getUserExtra() {
        return userExtra;
    }

    public boolean isMixSelect() {
        return type == 2;
    }

    public boolean isMultiSelect() {
        // Mixed groups always count as multi-select; for the other two types the answer comes from
        // the one option object the factory made sure is non-null.
        return (type == 0 && userExtra.isMultiSelect()) || (type == 1 && orgExtra.isMultiSelect()) || type == 2;
    }

}
