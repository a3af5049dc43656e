/*
 * Holds the options for picking people: a mode (0 browse only, 1 single, 2 multi), and filters
 * that hide the logged-in user, the boss, ordinary staff or listed ids. It also keeps preselected
 * and locked ids and limits on how many may be chosen. isUserHide applies the filters to each
 * candidate and reads the current login id from the App instance only when hiding self is on. The
 * multi-choice constructor normalizes the count limits, so hasMinSelectCount and hasMaxSelectCount
 * can treat 0 and Integer.MAX_VALUE as no limit.
 */
package com.tormerex.cloud.bean.organization;

import android.text.TextUtils;

import com.tormerex.cloud.app.App;

import java.io.Serializable;
import java.util.ArrayList;

public class UserExtra implements Serializable {

    private int type;//0：非选择模式 1：单选 2：多选

    private boolean hideSelf;//是否隐藏当前登录用户
    private boolean hideBoss;//是否隐藏老板
    private boolean hideStaff;//是否隐藏普通员工
    private ArrayList<String> hideIds;//隐藏人员 id 集合
    private ArrayList<String> selectIds;//已选人员 id 集合
    private ArrayList<String> keepIds;//不可取消人员 id 集合

    /**
     * Single-choice and browse-only instances keep these starting values, so both has-limit checks
     * return false for them.
     */
    private int minSelectCount = 0;//最小选择数
    private int maxSelectCount = Integer.MAX_VALUE;//最大选择数

    private UserExtra(boolean hideSelf, boolean hideBoss, boolean hideStaff, ArrayList<String> hideIds, ArrayList<String> selectIds, ArrayList<String> keepIds, int minSelectCount, int maxSelectCount) {
        this.hideSelf = hideSelf;
        this.hideBoss = hideBoss;
        this.hideStaff = hideStaff;
        this.hideIds = hideIds;
        this.selectIds = selectIds;
        this.keepIds = keepIds;
        this.minSelectCount = minSelectCount;
        this.maxSelectCount = maxSelectCount;

        // Out-of-range limits are normalized: a minimum of -3 becomes 0, and a maximum of 0 or -1
        // becomes Integer.MAX_VALUE, meaning unlimited.
        if (this.minSelectCount < 0) this.minSelectCount = 0;
        if (this.maxSelectCount <= 0) this.maxSelectCount = Integer.MAX_VALUE;

        this.type = 2;
    }

    /**
     * @param hideSelf:  是否隐藏自己
     * @param hideBoss:  是否隐藏老板
     * @param hideStaff: 是否隐藏普通员工
     * @param hideIds :  隐藏用户ID集合
     * @param selectIds: 已选用户ID集合
     * @param keepIds    : 不可取消用户ID集合
     * @param minCount   : 用户最少选择个数
     * @param maxCount   : 用户最多选择个数
     */
    public static UserExtra newMultiChooseExtra(boolean hideSelf, boolean hideBoss, boolean hideStaff, ArrayList<String> hideIds, ArrayList<String> selectIds, ArrayList<String> keepIds, int minCount, int maxCount) {
        return new UserExtra(hideSelf, hideBoss, hideStaff, hideIds, selectIds, keepIds, minCount, maxCount);
    }

    private UserExtra(boolean hideSelf, boolean hideBoss, boolean hideStaff, ArrayList<String> hideIds, boolean singleMode) {
        this.hideSelf = hideSelf;
        this.hideBoss = hideBoss;
        this.hideStaff = hideStaff;
        this.hideIds = hideIds;

        // This constructor sets no selected or locked ids and leaves the count limits at their
        // field defaults.
        this.type = singleMode ? 1 : 0;
    }

    public static UserExtra newSingleChooseExtra(boolean hideSelf, boolean hideBoss, boolean hideStaff, ArrayList<String> hideIds) {
        return new UserExtra(hideSelf, hideBoss, hideStaff, hideIds, true);
    }

    public static UserExtra newDefaultExtra(boolean hideSelf, boolean hideBoss, boolean hideStaff, ArrayList<String> hideIds) {
        return new UserExtra(hideSelf, hideBoss, hideStaff, hideIds, false);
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

    public boolean isHideSelf() {
        return hideSelf;
    }

    public boolean isHideBoss() {
        return hideBoss;
    }

    public boolean isHideStaff() {
        return hideStaff;
    }

    //是否不显示用户
    public boolean isUserHide(String userId, int identity) {
        // The checks run in order and return at the first match. The login info is fetched only
        // when hideSelf is set, because && short-circuits, and TextUtils.equals also treats two
        // nulls as equal.
        if (isHideSelf() && TextUtils.equals(userId, App.getInstance().getLoginInfo().Id)) {//不显示当前用户
            return true;
        }

        if (isHideBoss() && identity == 1) {//隐藏老板
            return true;
        }

        if (isHideStaff() && identity == 4) {//隐藏普通员工
            return true;
        }

        // getHideIds creates the list if needed, so this check never sees null.
        if (getHideIds().contains(userId)) {//自定义隐藏的用户
            return true;
        }

        return false;
    }

    public ArrayList<String> getHideIds() {
        if (hideIds == null) hideIds = new ArrayList<>();
        return hideIds;
    }

    public ArrayList<String> getKeepIds() {
        if (keepIds == null) keepIds = new ArrayList<>();
        return keepIds;
    }

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    public int getMinSelectCount() {
        return minSelectCount;
    }

    public ArrayList<String> getSelectIds() {
        if (selectIds == null) selectIds = new ArrayList<>();
        return selectIds;
    }

    public boolean hasMaxSelectCount() {
        // Integer.MAX_VALUE marks no limit, so a maximum of 5 reports true and the default reports
        // false.
        return maxSelectCount > 0 && maxSelectCount < Integer.MAX_VALUE;
    }

    public boolean hasMinSelectCount() {
        return minSelectCount > 0;
    }

}
