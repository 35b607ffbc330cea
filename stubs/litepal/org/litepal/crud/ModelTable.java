// Part of the LitePal stand-in (the table mapping that LitePal's own table manager does): maps a
// model class to its table and turns objects into rows and back.
//  - table: the lower-case simple class name, with "id integer primary key autoincrement";
//  - columns: every non-static, non-transient field of the class and its superclasses up to
//    DataSupport whose type is String, int/long/short/float/double/boolean (or their boxes) or
//    Date, named by the lower-case field name (SQLite names are case-insensitive, so conditions
//    may write "userId" or "userid"); lists, other objects and @Column(ignore = true) are skipped;
//  - a field named "id" (int/long/Integer/Long) is the id column itself, not another column;
//  - booleans are stored as 1/0, Date as epoch milliseconds.
// The table is created with CREATE TABLE IF NOT EXISTS on first use, and missing columns are
// added with ALTER TABLE, so a model that gains a field keeps its old rows.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class ModelTable {

    private static final Map<Class<?>, ModelTable> TABLES = new ConcurrentHashMap<>();

    final String name;
    /** column name (lower-case field name) -> field */
    private final Map<String, Field> columns = new LinkedHashMap<>();
    private Field idField;
    /** the database this table was last checked in */
    private volatile SQLiteDatabase db;

    /** The table of a model class, created or completed in the current database if needed. */
    static ModelTable of(Class<?> type) {
        SQLiteDatabase current = LitePal.getDatabase();
        ModelTable table = TABLES.computeIfAbsent(type, ModelTable::new);
        // Tables are created here lazily, per model and per database, when a model is first used.
        // LitePal instead creates the tables listed in litepal.xml when the database is opened,
        // and upgrades them by that file's version.
        if (table.db != current) table.ensure(current);
        return table;
    }

    private ModelTable(Class<?> type) {
        this.name = type.getSimpleName().toLowerCase(Locale.ROOT);
        for (Class<?> c = type; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
                Column column = f.getAnnotation(Column.class);
                if (column != null && column.ignore()) continue;
                if (sqlType(f.getType()) == null) continue;
                String col = f.getName().toLowerCase(Locale.ROOT);
                Class<?> t = f.getType();
                // Only a field named id is taken as the id here, whereas LitePal also accepts _id.
                if (col.equals("id") && (t == int.class || t == long.class || t == Integer.class || t == Long.class)) {
                    if (idField == null) {
                        f.setAccessible(true);
                        idField = f;
                    }
                    continue;
                }
                if (!columns.containsKey(col)) {
                    f.setAccessible(true);
                    columns.put(col, f);
                }
            }
        }
    }

    SQLiteDatabase db() {
        return db;
    }

    private synchronized void ensure(SQLiteDatabase current) {
        if (db == current) return;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (id integer primary key autoincrement");
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            sql.append(", ").append(columnDef(e.getKey(), e.getValue()));
            Column column = e.getValue().getAnnotation(Column.class);
            // No NOT NULL is ever written here, while LitePal adds it for @Column(nullable =
            // false).
            if (column != null && column.unique()) sql.append(" UNIQUE");
        }
        current.execSQL(sql.append(')').toString());

        Set<String> existing = new HashSet<>();
        try (Cursor c = current.rawQuery("PRAGMA table_info(" + name + ")", null)) {
            int nameIndex = c.getColumnIndexOrThrow("name");
            while (c.moveToNext()) existing.add(c.getString(nameIndex).toLowerCase(Locale.ROOT));
        }
        // Columns are only ever added: a field removed from the model keeps its column. A LitePal
        // upgrade drops columns that are no longer mapped.
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            if (!existing.contains(e.getKey())) {
                current.execSQL("ALTER TABLE " + name + " ADD COLUMN " + columnDef(e.getKey(), e.getValue()));
            }
        }
        db = current;
    }

    private static String columnDef(String col, Field f) {
        String def = col + " " + sqlType(f.getType());
        Column column = f.getAnnotation(Column.class);
        if (column != null && !column.defaultValue().isEmpty()) {
            def += " DEFAULT " + DatabaseUtils.sqlEscapeString(column.defaultValue());
        }
        return def;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "text";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class
                || t == Date.class) return "integer";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "real";
        // char and Character fields get no type here and so no column, while LitePal stores them
        // as text.
        return null;
    }

    /**
     * The row values of a model. As in LitePal, null fields are left out, so an insert gives
     * them the column default (NULL unless @Column(defaultValue)) and an update keeps the stored
     * value.
     */
    ContentValues values(Object model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            Object v = e.getValue().get(model);
            String col = e.getKey();
            if (v == null) continue;
            if (v instanceof String) values.put(col, (String) v);
            else if (v instanceof Boolean) values.put(col, (Boolean) v ? 1 : 0);
            else if (v instanceof Integer) values.put(col, (Integer) v);
            else if (v instanceof Long) values.put(col, (Long) v);
            else if (v instanceof Short) values.put(col, (Short) v);
            else if (v instanceof Double) values.put(col, (Double) v);
            else if (v instanceof Float) values.put(col, (Float) v);
            else if (v instanceof Date) values.put(col, ((Date) v).getTime());
        }
        return values;
    }

    /** Builds a model from the current cursor row. */
    <T> T read(Class<T> modelClass, Cursor c) throws ReflectiveOperationException {
        T model = newInstance(modelClass);
        for (int i = 0; i < c.getColumnCount(); i++) {
            String col = c.getColumnName(i).toLowerCase(Locale.ROOT);
            if (col.equals("id")) {
                if (model instanceof DataSupport) ((DataSupport) model).baseObjId = c.getLong(i);
                setId(model, c.getLong(i));
                continue;
            }
            Field f = columns.get(col);
            if (f == null) continue;
            Class<?> t = f.getType();
            if (c.isNull(i)) {
                // a primitive keeps the value its constructor gave it
                if (!t.isPrimitive()) f.set(model, null);
            } else if (t == String.class) f.set(model, c.getString(i));
            else if (t == boolean.class || t == Boolean.class) f.set(model, c.getLong(i) != 0);
            else if (t == int.class || t == Integer.class) f.set(model, c.getInt(i));
            else if (t == long.class || t == Long.class) f.set(model, c.getLong(i));
            else if (t == short.class || t == Short.class) f.set(model, c.getShort(i));
            else if (t == double.class || t == Double.class) f.set(model, c.getDouble(i));
            else if (t == float.class || t == Float.class) f.set(model, c.getFloat(i));
            else if (t == Date.class) f.set(model, new Date(c.getLong(i)));
        }
        return model;
    }

    /** Gives a saved model its row id (baseObjId and, if declared, its "id" field). */
    void assignId(DataSupport model, long id) throws IllegalAccessException {
        model.baseObjId = id;
        setId(model, id);
    }

    private void setId(Object model, long id) throws IllegalAccessException {
        if (idField == null) return;
        Class<?> t = idField.getType();
        if (t == int.class || t == Integer.class) idField.set(model, (int) id);
        else idField.set(model, id);
    }

    /**
     * Like LitePal: the no-argument constructor if there is one, else the constructor with the
     * fewest parameters, given null / 0 / false; private constructors are used too.
     */
    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> modelClass) throws ReflectiveOperationException {
        Constructor<?>[] constructors = modelClass.getDeclaredConstructors();
        Arrays.sort(constructors, Comparator.comparingInt(Constructor::getParameterCount));
        Constructor<?> constructor = constructors[0];
        Class<?>[] params = constructor.getParameterTypes();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) args[i] = defaultValue(params[i]);
        constructor.setAccessible(true);
        return (T) constructor.newInstance(args);
    }

    private static Object defaultValue(Class<?> t) {
        if (!t.isPrimitive()) return null;
        if (t == boolean.class) return false;
        if (t == char.class) return '\0';
        if (t == long.class) return 0L;
        if (t == double.class) return 0d;
        if (t == float.class) return 0f;
        if (t == short.class) return (short) 0;
        if (t == byte.class) return (byte) 0;
        return 0;
    }
}
