package com.tormerex.cloud.bean;

import android.util.SparseBooleanArray;

/**
 * 记录ExpandListView在点击某一项时的位置，
 */
public class ExpandSaveState {

    /**
     * 组别
     */
    public int group;

    /**
     * 存储每一组数组条目对应的收缩状态
     */
    public SparseBooleanArray expandStates = new SparseBooleanArray();

    /**
     * 某个组下面的子项
     */
    public int child;

}
