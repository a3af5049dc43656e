/*
 * Callbacks that CoreService calls as it starts, sees the network change, receives actions and
 * stops. On creation it turns on push channels and runs the background task check. It also tells
 * loaded modules about the login and signs the user's profile in to analytics. On destroy it
 * reverses this: modules get a logout notice, push is paused, caches and download info are
 * cleared, background tasks and the location client are torn down, and the analytics profile is
 * signed out.
 */
package com.tormerex.cloud.app;

import android.content.Intent;

import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.NetworkState;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.im.tool.MiTool;
import com.tormerex.cloud.im.tool.UMTool;
import com.tormerex.cloud.module.foundation.cache.UnreadTracker;
import com.tormerex.cloud.module.foundation.cache.VideoDownloadManager;
import com.tormerex.cloud.push.PushReceiver;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.cloud.util.LogManager;
import com.umeng.analytics.MobclickAgent;

public class ServiceLifeCycleListener implements CoreService.ServiceListener {

    @Override
    public void onCreated(CoreService service) {
        LogManager.debug("ServiceLifeCycleListener onCreate");
        MiTool.registerPush();
        MiTool.showMiLog();

        UMTool.enablePush();

        BackgroundTaskManager.onNetworkChanged(service);

        // Only modules already loaded through ModuleType get onLogin.
        ModuleType.notifyLogin();

        //友盟登录
        MobclickAgent.onProfileSignIn(App.getInstance().getLoginInfo().LoginName);
    }

    @Override
    public void onNetworkChanged(CoreService service, NetworkState previousNetwork,
            NetworkState currentNetwork) {
        // When there is no network, nothing happens. Any connection reruns the background task
        // check, and Wi-Fi also resumes video downloads.
        if (currentNetwork != NetworkState.NONE) {
            BackgroundTaskManager.onNetworkChanged(service);

            if (currentNetwork == NetworkState.WIFI) {
                VideoDownloadManager.resumeAllDownloads(service);
                Intent intent = new Intent("com.tormerex.dudu.action.StartDownload");
                // Broadcasts the start-download action to any receiver registered for it.
                service.sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onAction(CoreService service, String action) {
    }

    @Override
    public void onActionWithIntent(CoreService service, String action, Intent intent) {
        // The "task" action runs the same background task check as a network change.
        if ("task".equals(action)) {
            BackgroundTaskManager.onNetworkChanged(service);
        }
    }

    @Override
    public void onDestroyed(CoreService service) {
        ModuleType.notifyLogout();
        MiTool.pausePush();

        UMTool.disablePush();

        RedDotCache.clearAll();
        UnreadTracker.clearCache();
        VideoDownloadManager.clearDownloadInfos();
        PushReceiver.reset();

        BackgroundTaskManager.destroyAll();
        
        // getInstance builds a new LocationManager if none exists, then destroy releases it and
        // clears the singleton.
        LocationManager.getInstance().destroy();
        
        //友盟退出登录
        MobclickAgent.onProfileSignOff();
    }
    
}
