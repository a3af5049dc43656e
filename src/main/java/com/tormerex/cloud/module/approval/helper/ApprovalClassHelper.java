package com.tormerex.cloud.module.approval.helper;

import android.text.TextUtils;

import com.tormerex.cloud.bean.approval.ApprovalClassBean;
import com.tormerex.cloud.bean.approval.ApprovalMainBean;
import com.tormerex.cloud.bean.approval.ApprovalTemplateIntro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the approval home's last index info (templates and their classes) for the session, so the
 * home shows the templates at once and the filter popup lists each class with its templates.
 */
public class ApprovalClassHelper {

    private static ApprovalMainBean indexInfo;

    public static void saveIndexInfo(ApprovalMainBean bean) {
        indexInfo = bean;
    }

    public static List<ApprovalTemplateIntro> getTemplates() {
        return indexInfo == null ? null : indexInfo.Templates;
    }

    /** The classes sorted by defaultSort, each with its templates; withAll puts the catch-all class first. */
    public static List<ApprovalClassBean> getClassList(boolean withAll) {
        List<ApprovalClassBean> classes = new ArrayList<>();
        List<ApprovalTemplateIntro> templates = getTemplates() == null ? new ArrayList<ApprovalTemplateIntro>() : getTemplates();
        if (indexInfo != null && indexInfo.TemplateClass != null) {
            for (ApprovalClassBean bean : indexInfo.TemplateClass) {
                bean.templateIntros = new ArrayList<>();
                for (ApprovalTemplateIntro template : templates) {
                    if (TextUtils.equals(template.ClassId, bean.ClassId)) {
                        bean.templateIntros.add(template);
                    }
                }
                bean.count = bean.templateIntros.size();
                classes.add(bean);
            }
            Collections.sort(classes);
        }
        if (withAll) {
            ApprovalClassBean all = new ApprovalClassBean();
            all.ClassId = ApprovalClassBean.All;
            all.ClassName = ApprovalClassBean.AllName;
            all.templateIntros = new ArrayList<>(templates);
            all.count = templates.size();
            classes.add(0, all);
        }
        return classes;
    }
}
