/*
 * Keeps user honors in a map by UserId, backed by a list that CacheStore holds under "UsersHonor"
 * for the current user. The map is rebuilt from that list on first use, and every write saves the
 * full list again. clearHonors drops the map so that the next read reloads it.
 */
package com.tormerex.cloud.cache;

import com.tormerex.cloud.bean.UserHonor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//用户勋章缓存
public class UserHonorCache {
    private static Map<String, UserHonor> honorsById;

    public static UserHonor getHonor(String userId) {
        UserHonorCache.ensureLoaded();
        return honorsById.get(userId);
    }

    public static void clearHonors() {
        if (UserHonorCache.honorsById != null) {
            UserHonorCache.honorsById.clear();
            UserHonorCache.honorsById = null;
        }
    }

    public static void saveHonor(UserHonor honor) {
        UserHonorCache.ensureLoaded();
        UserHonorCache.honorsById.put(honor.UserId, honor);
        // Saves every cached honor again. A second honor with the same UserId replaces the first.
        CacheStore.put("UsersHonor", new ArrayList<>(UserHonorCache.honorsById.values()));
    }

    public static void saveHonors(List<UserHonor> newList) {
        // The list is saved exactly as given, before the map is rebuilt. A null or empty list
        // leaves an empty map, and for a repeated UserId the later honor wins in the map, while
        // the saved list keeps both.
        CacheStore.put("UsersHonor", newList);
        if (UserHonorCache.honorsById == null) {
            UserHonorCache.honorsById = new HashMap<>();
        } else {
            UserHonorCache.honorsById.clear();
        }
        if (newList != null && newList.size() > 0) {
            for (UserHonor honor : newList) {
                UserHonorCache.honorsById.put(honor.UserId, honor);
            }
        }
    }

    private static void ensureLoaded() {
        if (UserHonorCache.honorsById == null) {
            UserHonorCache.honorsById = new HashMap<>();
            List<UserHonor> honorsFromCache = CacheStore.getList("UsersHonor", UserHonor.class);
            if (honorsFromCache != null && honorsFromCache.size() > 0) {
                for (UserHonor honor : honorsFromCache) {
                    UserHonorCache.honorsById.put(honor.UserId, honor);
                }
            }
        }
    }
}
