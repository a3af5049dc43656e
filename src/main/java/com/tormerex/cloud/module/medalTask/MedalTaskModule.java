/*
 * Plugs the medal-task feature into the module system. loadModule registers the PublishRecordTask
 * type name under the module name "medalTask", and newTask turns that same type name back into a
 * PublishRecordTask built from the task id and values. Any other type yields null. The login and
 * logout hooks do nothing.
 */
package com.tormerex.cloud.module.medalTask;

import android.os.Bundle;
import android.text.TextUtils;

import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.module.medalTask.enums.MissionMedalTaskType;
import com.tormerex.cloud.module.medalTask.task.PublishRecordTask;

import java.util.Map;

/**
 * 名称：MedalTaskModule
 * 描述：勋章任务徽章
 */
public class MedalTaskModule implements AppModule {
    public static final String NAME = "medalTask";

    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public String getModuleName() {
        return NAME;
    }

    @Override
    public BackgroundTask newTask(String type, String taskId, Map<String, String> values) {
        // TextUtils.equals handles null, so a null type falls through to null.
        if (TextUtils.equals(type, MissionMedalTaskType.PublishRecordTask.name()))
            return new PublishRecordTask(taskId, values);
        return null;
    }

    /**
     * Returns false for every input and ignores the extras.
     */
    public boolean notifySomethingChanged(int something, Bundle extras) {
        return false;
    }

    @Override
    public void loadModule() {
        BackgroundTask.registerTaskType(NAME, MissionMedalTaskType.PublishRecordTask.name());
    }
}
