// Stand-in for xUtils 2's DbUtils (com.lidroid.xutils), not served by any registry: a small ORM over
// android.database.sqlite. Tables are created on first use from the bean class (see TableInfo); every value
// goes into the SQL as a parameter.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.TableInfo;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    private static final String DEFAULT_DB_NAME = "xUtils.db";
    private static final Map<String, DbUtils> instances = new HashMap<>();

    private final SQLiteDatabase database;
    private final Set<String> tables = new HashSet<>();
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(Context context) {
        return create(context, DEFAULT_DB_NAME);
    }

    public static synchronized DbUtils create(Context context, String dbName) {
        DbUtils dbUtils = instances.get(dbName);
        if (dbUtils == null || !dbUtils.database.isOpen()) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            dbUtils = new DbUtils(app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            instances.put(dbName, dbUtils);
        }
        return dbUtils;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
        TableInfo table = TableInfo.get(entityType);
        if (!tables.contains(table.name)) {
            exec(table.createTableSql(), new ArrayList<>(), false);
            tables.add(table.name);
        }
    }

    public synchronized void dropTable(Class<?> entityType) throws DbException {
        TableInfo table = TableInfo.get(entityType);
        exec("DROP TABLE IF EXISTS " + TableInfo.quote(table.name), new ArrayList<>(), false);
        tables.remove(table.name);
    }

    /** Inserts the entity; an int or long key is generated and left unset on the entity. */
    public synchronized void save(Object entity) throws DbException {
        insert(entity, false, false);
    }

    /** Inserts the entity and sets its generated int or long key. */
    public synchronized boolean saveBindingId(Object entity) throws DbException {
        insert(entity, true, false);
        return true;
    }

    /** Inserts an entity whose key has no value yet (binding the generated key); otherwise replaces its row. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        if (table.id.hasNoValue(entity)) {
            insert(entity, true, false);
        } else {
            insert(entity, false, true);
        }
    }

    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        begin();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            success();
        } finally {
            end();
        }
    }

    /** Sets the named columns (all but the key when none are named) of the rows that match. */
    public synchronized void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        List<TableInfo.ColumnInfo> cols = new ArrayList<>();
        if (updateColumnNames == null || updateColumnNames.length == 0) {
            for (TableInfo.ColumnInfo c : table.columns) {
                if (c != table.id) {
                    cols.add(c);
                }
            }
        } else {
            for (String name : updateColumnNames) {
                TableInfo.ColumnInfo c = table.findColumn(name);
                if (c == null) {
                    throw new DbException("no column " + name + " in " + table.name);
                }
                cols.add(c);
            }
        }
        if (cols.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(TableInfo.quote(table.name)).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < cols.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(TableInfo.quote(cols.get(i).name)).append(" = ?");
            args.add(cols.get(i).getColumnValue(entity));
        }
        appendWhere(sql, args, whereBuilder);
        exec(sql.toString(), args, false);
    }

    /** Deletes the entity's row, found by its key. */
    public synchronized void delete(Object entity) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        if (table.id.hasNoValue(entity)) {
            throw new DbException("the key of this " + table.name + " has no value");
        }
        List<Object> args = new ArrayList<>();
        args.add(table.id.getColumnValue(entity));
        exec("DELETE FROM " + TableInfo.quote(table.name) + " WHERE " + TableInfo.quote(table.id.name) + " = ?", args, false);
    }

    public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableInfo table = tableOf(entityType);
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(TableInfo.quote(table.name));
        List<Object> args = new ArrayList<>();
        appendWhere(sql, args, whereBuilder);
        exec(sql.toString(), args, false);
    }

    public synchronized void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        begin();
        try {
            for (Object entity : entities) {
                delete(entity);
            }
            success();
        } finally {
            end();
        }
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    /** The first matching row, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<Object> rows = query(selector, 1);
        return rows.isEmpty() ? null : (T) rows.get(0);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector, -1);
    }

    private List<Object> query(Selector selector, int maxRows) throws DbException {
        TableInfo table = tableOf(selector.getEntityType());
        String sql = selector.toSql(maxRows);
        List<Object> values = selector.getWhere() == null ? new ArrayList<>() : selector.getWhere().getArgs();
        String[] args = new String[values.size()];
        for (int i = 0; i < args.length; i++) {
            // SQLite turns a text argument into a number when it is compared with an INTEGER or REAL column.
            Object v = values.get(i);
            args[i] = v instanceof byte[] ? new String((byte[]) v) : String.valueOf(v);
        }
        if (debug) {
            Log.d("DbUtils", sql + " " + values);
        }
        List<Object> result = new ArrayList<>();
        try (Cursor cursor = database.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                result.add(table.newEntity(cursor));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
        return result;
    }

    private TableInfo tableOf(Class<?> entityType) throws DbException {
        createTableIfNotExist(entityType);
        return TableInfo.get(entityType);
    }

    private void insert(Object entity, boolean bindId, boolean replace) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        boolean skipKey = table.id.intType && table.id.hasNoValue(entity);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (TableInfo.ColumnInfo c : table.columns) {
            if (c == table.id && skipKey) {
                continue;
            }
            names.append(names.length() == 0 ? "" : ", ").append(TableInfo.quote(c.name));
            marks.append(marks.length() == 0 ? "?" : ", ?");
            args.add(c.getColumnValue(entity));
        }
        String sql = (replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ") + TableInfo.quote(table.name)
                + (names.length() == 0 ? " DEFAULT VALUES" : " (" + names + ") VALUES (" + marks + ")");
        long rowId = exec(sql, args, true);
        if (bindId && skipKey) {
            table.id.setKey(entity, rowId);
        }
    }

    private static void appendWhere(StringBuilder sql, List<Object> args, WhereBuilder whereBuilder) {
        if (whereBuilder != null && whereBuilder.toSql().length() > 0) {
            sql.append(" WHERE ").append(whereBuilder.toSql());
            args.addAll(whereBuilder.getArgs());
        }
    }

    /** Runs one statement with its parameters; an insert returns the new row id. */
    private long exec(String sql, List<Object> args, boolean insert) throws DbException {
        if (debug) {
            Log.d("DbUtils", sql + " " + args);
        }
        try (SQLiteStatement statement = database.compileStatement(sql)) {
            for (int i = 0; i < args.size(); i++) {
                Object v = args.get(i);
                if (v == null) {
                    statement.bindNull(i + 1);
                } else if (v instanceof Float || v instanceof Double) {
                    statement.bindDouble(i + 1, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    statement.bindLong(i + 1, ((Number) v).longValue());
                } else if (v instanceof byte[]) {
                    statement.bindBlob(i + 1, (byte[]) v);
                } else {
                    statement.bindString(i + 1, v.toString());
                }
            }
            if (insert) {
                long rowId = statement.executeInsert();
                if (rowId == -1) {
                    throw new DbException("insert failed: " + sql);
                }
                return rowId;
            }
            statement.execute();
            return 0;
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void begin() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void success() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void end() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }
}
