// Stand-in for LitePal's query builder (org.litepal.crud.ClusterQuery): started by
// DataSupport.where(...) / DataSupport.order(...), chained with order/limit/offset and ended by
// find, findFirst, findLast, count or an aggregate (max, min, sum, average).
// Conditions work as in LitePal: the first string is the WHERE clause with ? placeholders, the
// others are its arguments, bound as selection args. Without order(...) rows come by id, so
// findLast gives the row saved last.
package org.litepal.crud;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClusterQuery {

    private String where;
    private String[] args = new String[0];
    private String orderBy;
    private Integer limit;
    private Integer offset;

    ClusterQuery() {
    }

    public ClusterQuery where(String... conditions) {
        if (conditions != null && conditions.length > 0) {
            where = conditions[0];
            args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        return this;
    }

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = value;
        return this;
    }

    /** Skips rows; used together with limit (as in LitePal, alone it has no effect). */
    public ClusterQuery offset(int value) {
        offset = value;
        return this;
    }

    /**
     * There is no find(modelClass, isEager) overload, so associated models are never loaded with
     * the rows, unlike LitePal's eager find.
     */
    public <T> List<T> find(Class<T> modelClass) {
        return find(modelClass, limit);
    }

    /** The first row of find(), or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = find(modelClass, limit != null && limit == 0 ? limit : Integer.valueOf(1));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The last row of find(), or null. */
    public <T> T findLast(Class<T> modelClass) {
        List<T> list = find(modelClass);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public int count(Class<?> modelClass) {
        ModelTable table = ModelTable.of(modelClass);
        return (int) DatabaseUtils.queryNumEntries(table.db(), table.name, where, args);
    }

    /** avg(column) of the matching rows; 0 when there is none. */
    public double average(Class<?> modelClass, String column) {
        return aggregate(modelClass, "avg(" + column + ")", double.class);
    }

    /** max(column) read as columnType (e.g. int.class); 0 (null for String) when no row matches. */
    public <T> T max(Class<?> modelClass, String column, Class<T> columnType) {
        return aggregate(modelClass, "max(" + column + ")", columnType);
    }

    public <T> T min(Class<?> modelClass, String column, Class<T> columnType) {
        return aggregate(modelClass, "min(" + column + ")", columnType);
    }

    public <T> T sum(Class<?> modelClass, String column, Class<T> columnType) {
        return aggregate(modelClass, "sum(" + column + ")", columnType);
    }

    private <T> List<T> find(Class<T> modelClass, Integer rowLimit) {
        ModelTable table = ModelTable.of(modelClass);
        String limitClause = null;
        if (rowLimit != null) limitClause = offset != null ? offset + "," + rowLimit : String.valueOf(rowLimit);
        List<T> list = new ArrayList<>();
        try (Cursor c = table.db().query(table.name, null, where, args, null, null,
                orderBy != null ? orderBy : "id", limitClause)) {
            while (c.moveToNext()) list.add(table.read(modelClass, c));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName(), e);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private <T> T aggregate(Class<?> modelClass, String expression, Class<T> type) {
        ModelTable table = ModelTable.of(modelClass);
        try (Cursor c = table.db().query(table.name, new String[]{expression}, where, args,
                null, null, null)) {
            boolean row = c.moveToFirst();
            Object value;
            if (type == int.class || type == Integer.class) value = row ? c.getInt(0) : 0;
            else if (type == long.class || type == Long.class) value = row ? c.getLong(0) : 0L;
            else if (type == short.class || type == Short.class) value = row ? c.getShort(0) : (short) 0;
            else if (type == float.class || type == Float.class) value = row ? c.getFloat(0) : 0f;
            else if (type == double.class || type == Double.class) value = row ? c.getDouble(0) : 0d;
            else value = row ? c.getString(0) : null;
            return (T) value;
        }
    }
}
