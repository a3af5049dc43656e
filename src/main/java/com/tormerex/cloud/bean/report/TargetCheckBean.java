/*
 * Cloneable brand-level holder of check items; BrandName starts as an empty string rather than
 * null.
 */
package com.tormerex.cloud.bean.report;

import java.util.List;

public class TargetCheckBean implements Cloneable{
    public String BrandId;
    public String BrandName = "";
    public List<TargetCheckItem> Data;

    @Override
    public TargetCheckBean clone() {
        try {
            // Shallow copy: the clone shares the same Data list object, so adding or removing
            // items shows in both.
            return (TargetCheckBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable; the checked exception is only
            // wrapped here.
            throw new RuntimeException(e);
        }
    }
}
