// A stand-in for the app's business server: its state, in memory, seeded from stubs/server/data.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Named tables of rows. Every *.json file in the data folder is an object whose members are
 * tables (arrays of rows); a row's keys are the field names of the app's beans where it has them.
 */
public final class State {

    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    /** token -> user id, for every login since the start. */
    final Map<String, String> tokens = new HashMap<>();
    /** phone number -> the verification code last sent to it. */
    public final Map<String, String> codes = new HashMap<>();
    /** "userId interface t" of every submission taken (see Call#once). */
    final Set<String> submitted = new HashSet<>();
    public final File dataDir;
    /** The object store beside this state, for an interface that reads what was uploaded (set by the Server). */
    Oss oss;

    private State(File dataDir) {
        this.dataDir = dataDir;
    }

    public static State load(File dataDir) {
        State state = new State(dataDir);
        File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IllegalArgumentException("no data folder " + dataDir.getAbsolutePath());
        }
        Arrays.sort(files);
        for (File file : files) {
            try {
                JSONObject content = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (Map.Entry<String, Object> entry : content.entrySet()) {
                    for (Object row : (JSONArray) entry.getValue()) {
                        state.table(entry.getKey()).add((JSONObject) row);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return state;
    }

    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Rows whose key holds this value (ids compare without dashes and case). */
    public List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (sameValue(row.get(key), value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    public JSONObject find(String table, String key, Object value) {
        List<JSONObject> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds the row, giving it a new Id when it has none. */
    public JSONObject insert(String table, JSONObject row) {
        if (row.getString("Id") == null) {
            row.put("Id", newId());
        }
        table(table).add(row);
        return row;
    }

    public static boolean sameValue(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        String x = a.toString();
        String y = b.toString();
        if (x.length() >= 32 && y.length() >= 32) {
            return x.replace("-", "").equalsIgnoreCase(y.replace("-", ""));
        }
        return x.equals(y);
    }

    public static String newId() {
        return UUID.randomUUID().toString();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The settings row (TrialDays, ExpiryRemindDays). */
    public JSONObject settings() {
        List<JSONObject> rows = table("settings");
        return rows.isEmpty() ? new JSONObject() : rows.get(0);
    }

    public JSONObject user(String id) {
        return find("users", "Id", id);
    }

    public JSONObject userByLogin(String loginName) {
        return find("users", "LoginName", loginName);
    }

    /** The user a token was issued to, while that user may still work. */
    public JSONObject userByToken(String token) {
        JSONObject user = token == null ? null : user(tokens.get(token));
        return user != null && isActive(user) ? user : null;
    }

    public String issueToken(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getString("Id"));
        return token;
    }

    public static boolean isActive(JSONObject user) {
        return user.getIntValue("IsFreeze") == 0 && user.getIntValue("IsDimission") == 0;
    }

    public JSONObject tenant(String id) {
        return find("tenants", "Id", id);
    }

    public JSONObject companyOf(JSONObject user) {
        JSONObject tenant = user == null ? null : tenant(user.getString("TenantId"));
        return tenant == null ? null : find("companies", "Id", tenant.getString("CompanyId"));
    }

    /** Users of a company, resigned ones included. */
    public List<JSONObject> usersOf(JSONObject company) {
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject user : table("users")) {
            if (company != null && Objects.equals(companyOf(user), company)) {
                users.add(user);
            }
        }
        return users;
    }

    /** The value of a field of the row that key names in another table, e.g. a position's Name. */
    public String nameOf(String table, String id) {
        JSONObject row = id == null || id.isEmpty() ? null : find(table, "Id", id);
        return row == null ? "" : row.getString("Name");
    }

    public JSONObject role(JSONObject user) {
        JSONObject role = find("roles", "Id", user.getString("RoleId"));
        return role == null ? new JSONObject() : role;
    }
}
