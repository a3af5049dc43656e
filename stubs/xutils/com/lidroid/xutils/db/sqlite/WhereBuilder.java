// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: a WHERE clause whose values are kept as
// SQL parameters. "=" null and "!=" null become IS NULL and IS NOT NULL.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class WhereBuilder {

    private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE", "NOT LIKE");

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder wb = new WhereBuilder();
        wb.append(null, columnName, op, value);
        return wb;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        append("AND", columnName, op, value);
        return this;
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        append("OR", columnName, op, value);
        return this;
    }

    /** Joins another builder's clause in parentheses. */
    WhereBuilder join(String conj, WhereBuilder where) {
        if (where == null || where.sql.length() == 0) {
            return this;
        }
        if (sql.length() > 0) {
            sql.append(' ').append(conj).append(' ');
        }
        sql.append('(').append(where.sql).append(')');
        args.addAll(where.args);
        return this;
    }

    private void append(String conj, String columnName, String op, Object value) {
        String o = op.trim().toUpperCase(Locale.ROOT);
        if (!OPERATORS.contains(o)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        if (conj != null && sql.length() > 0) {
            sql.append(' ').append(conj).append(' ');
        }
        sql.append(TableInfo.quote(columnName));
        if (value == null && (o.equals("=") || o.equals("!=") || o.equals("<>"))) {
            sql.append(o.equals("=") ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(' ').append(o).append(" ?");
            args.add(TableInfo.toColumnValue(value));
        }
    }

    /** The clause with ? for each value. */
    public String toSql() {
        return sql.toString();
    }

    public List<Object> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return sql + " " + args;
    }
}
