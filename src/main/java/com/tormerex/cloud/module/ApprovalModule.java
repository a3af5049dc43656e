/*
 * Plugs the approval feature into the module framework. loadModule sets interface versions for two
 * approval endpoints and registers two background task tags, and newTask turns those same tags
 * back into request objects. The login, logout and change-notification hooks do nothing, and
 * getMainPath points at ApprovalMainActivity.
 */
package com.tormerex.cloud.module;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.approval.activity.ApprovalMainActivity;
import com.tormerex.cloud.approval.bean.ApprovalTaskType;
import com.tormerex.cloud.approval.task.AddApprovalRequest;
import com.tormerex.cloud.approval.task.AddCommentRequest;
import com.tormerex.cloud.task.background.BackgroundTask;
import com.tormerex.cloud.http.HttpHelper;

import java.util.Map;

public class ApprovalModule implements IModule {

    public final static String NAME = "approval";

    public ApprovalModule() {
        // 保留对Predicate类的引用，不会执行
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public String getModuleName() {
        return NAME;
    }

    @Override
    public boolean notifySomethingChanged(int reason, Bundle bundle) {
        return false;
    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onLogout() {
    }

    @Override
    public void loadModule() {
        HttpHelper.setInterfaceVersion("mApproval/GetApprovalIndexInfo", "3");
        HttpHelper.setInterfaceVersion("mApproval/GetMyApprovalList", "2");

        // The group string "approval" equals NAME, which getModuleName returns. Each tag is the
        // enum constant's name(), the same string newTask compares against, so a constant added
        // here needs a matching branch there.
        BackgroundTask.registerTaskType("approval", ApprovalTaskType.ADDAPPROVAL.name());
        BackgroundTask.registerTaskType("approval", ApprovalTaskType.ADDAPPROVALCOMMENT.name());
    }

    @Override
    public BackgroundTask newTask(String tag, String json, Map<String, String> extras) {
        // TextUtils.equals handles null, so a null tag matches neither constant and falls through
        // to return null, as does any tag not registered above.
        if (TextUtils.equals(tag, ApprovalTaskType.ADDAPPROVALCOMMENT.name())) {
            return new AddCommentRequest(json, extras);
        } else if (TextUtils.equals(tag, ApprovalTaskType.ADDAPPROVAL.name())) {
            return new AddApprovalRequest(json, extras);
        }

        return null;
    }

    @Override
    public Class getMainPath() {
        return ApprovalMainActivity.class;
    }
}
