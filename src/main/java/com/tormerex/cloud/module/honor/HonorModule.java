/*
 * Connects the honor feature to the module system: loading registers the ADD_HONOR task type under
 * the "honor" name, and newTask maps that type name to a CreateHonorTask built from the given URL
 * and parameters, returning null for any other type. Login and logout need no handling.
 */
package com.tormerex.cloud.module.honor;

import android.text.TextUtils;

import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.honor.HonorTaskType;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.module.honor.task.CreateHonorTask;

import java.util.Map;

public class HonorModule implements AppModule {

    @Override
    public String getModuleName() {
        return "honor";
    }

    @Override
    public void loadModule() {
        BackgroundTask.registerTaskType("honor", HonorTaskType.ADD_HONOR.name());
    }

    @Override
    public BackgroundTask newTask(String type, String url, Map<String, String> params) {
        if(TextUtils.equals(type, HonorTaskType.ADD_HONOR.name())){
            return new CreateHonorTask(url, params);
        }
        return null;
    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onLogout() {

    }

}
