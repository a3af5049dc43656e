/*
 * An AppModule registered as "news" whose login, logout and load hooks do nothing and whose
 * newTask always returns null, so it supplies no background tasks.
 */
package com.tormerex.cloud.module.news;

import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.module.AppModule;

import java.util.Map;

public class NewsModule implements AppModule {
    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public String getModuleName() {
        return "news";
    }

    @Override
    public void loadModule() {
    }

    @Override
    public BackgroundTask newTask(String taskType, String taskKey, Map<String, String> params) {
        return null;
    }
}
