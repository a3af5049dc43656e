/*
 * Pairs a list of strings with the dType delete flag described below.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class TrainUpdate {

    public List<String> data;
    /**
     * 是否执行删除操作（是：0，否：1）
     */

    public int dType;

    public TrainUpdate() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
