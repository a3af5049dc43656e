/*
 * Registers the exam feature with the module framework only through interface versions. loadModule
 * sets versions for four mExam endpoints, from "4" for CreateExamination down to "2" for the list
 * and delete calls. It creates no background tasks and ignores login, logout and change
 * notifications, and getMainPath returns null, so it names no entry Activity.
 */
package com.tormerex.cloud.module;

import android.os.Bundle;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.task.background.BackgroundTask;
import com.tormerex.cloud.http.HttpHelper;

import java.util.Map;

public class ExamModule implements IModule {

    public final static String NAME = "exam";

    public ExamModule() {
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
        HttpHelper.setInterfaceVersion("mExam/CreateExamination", "4");
        HttpHelper.setInterfaceVersion("mExam/UpExamination", "3");
        HttpHelper.setInterfaceVersion("mExam/GetExaminationList", "2");
        HttpHelper.setInterfaceVersion("mExam/DeleteExamination", "2");
    }

    @Override
    public BackgroundTask newTask(String tag, String json, Map<String, String> extras) {
        return null;
    }

    @Override
    public Class getMainPath() {
        return null;
    }
}
