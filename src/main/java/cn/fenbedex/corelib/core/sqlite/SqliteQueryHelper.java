package cn.fenbedex.corelib.core.sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.fenbedex.corelib.core.Logger;

/** Runs entity queries: where clause, order, direction and limit, giving entities back. */
public class SqliteQueryHelper {
    public interface QueryCallback {
        void onResult(List results);
    }

    private static final ExecutorService DB_THREAD = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The matching rows as entities, or null when the entity has no open table or the query
     * fails. A limit of 0 or less means no limit; a null orderBy keeps insertion order.
     */
    public static List query(Class<?> entityClass, String where, SqliteColumn orderBy, boolean ascending, int limit) {
        SqliteTable table = DatabaseManager.getInstance().getTable(entityClass);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(entityClass);
        if (table == null || db == null) {
            Logger.error("sqlite", "no open table for " + entityClass.getName());
            return null;
        }
        String order = orderBy == null ? null : orderBy.getName() + (ascending ? " ASC" : " DESC");
        String selection = where == null || where.trim().isEmpty() ? null : where;
        EntityInfo info = EntityInfo.of(entityClass);
        ArrayList<Object> result = new ArrayList<>();
        try (Cursor cursor = db.query(table.getName(), null, selection, null, null, null, order,
                limit > 0 ? String.valueOf(limit) : null)) {
            while (cursor.moveToNext()) {
                result.add(info.fromCursor(cursor));
            }
        } catch (SQLException e) {
            Logger.logException(e);
            return null;
        }
        return result;
    }

    /** Runs {@link #query} on the database thread and hands the result to the callback on the main thread. */
    public static void queryAsync(final Class<?> entityClass, final String where, final SqliteColumn orderBy,
                                  final boolean ascending, final int limit, final QueryCallback callback) {
        DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final List result = query(entityClass, where, orderBy, ascending, limit);
                if (callback == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }
}
