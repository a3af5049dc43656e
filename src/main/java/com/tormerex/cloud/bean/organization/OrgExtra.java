/*
 * Holds the options for choosing departments and stores: a mode (0 browse only, 1 single, 2
 * multi), three enable flags, and lists of preselected and locked ids. The mode is set only
 * through the factories. The enable flags start true and can be changed afterwards through the
 * setters.
 */
package com.tormerex.cloud.bean.organization;

import java.io.Serializable;
import java.util.ArrayList;

public class OrgExtra implements Serializable {

    private int type;//0：非选择模式 1：单选 2：多选

    private boolean orgEnable = true;
    private boolean storeEnable = true;
    private boolean departEnable = true;

    private ArrayList<String> selectIds;//已选部门/门店 id 集合
    private ArrayList<String> keepIds;//不可取消 id 集合

    private OrgExtra(ArrayList<String> selectIds, ArrayList<String> keepIds) {
        this.selectIds = selectIds;
        this.keepIds = keepIds;

        this.type = 2;
    }

    /**
     * Both lists may be null; the getters replace null with an empty list on first access.
     */
    public static OrgExtra newMultiChooseExtra(ArrayList<String> selectIds, ArrayList<String> keepIds) {
        return new OrgExtra(selectIds, keepIds);
    }

    /**
     * Single-choice and browse-only instances carry no id lists.
     */
    private OrgExtra(boolean singleMode) {
        this.type = singleMode ? 1 : 0;
    }

    public static OrgExtra newSingleChooseExtra() {
        return new OrgExtra(true);
    }

    public static OrgExtra newDefaultExtra() {
        return new OrgExtra(false);
    }

    public boolean isSelectMode() {
        return type != 0;
    }

    public boolean isSingleSelect() {
        return type == 1;
    }

    public boolean isMultiSelect() {
        return type == 2;
    }

    public ArrayList<String> getKeepIds() {
        // The new list is stored, so items a caller adds to the returned list stay in this object;
        // the result is never null.
        if (keepIds == null) keepIds = new ArrayList<>();
        return keepIds;
    }

    public ArrayList<String> getSelectIds() {
        if (selectIds == null) selectIds = new ArrayList<>();
        return selectIds;
    }

    public boolean isDepartEnable() {
        return departEnable;
    }

    public boolean isOrgEnable() {
        return orgEnable;
    }

    public boolean isStoreEnable() {
        return storeEnable;
    }

    public void setDepartEnable(boolean departEnable) {
        this.departEnable = departEnable;
    }

    public void setOrgEnable(boolean orgEnable) {
        this.orgEnable = orgEnable;
    }

    public void setStoreEnable(boolean storeEnable) {
        this.storeEnable = storeEnable;
    }

}
