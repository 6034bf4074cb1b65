/*
 * Keeps one shared dialog per row in the share_history SQLite table through the LeSqliteEntityNew
 * base and offers two async lookups on it. Share id and creation time are indexed columns reached
 * by entity index 0 and 1, which the queries use to filter and order. queryByDialogId hands back
 * at most one row for a share id, or null. queryByTime returns up to 20 rows whose creation time
 * is below a given value.
 */
package cn.fenbedex.fensib.framework.share;

import android.database.sqlite.SQLiteDatabase;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.sqlite.ColumnVersion;
import cn.fenbedex.corelib.core.sqlite.LeSqliteEntity;
import cn.fenbedex.corelib.core.sqlite.LeSqliteEntityIndex;
import cn.fenbedex.corelib.core.sqlite.LeSqliteEntityNew;
import cn.fenbedex.corelib.core.sqlite.SqliteColumn;
import cn.fenbedex.corelib.core.sqlite.SqliteQueryHelper;
import cn.fenbedex.corelib.core.sqlite.SqliteTable;
import cn.fenbedex.corelib.core.sqlite.SqliteTableCallback;
import cn.fenbedex.corelib.core.sqlite.SqliteUpgradeHelper;

import java.util.List;

public class WaShareHistoryModel extends LeSqliteEntityNew {
    @LeSqliteEntity(index = 0)
    @LeSqliteEntityIndex
    public long mShareId;

    @LeSqliteEntity(index = 1)
    @LeSqliteEntityIndex
    public long mCreateTime = System.currentTimeMillis();

    public String mData;

    public String mTitle;

    @ColumnVersion(version = 8)
    public String mNumData;

    /**
     * Binds this class to the share_history table, and the create and upgrade hooks add no SQL of
     * their own.
     */
    public static SqliteTable bindTable() {
        return new SqliteTable(WaShareHistoryModel.class, "share_history", new SqliteTableCallback() {
            @Override
            public void onCreate(SQLiteDatabase database) {

            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

            }

            @Override
            public void onUpgradeWithHelper(SQLiteDatabase database, int oldVersion, int newVersion, SqliteUpgradeHelper helper) {
            }
        });
    }

    /**
     * Asks for one row at most. The callback may be null, and it receives null when nothing
     * matches.
     */
    public static void queryByDialogId(long id,
                                       final ValueResultCallback<WaShareHistoryModel> callback) {
        queryAsync(WaShareHistoryModel.class,
                equalSelection(getShareIdColumn(), id),
                getTimeColumn(), false, 1,
                new SqliteQueryHelper.QueryCallback()  {
                    @Override
                    public void onResult(List results) {
                        WaShareHistoryModel target = null;
                        if (results != null && results.size() > 0) {
                            target = (WaShareHistoryModel) results.get(0);
                        }

                        if(callback != null) {
                            callback.onResult(target);
                        }
                    }
                });
    }

    private static SqliteColumn getShareIdColumn() {
        return getColumn(WaShareHistoryModel.class, 0);
    }

    private static SqliteColumn getTimeColumn() {
        return getColumn(WaShareHistoryModel.class, 1);
    }


    /**
     * Unlike queryByDialogId, the callback must be non-null, and the raw result list is passed
     * through unchecked.
     */
    public static void queryByTime(long time,
                                   final ValueResultCallback<List> callback) {
        queryAsync(WaShareHistoryModel.class, lessSelection(getTimeColumn(), time),
                getTimeColumn(), false, 20,
                new SqliteQueryHelper.QueryCallback() {
                    @Override
                    public void onResult(List results) {
                        callback.onResult(results);
                    }
                });
    }
}
