/*
 * Holds three counters for total, approving and ended items, all defaulting to 0.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class CounBean {

    public int AllCount;
    public int ApprovingCount;
    public int EndCount;

    public CounBean() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

}
