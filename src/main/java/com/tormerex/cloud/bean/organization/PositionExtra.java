/*
 * Holds the position lists for a selector: ids to hide, ids already chosen and ids that may not be
 * unchecked. Only the multi-choice factory fills the chosen and locked lists; the other two
 * factories set only the hidden ids. Each getter turns a null list into a stored empty one, so
 * callers can add to it directly.
 */
package com.tormerex.cloud.bean.organization;

import java.io.Serializable;
import java.util.ArrayList;

public class PositionExtra implements Serializable {

    private ArrayList<String> hideIds;//隐藏的岗位 id 集合
    private ArrayList<String> selectIds;//已选岗位 id 集合
    private ArrayList<String> keepIds;//不可取消 id 集合

    private PositionExtra(ArrayList<String> hideIds, ArrayList<String> selectIds, ArrayList<String> keepIds) {
        this.hideIds = hideIds;
        this.selectIds = selectIds;
        this.keepIds = keepIds;
    }

    public static PositionExtra newMultiChooseExtra(ArrayList<String> hideIds, ArrayList<String> selectIds, ArrayList<String> keepIds) {
        return new PositionExtra(hideIds, selectIds, keepIds);
    }

    private PositionExtra(ArrayList<String> hideIds, boolean singleMode) {
        this.hideIds = hideIds;
    }

    public static PositionExtra newSingleChooseExtra(ArrayList<String> hideIds) {
        return new PositionExtra(hideIds, true);
    }

    public static PositionExtra newDefaultExtra(ArrayList<String> hideIds) {
        return new PositionExtra(hideIds, false);
    }

    public ArrayList<String> getHideIds() {
        // Because the list is created lazily, the returned list is the field itself and is shared
        // with every later caller.
        if (hideIds == null) hideIds = new ArrayList<>();
        return hideIds;
    }

    public ArrayList<String> getKeepIds() {
        if (keepIds == null) keepIds = new ArrayList<>();
        return keepIds;
    }

    public ArrayList<String> getSelectIds() {
        if (selectIds == null) selectIds = new ArrayList<>();
        return selectIds;
    }

}
