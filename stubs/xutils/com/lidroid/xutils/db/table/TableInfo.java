// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: how DbUtils maps a bean class to a
// table. Every instance field of a storable type is a column (superclass fields too), except static, transient
// and @Transient ones. @Column/@Id rename a column; a class without @Id uses its field named id or _id.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TableInfo {

    private static final Map<Class<?>, TableInfo> cache = new ConcurrentHashMap<>();

    public final Class<?> type;
    public final String name;
    public final List<ColumnInfo> columns;
    /** The key column, also held in columns; null when the class has none. */
    public final ColumnInfo id;

    public static final class ColumnInfo {
        public final Field field;
        public final String name;
        /** An int or long field: as the key, SQLite generates its value. */
        public final boolean intType;

        ColumnInfo(Field field, String name, boolean intType) {
            this.field = field;
            this.name = name;
            this.intType = intType;
        }

        public Object getColumnValue(Object entity) throws DbException {
            try {
                return toColumnValue(field.get(entity));
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        /** A key that is null, or 0 for an int or long key, has no value yet. */
        public boolean hasNoValue(Object entity) throws DbException {
            Object v = getColumnValue(entity);
            return v == null || (intType && ((Number) v).longValue() == 0);
        }

        public void setKey(Object entity, long key) throws DbException {
            Class<?> t = field.getType();
            try {
                if (t == int.class || t == Integer.class) {
                    field.set(entity, (int) key);
                } else if (t == long.class || t == Long.class) {
                    field.set(entity, key);
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        String dbType() {
            ColumnConverter converter = ColumnConverterFactory.getColumnConverter(field.getType());
            if (converter != null) {
                return converter.getColumnDbType().name();
            }
            return typeOf(field.getType()).name();
        }

        void read(Object entity, Cursor cursor, int index) throws IllegalAccessException {
            Class<?> t = field.getType();
            ColumnConverter converter = ColumnConverterFactory.getColumnConverter(t);
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) {
                    field.set(entity, null);
                }
                return;
            }
            Object v;
            if (converter != null) {
                v = converter.getFieldValue(cursor, index);
            } else if (t == int.class || t == Integer.class) {
                v = cursor.getInt(index);
            } else if (t == long.class || t == Long.class) {
                v = cursor.getLong(index);
            } else if (t == short.class || t == Short.class) {
                v = cursor.getShort(index);
            } else if (t == byte.class || t == Byte.class) {
                v = (byte) cursor.getInt(index);
            } else if (t == boolean.class || t == Boolean.class) {
                v = cursor.getInt(index) != 0;
            } else if (t == float.class || t == Float.class) {
                v = cursor.getFloat(index);
            } else if (t == double.class || t == Double.class) {
                v = cursor.getDouble(index);
            } else if (t == char.class || t == Character.class) {
                String s = cursor.getString(index);
                v = s.isEmpty() ? null : s.charAt(0);
            } else if (t == byte[].class) {
                v = cursor.getBlob(index);
            } else if (Date.class.isAssignableFrom(t)) {
                long millis = cursor.getLong(index);
                v = t == java.sql.Date.class ? new java.sql.Date(millis) : new Date(millis);
            } else {
                v = cursor.getString(index);
            }
            if (v != null || !t.isPrimitive()) {
                field.set(entity, v);
            }
        }
    }

    private TableInfo(Class<?> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        this.name = table != null && !table.name().isEmpty() ? table.name() : type.getName().replace('.', '_').replace('$', '_');
        List<ColumnInfo> cols = new ArrayList<>();
        ColumnInfo key = null;
        ColumnInfo namedKey = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || f.isAnnotationPresent(Transient.class) || !storable(f.getType())) {
                    continue;
                }
                f.setAccessible(true);
                Id idAnn = f.getAnnotation(Id.class);
                Column colAnn = f.getAnnotation(Column.class);
                String col = f.getName();
                if (idAnn != null && !idAnn.column().isEmpty()) {
                    col = idAnn.column();
                } else if (colAnn != null && !colAnn.column().isEmpty()) {
                    col = colAnn.column();
                }
                boolean intType = f.getType() == int.class || f.getType() == Integer.class
                        || f.getType() == long.class || f.getType() == Long.class;
                ColumnInfo info = new ColumnInfo(f, col, intType);
                if (idAnn != null && key == null) {
                    key = info;
                } else if (namedKey == null && (f.getName().equalsIgnoreCase("id") || f.getName().equalsIgnoreCase("_id"))) {
                    namedKey = info;
                }
                cols.add(info);
            }
        }
        if (key == null) {
            key = namedKey;
        }
        this.id = key;
        this.columns = Collections.unmodifiableList(cols);
    }

    public static TableInfo get(Class<?> type) {
        TableInfo info = cache.get(type);
        if (info == null) {
            info = new TableInfo(type);
            cache.put(type, info);
        }
        return info;
    }

    public ColumnInfo findColumn(String column) {
        for (ColumnInfo c : columns) {
            if (c.name.equals(column)) {
                return c;
            }
        }
        return null;
    }

    public String createTableSql() throws DbException {
        if (id == null) {
            throw new DbException("no id field in " + type.getName());
        }
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
        boolean first = true;
        for (ColumnInfo c : columns) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(quote(c.name)).append(' ').append(c.dbType());
            if (c == id) {
                sb.append(c.intType ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        return sb.append(')').toString();
    }

    public Object newEntity(Cursor cursor) throws DbException {
        try {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object entity = ctor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                ColumnInfo c = findColumn(cursor.getColumnName(i));
                if (c != null) {
                    c.read(entity, cursor, i);
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /** The value a field or a where-argument is stored as: numbers, text, blobs or null. */
    public static Object toColumnValue(Object v) {
        if (v == null) {
            return null;
        }
        ColumnConverter converter = ColumnConverterFactory.getColumnConverter(v.getClass());
        if (converter != null) {
            return converter.fieldValue2ColumnValue(v);
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1L : 0L;
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Character) {
            return v.toString();
        }
        return v;
    }

    private static boolean storable(Class<?> t) {
        return ColumnConverterFactory.getColumnConverter(t) != null || t.isPrimitive() || t == String.class
                || t == byte[].class || Number.class.isAssignableFrom(t) && t.getName().startsWith("java.lang.")
                || t == Boolean.class || t == Character.class || Date.class.isAssignableFrom(t);
    }

    private static ColumnDbType typeOf(Class<?> t) {
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return ColumnDbType.REAL;
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return ColumnDbType.TEXT;
        }
        if (t == byte[].class) {
            return ColumnDbType.BLOB;
        }
        return ColumnDbType.INTEGER;
    }
}
