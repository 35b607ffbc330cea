// Stand-in for LitePal's model base class (org.litepal.crud.DataSupport, LitePal 1.x): a model
// extends it, gets one table (see ModelTable for the mapping) and is saved, queried, updated and
// deleted through these members. Conditions are LitePal's: {"where clause with ?", arg1, ...};
// the arguments are bound, never pasted into the SQL.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

/**
 * LitePal also maps associations between models with foreign keys and join tables, and it declares
 * many more finders and aggregates. This stub stores only plain fields and declares none of those.
 */
public class DataSupport {

    /** Row id of this object in its table; 0 until it is saved or when not read from the table. */
    long baseObjId;

    /** Starts a query: {"where clause with ?", args...}. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    /** Starts a query over all rows, sorted by the given SQL order (e.g. "createTime asc"). */
    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    /** Every row of the model's table, by id. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return new ClusterQuery().find(modelClass);
    }

    /** Deletes the rows matching the conditions (all rows without conditions); returns how many. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        ModelTable table = ModelTable.of(modelClass);
        return table.db().delete(table.name, whereOf(conditions), argsOf(conditions));
    }

    /** Writes the given column values into the rows matching the conditions; returns how many. */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        ModelTable table = ModelTable.of(modelClass);
        return table.db().update(table.name, values, whereOf(conditions), argsOf(conditions));
    }

    public static boolean isExist(Class<?> modelClass, String... conditions) {
        return where(conditions).count(modelClass) > 0;
    }

    /**
     * Inserts this object, or, once it has been saved or was read from the table, updates its
     * row. Fields that are null are not written (see ModelTable.values). False on failure (e.g. a
     * UNIQUE column already holding the value).
     */
    public boolean save() {
        try {
            ModelTable table = ModelTable.of(getClass());
            ContentValues values = table.values(this);
            if (baseObjId > 0) {
                if (values.size() > 0) {
                    table.db().update(table.name, values, "id = ?", new String[]{String.valueOf(baseObjId)});
                }
                return true;
            }
            long id = table.db().insert(table.name, "id", values);
            if (id == -1) return false;
            table.assignId(this, id);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Updates every row matching the conditions with this object's values (this object then
     * stands for the last of them), or saves it when none matches. Without conditions: save().
     */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) return save();
        try {
            ModelTable table = ModelTable.of(getClass());
            SQLiteDatabase db = table.db();
            // one transaction, so two threads can't both find no row and both insert
            db.beginTransaction();
            try {
                // The matching rows are read here and then updated by a single UPDATE with the
                // same conditions. LitePal instead saves this object once per matching row, each
                // time by that row's id.
                List<? extends DataSupport> rows = where(conditions).find(getClass());
                boolean ok;
                if (rows.isEmpty()) {
                    ok = save();
                } else {
                    ContentValues values = table.values(this);
                    if (values.size() > 0) db.update(table.name, values, whereOf(conditions), argsOf(conditions));
                    table.assignId(this, rows.get(rows.size() - 1).baseObjId);
                    ok = true;
                }
                if (ok) db.setTransactionSuccessful();
                return ok;
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String whereOf(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] argsOf(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
