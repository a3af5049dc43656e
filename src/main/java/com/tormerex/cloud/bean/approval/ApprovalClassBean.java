/*
 * Describes one approval template class with its templates and a count. Beans order by defaultSort
 * ascending, and two beans count as equal when their ClassId strings match, including when both
 * are null.
 */
package com.tormerex.cloud.bean.approval;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class ApprovalClassBean implements Serializable, Comparable<ApprovalClassBean> {

    public static String All = "100000";

    public static String AllName = "全部";

    public String ClassId;

    public String ClassName;

    public List<ApprovalTemplateIntro> templateIntros;

    public int count;

    public int defaultSort = 0;

    /**
     * Ties return 0, so a stable sort keeps the input order among equal defaultSort values.
     */
    @Override
    public int compareTo(ApprovalClassBean another) {
        if (this.defaultSort > another.defaultSort)
            return 1;
        if (this.defaultSort < another.defaultSort)
            return -1;
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (null == o) return false;
        if (o instanceof ApprovalClassBean) {
            ApprovalClassBean bean = (ApprovalClassBean) o;
            return TextUtils.equals(bean.ClassId, ClassId);
        }
        return false;
    }
}
