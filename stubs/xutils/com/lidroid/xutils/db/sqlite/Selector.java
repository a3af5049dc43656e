// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: a SELECT over one bean table.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableInfo;

import java.util.ArrayList;
import java.util.List;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private final List<String> orderBy = new ArrayList<>();
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.where = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        this.where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (where == null) {
            return where(columnName, op, value);
        }
        where.and(columnName, op, value);
        return this;
    }

    public Selector and(WhereBuilder whereBuilder) {
        if (where == null) {
            return where(whereBuilder);
        }
        where.join("AND", whereBuilder);
        return this;
    }

    /** desc true sorts from the largest value down. */
    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add(TableInfo.quote(columnName) + (desc ? " DESC" : " ASC"));
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public WhereBuilder getWhere() {
        return where;
    }

    /** The SQL with ? for each where value; maxRows below 0 keeps this selector's limit. */
    public String toSql(int maxRows) {
        StringBuilder sb = new StringBuilder("SELECT * FROM ").append(TableInfo.quote(TableInfo.get(entityType).name));
        if (where != null && where.toSql().length() > 0) {
            sb.append(" WHERE ").append(where.toSql());
        }
        if (!orderBy.isEmpty()) {
            sb.append(" ORDER BY ").append(String.join(", ", orderBy));
        }
        int n = maxRows >= 0 ? maxRows : limit;
        if (n >= 0) {
            sb.append(" LIMIT ").append(n);
        }
        return sb.toString();
    }
}
