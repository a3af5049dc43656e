package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class DepartSearch {

    /**
     * All three totals are floats and default to 0.
     */
    public float CheckedSum;
    public float Sum;
    public float UnCheckSum;

    public DepartSearch() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
