/*
 * Connects the honor feature to the module framework through one background task type. loadModule
 * registers ADD_HONOR under "honor", and newTask turns that tag into a CreateHonorRequest carrying
 * the given JSON and extras. Every other hook is a no-op, and getMainPath returns null, so the
 * module names no entry Activity.
 */
package com.tormerex.cloud.module;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.bean.HonorTaskType;
import com.tormerex.cloud.honor.task.CreateHonorRequest;
import com.tormerex.cloud.task.background.BackgroundTask;

import java.util.Map;

public class HonorModule implements IModule {

    public final static String NAME = "honor";

    public HonorModule() {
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
        BackgroundTask.registerTaskType("honor", HonorTaskType.ADD_HONOR.name());
    }

    @Override
    public BackgroundTask newTask(String tag, String json, Map<String, String> extras) {
        // Any other tag, including null, returns null.
        if (TextUtils.equals(tag, HonorTaskType.ADD_HONOR.name())) {
            return new CreateHonorRequest(json, extras);
        }
        return null;
    }

    @Override
    public Class getMainPath() {
        return null;
    }
}
