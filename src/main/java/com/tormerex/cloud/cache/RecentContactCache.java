/*
 * Caches contact display names by user id in a map. The map loads lazily from CacheStore's RECENT
 * slot and is saved whole after each change. retainRecent prunes the map to a fresh contact list,
 * and resetRecent forces a reload for the current user.
 */
package com.tormerex.cloud.cache;

import com.tormerex.cloud.bean.JsonType;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 最近联系人缓存
 */
public class RecentContactCache {

    private static Map<String, String> recentNames;

    public static String getRecentName(String userId) {
        return loadRecent().get(userId);
    }

    public static void resetRecent() {
        recentNames = null;
    }

    public static void putRecentName(String userId, String userName) {
        // A null name deletes the entry instead of storing null. loadRecent runs before the save,
        // so the map that gets written is never null.
        if (userName == null) {
            loadRecent().remove(userId);
        } else {
            loadRecent().put(userId, userName);
        }
        CacheStore.put(CacheStore.CacheKey.RECENT, recentNames);
    }

    /**
     * Only removes entries: ids in newContacts with no cached name are not added. Example: cached
     * a, b, c with contacts b, d leaves only b, and an empty list clears the map.
     */
    public static void retainRecent(List<RecentContact> newContacts) {
        List<String> newUserIds = new ArrayList<>();
        for (RecentContact recent : newContacts) newUserIds.add(recent.getContactId());
        // collect needs remove items
        Iterator<String> iterator = loadRecent().keySet().iterator();
        // Ids are collected first and removed after the loop, because removing from the map while
        // its key iterator runs would throw ConcurrentModificationException.
        List<String> needRemoves = new ArrayList<>();
        while (iterator.hasNext()) {
            String userId = iterator.next();
            if (!newUserIds.contains(userId)) {
                needRemoves.add(userId);
            }
        }
        for (String removeKey : needRemoves) {
            loadRecent().remove(removeKey);
        }
        CacheStore.put(CacheStore.CacheKey.RECENT, recentNames);
    }

    private static Map<String, String> loadRecent() {
        if (recentNames == null) {
            recentNames = (Map<String, String>) CacheStore.get(CacheStore.CacheKey.RECENT, new JsonType<HashMap<String, String>>() {
            });
            if (recentNames == null) recentNames = new HashMap<>();
        }
        return recentNames;
    }

}
