package cn.fenbedex.corelib.core.sqlite;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import cn.fenbedex.corelib.core.Logger;

/**
 * Base of the stored entities. Each public field (see EntityInfo for the rules) is a column named
 * after the field; {@link #mDbId} is the row id, -1 until the entity is stored. The static methods
 * build where clauses from columns and insert, update, query and delete rows of the entity's
 * table, which must be registered with {@link DatabaseManager} and opened.
 */
public class LeSqliteEntityNew {
    public long mDbId = -1;

    /** The column whose field carries ColumnId / ColumnIndex / LeSqliteEntity with this number, or null. */
    public static SqlColumn getColumn(Class<?> entityClass, int id) {
        return EntityInfo.of(entityClass).columnById(id);
    }

    public static String equalSelection(SqliteColumn column, Object value) {
        if (value == null) {
            return column.getName() + " IS NULL";
        }
        return column.getName() + " = " + literal(value);
    }

    public static String lessSelection(SqliteColumn column, Object value) {
        return column.getName() + " < " + literal(value);
    }

    public static String largeSelection(SqliteColumn column, Object value) {
        return column.getName() + " > " + literal(value);
    }

    /**
     * A LIKE match on the text: with {@code matchStart} the column must begin with it, with
     * {@code matchEnd} end with it (both: equal to it, neither: contain it). '%' and '_' in the
     * text match themselves.
     */
    public static String likeSelection(SqliteColumn column, String text, boolean matchStart, boolean matchEnd) {
        String escaped = (text == null ? "" : text).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        String pattern = (matchStart ? "" : "%") + escaped + (matchEnd ? "" : "%");
        return column.getName() + " LIKE " + DatabaseUtils.sqlEscapeString(pattern) + " ESCAPE '\\'";
    }

    /** The value as an SQL literal: numbers as they are, booleans as 1/0, anything else as a quoted string. */
    static String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return DatabaseUtils.sqlEscapeString(value.toString());
    }

    /** Inserts the entity and stores the new row id in it; -1 when it could not be stored. */
    public static long insert(LeSqliteEntityNew entity) {
        SqliteTable table = DatabaseManager.getInstance().getTable(entity.getClass());
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(entity.getClass());
        if (table == null || db == null) {
            Logger.error("sqlite", "no open table for " + entity.getClass().getName());
            return -1;
        }
        ContentValues values = EntityInfo.of(entity.getClass()).toValues(entity);
        long id = db.insert(table.getName(), null, values);
        if (id != -1) {
            entity.mDbId = id;
        }
        return id;
    }

    /** Inserts the entity and reads the stored row back; null when the insert failed (e.g. a unique clash). */
    public static LeSqliteEntityNew insertFetch(LeSqliteEntityNew entity) {
        long id = insert(entity);
        if (id == -1) {
            return null;
        }
        List rows = SqliteQueryHelper.query(entity.getClass(), EntityInfo.ID_COLUMN + " = " + id, null, true, 1);
        if (rows == null || rows.isEmpty()) {
            return null;
        }
        return (LeSqliteEntityNew) rows.get(0);
    }

    /** Writes every column of a stored entity to its row; false when it is not stored or the write fails. */
    public static boolean update(LeSqliteEntityNew entity) {
        if (entity == null || entity.mDbId == -1) {
            return false;
        }
        SqliteTable table = DatabaseManager.getInstance().getTable(entity.getClass());
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(entity.getClass());
        if (table == null || db == null) {
            return false;
        }
        ContentValues values = EntityInfo.of(entity.getClass()).toValues(entity);
        try {
            return db.update(table.getName(), values, EntityInfo.ID_COLUMN + " = ?",
                    new String[]{String.valueOf(entity.mDbId)}) > 0;
        } catch (SQLException e) {
            Logger.logException(e);
            return false;
        }
    }

    /** Deletes the rows matching the where clause (all rows for null); returns how many went. */
    public static int delete(Class<?> entityClass, String where) {
        SqliteTable table = DatabaseManager.getInstance().getTable(entityClass);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(entityClass);
        if (table == null || db == null) {
            return 0;
        }
        return db.delete(table.getName(), where, null);
    }

    public static List query(Class<?> entityClass, String where, SqliteColumn orderBy, boolean ascending, int limit) {
        return SqliteQueryHelper.query(entityClass, where, orderBy, ascending, limit);
    }

    public static void queryAsync(Class<?> entityClass, String where, SqliteColumn orderBy, boolean ascending,
                                  int limit, SqliteQueryHelper.QueryCallback callback) {
        SqliteQueryHelper.queryAsync(entityClass, where, orderBy, ascending, limit, callback);
    }
}
