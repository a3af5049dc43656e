// A stand-in for the app's business server: one interface call.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One call of an interface: its form parameters, the caller (from the token) and the state. */
public final class Call {

    public final String name;
    public final Map<String, String> params;
    public final State state;
    /** The user the token belongs to; null when an open interface is called without a valid token. */
    public final JSONObject user;
    /** "http://host:port" as the caller reached this server, for the URLs an answer carries. */
    public final String base;

    Call(String name, Map<String, String> params, State state, JSONObject user, String base) {
        this.name = name;
        this.params = params;
        this.state = state;
        this.user = user;
        this.base = base;
    }

    /** The parameter, or "" when it was not sent. */
    public String param(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    /** The parameter, or a Fail naming it when it was not sent or is empty. */
    public String required(String key) {
        String value = param(key);
        if (value.isEmpty()) {
            throw fail("缺少参数 " + key);
        }
        return value;
    }

    public int intParam(String key, int defaultValue) {
        try {
            return Integer.parseInt(param(key).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean boolParam(String key) {
        return Boolean.parseBoolean(param(key).trim()) || "1".equals(param(key).trim());
    }

    /** The rows of the page the "page" (from 1) and "rows" parameters ask for; all rows without "rows". */
    public <T> List<T> page(List<T> rows) {
        int size = intParam("rows", 0);
        if (size <= 0) {
            return rows;
        }
        int from = Math.max(0, (intParam("page", 1) - 1) * size);
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /**
     * A submission the app sends with its time stamp "t" (requestWithTypeAndLevel) is taken once:
     * the same stamp again for the same interface and user answers statu -1.
     */
    public void once() {
        String stamp = param("t");
        if (stamp.isEmpty() || user == null) {
            return;
        }
        String key = user.getString("Id") + " " + name + " " + stamp;
        if (!state.submitted.add(key)) {
            throw repeat("请勿重复提交");
        }
    }

    /** An absolute URL for a path this server serves ("/bucket/key"); other values pass unchanged. */
    public String url(String path) {
        return path != null && path.startsWith("/") ? base + path : path;
    }

    /** The company of the calling user. */
    public JSONObject company() {
        return state.companyOf(user);
    }

    /** statu 0: an error the app shows with this message. */
    public static Fail fail(String message) {
        return new Fail("0", message);
    }

    /** statu 2: a server error the app shows with this message. */
    public static Fail fail2(String message) {
        return new Fail("2", message);
    }

    /** statu -1: a repeated submission. */
    public static Fail repeat(String message) {
        return new Fail("-1", message);
    }

    /** Ends a call with a statu other than 1; the message goes out as the result. */
    public static final class Fail extends RuntimeException {
        public final String statu;

        Fail(String statu, String message) {
            super(message);
            this.statu = statu;
        }
    }
}
