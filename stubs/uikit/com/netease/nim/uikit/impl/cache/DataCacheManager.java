// Stand-in for the NetEase UIKit class: builds and clears the kit's caches for the logged-in account.
package com.netease.nim.uikit.impl.cache;

public class DataCacheManager {
    private static boolean built;

    /** Fills the team cache from the SDK and starts following its changes. */
    public static void buildDataCacheAsync() {
        TeamDataCache.getInstance().build();
        if (!built) {
            NimUserInfoCache.getInstance().observe(true);
            built = true;
        }
    }

    public static void clearDataCache() {
        TeamDataCache.getInstance().clear();
        if (built) {
            NimUserInfoCache.getInstance().observe(false);
            built = false;
        }
    }
}
