package com.tormerex.cloud.db;

import android.content.Intent;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.RedDot;
import com.tormerex.cloud.bean.RedDotGroup;
import com.tormerex.cloud.bean.RedDotResult;
import com.tormerex.cloud.util.LogManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The current user's red dots: stored rows (RedDot) and, per group (cls, e.g. "P100170000"), the
 * state they add up to (RedDotGroup), rebuilt from the rows in date order on first use. Reading,
 * deleting and adding change both and tell the open screens through the
 * "com.tormerex.cloud.reddot" broadcast (cls, type, childType = unread count of that type).
 */
public class RedDotDBHelper {

    public static final String ACTION_RED_DOT = "com.tormerex.cloud.reddot";

    private static RedDotDBHelper instance;

    private final DbUtils dbUtils;
    private final String userId;
    private final Map<String, RedDotGroup> groups = new HashMap<>();
    private final Map<String, Set<Integer>> groupTypes = new HashMap<>();

    private RedDotDBHelper(String userId) {
        this.userId = userId;
        dbUtils = DbUtils.create(App.getInstance());
        try {
            List<RedDot> rows = dbUtils.findAll(Selector.from(RedDot.class).where("userId", "=", userId).orderBy("date", false));
            if (rows != null) {
                for (RedDot row : rows) {
                    put(row);
                }
            }
        } catch (DbException e) {
            LogManager.warn("RedDotDBHelper load " + e);
        }
    }

    public static synchronized RedDotDBHelper getInstance() {
        String curUserId = App.getInstance().getLoginInfo() != null ? App.getInstance().getLoginInfo().Id : "empty";
        if (instance == null || !TextUtils.equals(instance.userId, curUserId)) {
            instance = new RedDotDBHelper(curUserId);
        }
        return instance;
    }

    /** Forgets the loaded state (at logout); the rows stay. */
    public static synchronized void reset() {
        instance = null;
    }

    public RedDotGroup getGroup(String cls) {
        return groups.get(cls);
    }

    /** Unread dots of one type in a group; 0 when the group has none. */
    public int getCount(String cls, int type) {
        RedDotGroup group = groups.get(cls);
        return group == null ? 0 : group.getUnReadCountByType(type);
    }

    /** The item's state under one type, or under any type when type is -1; null when it has no dot. */
    public RedDotResult getResult(String cls, int type, String itemId) {
        RedDotGroup group = groups.get(cls);
        if (group == null) {
            return null;
        }
        if (type != -1) {
            Map<String, RedDotResult> results = group.getRedDotResultByType(type);
            return results == null ? null : results.get(itemId);
        }
        for (int t : groupTypes.get(cls)) {
            RedDotResult result = group.getRedDotResultByType(t).get(itemId);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /** Stores a dot; returns whether it changed the state. */
    public boolean addRedDot(RedDot redDot) {
        try {
            dbUtils.saveOrUpdate(redDot);
        } catch (DbException e) {
            LogManager.warn("RedDotDBHelper add " + e);
        }
        boolean changed = put(redDot);
        if (changed) {
            notifyChanged(redDot.getCls(), redDot.getType());
        }
        return changed;
    }

    /** Marks the item read under every type; returns whether anything was unread. */
    public boolean readItem(String cls, String itemId) {
        RedDotGroup group = groups.get(cls);
        if (group == null || !group.readRedDot(itemId)) {
            return false;
        }
        markRead(WhereBuilder.b("cls", "=", cls).and("itemId", "=", itemId));
        notifyChanged(cls, -1);
        return true;
    }

    public boolean readType(String cls, int type) {
        RedDotGroup group = groups.get(cls);
        if (group == null || !group.readRedDot(type)) {
            return false;
        }
        markRead(WhereBuilder.b("cls", "=", cls).and("type", "=", type));
        notifyChanged(cls, type);
        return true;
    }

    public boolean readGroup(String cls) {
        RedDotGroup group = groups.get(cls);
        if (group == null || !group.readRedDot()) {
            return false;
        }
        markRead(WhereBuilder.b("cls", "=", cls));
        notifyChanged(cls, -1);
        return true;
    }

    /** Removes the item's dots (the item itself was deleted). */
    public boolean delRedDot(String cls, String itemId) {
        RedDotGroup group = groups.get(cls);
        if (group == null) {
            return false;
        }
        try {
            dbUtils.delete(RedDot.class, where(WhereBuilder.b("cls", "=", cls).and("itemId", "=", itemId)));
        } catch (DbException e) {
            LogManager.warn("RedDotDBHelper delete " + e);
        }
        RedDot last = null;
        try {
            last = dbUtils.findFirst(Selector.from(RedDot.class).where(where(WhereBuilder.b("cls", "=", cls)
                    .and("showMessage", "=", true))).orderBy("date", true));
        } catch (DbException e) {
            LogManager.warn("RedDotDBHelper last " + e);
        }
        if (!group.delRedDot(itemId, last)) {
            return false;
        }
        notifyChanged(cls, -1);
        return true;
    }

    private boolean put(RedDot redDot) {
        RedDotGroup group = groups.get(redDot.getCls());
        if (group == null) {
            group = new RedDotGroup(redDot.getCls(), null);
            groups.put(redDot.getCls(), group);
            groupTypes.put(redDot.getCls(), new TreeSet<Integer>());
        }
        groupTypes.get(redDot.getCls()).add(redDot.getType());
        return group.addRedDot(redDot);
    }

    private WhereBuilder where(WhereBuilder builder) {
        return builder.and("userId", "=", userId);
    }

    private void markRead(WhereBuilder whereBuilder) {
        try {
            RedDot values = new RedDot();
            values.isRead = true;
            dbUtils.update(values, where(whereBuilder), "isRead");
        } catch (DbException e) {
            LogManager.warn("RedDotDBHelper read " + e);
        }
    }

    private void notifyChanged(String cls, int type) {
        RedDotGroup group = groups.get(cls);
        int count = group == null ? 0 : type == -1 ? group.getUnReadCount() : group.getUnReadCountByType(type);
        Intent intent = new Intent(ACTION_RED_DOT);
        intent.setPackage(App.getInstance().getPackageName());
        intent.putExtra("cls", cls);
        intent.putExtra("type", type);
        intent.putExtra("childType", count);
        App.getInstance().sendBroadcast(intent);
    }
}
