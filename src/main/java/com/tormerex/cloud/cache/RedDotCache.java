package com.tormerex.cloud.cache;

import android.content.Intent;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.RedDotItem;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.app.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 提醒小红点缓存
 */
public class RedDotCache {

    /**
     * One live set per type, created on first lookup; clearAll drops them all so the next lookup
     * builds fresh sets.
     */
    private static Map<DotType, Set<String>> dotSets = new HashMap<>();

    public static void clearAll() {
        dotSets.clear();
    }

    /**
     * Only types 2 and 8 store a flag; any other type stores nothing, yet the broadcast is still
     * sent.
     */
    public static void refreshUnread(final int type, final String action) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("type", type + "");
        HttpUtil.request("MobileBase/IsExistUnRead", params, new HttpResultHandler(false, false) {

            @Override
            protected void handStart() {
            }

            @Override
            protected void handFinish() {
            }

            @Override
            public void onSuccess(String result) {
                //标记有无新邮件
                LogManager.debug("updateDot------" + type + "   " + result);
                // Only the exact, case-sensitive string "yes" counts as unread; null or anything
                // else stores false.
                boolean value = result == null ? false : result.equals("yes");
                if (type == 2) {
                    // Type 2 writes one value to both keys, so both flags are always set or
                    // cleared together.
                    BaseApplication.getInstance().putBoolean(true, "newBossMail", value);
                    BaseApplication.getInstance().putBoolean(true, "bossMailReply", value);
                } else if (type == 8) {
                    BaseApplication.getInstance().putBoolean(true, "newEmail", value);
                }
                // Sent after the flags are written so receivers read the new values.
                App.getInstance().sendBroadcast(new Intent(action));
            }
        });
    }

    public static void clearDot(DotType type) {
        // Empties the shared set in place, so a set a caller already got from getDots is emptied
        // too.
        getDots(type).clear();
        if (type == DotType.MY_NEED_DUDU_RULE) {
            BaseApplication.getInstance().remove(true, "MY_NEED_DUDU_RULE");
        }
    }

    public static void addDot(DotType type, String dotId) {
        LogManager.debug("addDot " + type + "  " + dotId);
        // A duplicate id is ignored by the set, but the whole set is still written back.
        getDots(type).add(dotId);
        BaseApplication.getInstance().putStringSet(true, keyOf(type), getDots(type));
    }

    /**
     * Returns the live cached set, not a copy; changing it changes what containsDot and hasDots
     * report.
     */
    public static Set<String> getDots(DotType type) {
        if (dotSets.containsKey(type))
            return dotSets.get(type);
        String key = keyOf(type);
        // the stored set is read but a fresh empty set is cached
        BaseApplication.getInstance().getStringSet(true, key, (Set) null);
        Set<String> set = new HashSet<>();
        dotSets.put(type, set);
        return set;
    }

    public static void removeDot(DotType type, String dotId) {
        LogManager.debug("delDot " + type + "  " + dotId);
        getDots(type).remove(dotId);
        BaseApplication.getInstance().putStringSet(true, keyOf(type), getDots(type));
    }

    public static List<RedDotItem> getDotItems(DotType type) {
        List<RedDotItem> list = new ArrayList<>();
        Set<String> set;
        if (dotSets.containsKey(type))
            set = dotSets.get(type);
        else {
            String key = keyOf(type);
            BaseApplication.getInstance().getStringSet(true, key, (Set) null);
            set = new HashSet<>();
            dotSets.put(type, set);
        }

        // Item order follows HashSet iteration and is not stable between runs.
        for (String dotId : set)
            list.add(new RedDotItem(dotId, false, null));
        return list;
    }

    public static boolean containsDot(DotType type, String dotId) {
        return getDots(type).contains(dotId);
    }

    public static boolean hasDots(DotType type) {
        return !getDots(type).isEmpty();
    }

    /**
     * Every branch yields the constant's own name, so the stored key equals type.name().
     */
    private static String keyOf(DotType type) {
        String key = type.name();
        if (type == DotType.WORK_HAVE_B_CHECK)
            key = "WORK_HAVE_B_CHECK";
        else if (type == DotType.APPEAL_2B_DEAL)
            key = "APPEAL_2B_DEAL";
        else if (type == DotType.APPEAL_HAVE_B_DEAL)
            key = "APPEAL_HAVE_B_DEAL";
        else if (type == DotType.MY_NEED_DUDU_RULE)
            key = "MY_NEED_DUDU_RULE";
        else if (type == DotType.NEW_OR_CHANGE_QSCINSPECTION_BY_DUDU)
            key = "NEW_OR_CHANGE_QSCINSPECTION_BY_DUDU";
        else if (type == DotType.NEW_OR_CHANGE_QSCINSPECTION_BY_STORE)
            key = "NEW_OR_CHANGE_QSCINSPECTION_BY_STORE";
        else if (type == DotType.USE_THE_QSCINSPECTION)
            key = "USE_THE_QSCINSPECTION";
        else if (type == DotType.FOUNDATION_UPGRADE_FOOD_RECOMMEND)
            key = "FOUNDATION_UPGRADE_FOOD_RECOMMEND";
        return key;
    }

}
