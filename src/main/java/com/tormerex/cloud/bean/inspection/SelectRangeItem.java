/*
 * A plain selection entry carrying a type, an id, a name and a deleted flag.
 */
package com.tormerex.cloud.bean.inspection;

public class SelectRangeItem {

    /**
     *  选择类型
     */
    public int Type;

    /**
     * 选择 id
     */
    public String Id;

    public String Name;

    /**
     * 是否删除
     */
    public boolean IsDeleted;
}
