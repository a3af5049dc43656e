/*
 * Adds to HonorBase an IsShow flag that marks whether this honor is chosen for display.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

/**
 * 选择显示的荣誉的实体
 *
 */
public class HonorChooseBeShow extends HonorBase{
    public boolean IsShow;

    public HonorChooseBeShow() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

}
