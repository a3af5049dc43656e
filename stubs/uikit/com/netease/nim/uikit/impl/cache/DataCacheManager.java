// Stand-in for the NetEase UIKit class: builds and clears the kit's caches for the logged-in account.
package com.netease.nim.uikit.impl.cache;

public class DataCacheManager {

    /** Fills the team cache from the SDK and starts following its team and user changes. */
    public static void buildDataCacheAsync() {
        TeamDataCache.getInstance().build();
        NimUserInfoCache.getInstance().observe(false);
        NimUserInfoCache.getInstance().observe(true);
    }

    public static void clearDataCache() {
        TeamDataCache.getInstance().clear();
        NimUserInfoCache.getInstance().observe(false);
    }
}
