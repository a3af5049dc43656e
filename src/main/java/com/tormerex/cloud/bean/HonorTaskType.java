/*
 * Lists honor task kinds; ADD_HONOR is its only constant.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public enum HonorTaskType {
    ADD_HONOR;

    HonorTaskType() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
