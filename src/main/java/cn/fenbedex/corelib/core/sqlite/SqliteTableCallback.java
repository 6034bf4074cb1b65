package cn.fenbedex.corelib.core.sqlite;

import android.database.sqlite.SQLiteDatabase;

/**
 * Hooks of a table's life. The table itself is created and its new columns are added from the
 * entity; these run afterwards for anything else (data migrations).
 */
public interface SqliteTableCallback {
    void onCreate(SQLiteDatabase database);

    void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);

    void onUpgradeWithHelper(SQLiteDatabase database, int oldVersion, int newVersion, SqliteUpgradeHelper helper);
}
