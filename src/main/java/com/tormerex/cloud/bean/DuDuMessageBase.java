/*
 * Holds a pair of strings, n and its value v, with no behaviour.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class DuDuMessageBase {

    public String n;
    // 值；
    public String v;

    public DuDuMessageBase() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
