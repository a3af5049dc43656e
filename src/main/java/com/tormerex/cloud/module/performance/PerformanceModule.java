/*
 * Registers the module under the name "performance". It creates no background tasks and does
 * nothing on login or logout. On load it records interface version "2" for the
 * tenant-performance-by-month endpoint with HttpUtil.
 */
package com.tormerex.cloud.module.performance;

import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.net.HttpUtil;

import java.util.Map;

public class PerformanceModule implements AppModule {

    @Override
    public String getModuleName() {
        return "performance";
    }

    @Override
    public BackgroundTask newTask(String action, String extraInfo, Map<String, String> extraInfoMap) {
        return null;
    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void loadModule() {
        HttpUtil.putInterfaceVersion("MyPerformance/GetTenantPerformancesByMonth", "2");
    }
}
