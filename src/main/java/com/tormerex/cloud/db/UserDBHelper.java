package com.tormerex.cloud.db;

import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.UserEntry;
import com.tormerex.cloud.util.LogManager;

import java.util.Collection;
import java.util.List;

/**
 * The local table of known users (id, name, head, position, type, last use), read when a user id
 * must be shown as a name and avatar.
 */
public class UserDBHelper {

    private static UserDBHelper instance;

    private final DbUtils dbUtils;

    private UserDBHelper() {
        dbUtils = DbUtils.create(BaseApplication.getInstance());
    }

    public static synchronized UserDBHelper getInstance() {
        if (instance == null) {
            instance = new UserDBHelper();
        }
        return instance;
    }

    public UserEntry getUser(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        try {
            return dbUtils.findFirst(Selector.from(UserEntry.class).where("Id", "=", userId));
        } catch (DbException e) {
            LogManager.warn("UserDBHelper get " + e);
            return null;
        }
    }

    /**
     * Stores the user. With full false only id, name and head are known: a stored position and type
     * are kept.
     */
    public void saveUser(UserEntry user, boolean full) {
        if (user == null || TextUtils.isEmpty(user.Id)) {
            return;
        }
        UserEntry stored = getUser(user.Id);
        UserEntry row = user.clone();
        if (stored != null) {
            row.UpdateTime = Math.max(stored.UpdateTime, user.UpdateTime);
            if (!full) {
                row.Position = stored.Position;
                row.Type = stored.Type;
            }
        }
        try {
            dbUtils.saveOrUpdate(row);
        } catch (DbException e) {
            LogManager.warn("UserDBHelper save " + e);
        }
    }

    public void saveUsers(List<UserEntry> users) {
        if (users == null) {
            return;
        }
        for (UserEntry user : users) {
            saveUser(user, true);
        }
    }

    /** Stores a user only when the id is not known yet. */
    public void addUserIfAbsent(String userId, String name, String head) {
        if (getUser(userId) == null) {
            saveUser(new UserEntry(userId, name, head), false);
        }
    }

    /** Marks the users as just used (recent contacts). */
    public void touchUsers(Collection<String> userIds) {
        if (userIds == null || userIds.isEmpty()) {
            return;
        }
        UserEntry values = new UserEntry();
        values.UpdateTime = TimeManager.getInstance().getBestTime();
        try {
            for (String userId : userIds) {
                dbUtils.update(values, WhereBuilder.b("Id", "=", userId), "UpdateTime");
            }
        } catch (DbException e) {
            LogManager.warn("UserDBHelper touch " + e);
        }
    }
}
