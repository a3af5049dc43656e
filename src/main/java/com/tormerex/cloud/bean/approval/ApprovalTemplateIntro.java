package com.tormerex.cloud.bean.approval;

import android.text.TextUtils;

import com.tormerex.cloud.util.DateUtil;

import java.io.Serializable;

public class ApprovalTemplateIntro implements Serializable, Comparable<ApprovalTemplateIntro> {
    public String Id;

    public String Code;

    public String Name;

    public String ClassId;

    public String ClassName;

    public String iconUrl;

    public String Desc;

    public int Type; // 动态表单类型 1 请假 2 用印

    public int DefaultSort = 0; //新版默认排序

    public boolean IsUsed;

    public String NewTime;

    /**
     * Static and shared by every instance; it selects which rule compareTo uses.
     */
    public static boolean IsNewSort; // 排序方式 true 新版sass, false 老版本

    /**
     * With IsNewSort set, only NewTime is compared, using DateUtil.isBeforeFullFormat: earlier gives
     * 1, later gives -1, and equal times or an empty time on either side give 0. Otherwise DefaultSort decides
     * when both Ids are set.
     */
    @Override
    public int compareTo(ApprovalTemplateIntro another) {
        if (IsNewSort) {// 新版本sass
            if (!TextUtils.isEmpty(NewTime) && !TextUtils.isEmpty(another.NewTime)) {
                if (DateUtil.isBeforeFullFormat(NewTime, another.NewTime)) return 1;
                return DateUtil.isBeforeFullFormat(another.NewTime, NewTime) ? -1 : 0;
            } else return 0;
        }
        if (!TextUtils.isEmpty(Id) && !TextUtils.isEmpty(another.Id)) {// saas
            return Integer.compare(this.DefaultSort, another.DefaultSort);
        }
        return 0;
    }

    /**
     * Templates match by Id alone.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ApprovalTemplateIntro)) return false;
        ApprovalTemplateIntro bean = (ApprovalTemplateIntro) o;
        return TextUtils.equals(Id, bean.Id);
    }
}
