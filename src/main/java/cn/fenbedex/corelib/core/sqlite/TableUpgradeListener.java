package cn.fenbedex.corelib.core.sqlite;

import android.database.sqlite.SQLiteDatabase;

import cn.fenbedex.corelib.core.Logger;

/**
 * A {@link SqliteTableCallback} whose third hook receives the upgraded table itself; implementations
 * override the form that matches the table type they bind.
 */
public interface TableUpgradeListener extends SqliteTableCallback {
    @Override
    default void onUpgradeWithHelper(SQLiteDatabase database, int oldVersion, int newVersion, SqliteUpgradeHelper helper) {
        onUpgradeTable(database, oldVersion, newVersion, helper.getTable());
    }

    default void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion, SqliteTable table) {
        if (table instanceof TableBinding) {
            onUpgradeTable(db, oldVersion, newVersion, (TableBinding) table);
        }
    }

    /** For {@link TableBinding}s; the base only logs the finished upgrade. */
    default void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion, TableBinding table) {
        Logger.debug("sqlite", "table " + table.getName() + " upgraded " + oldVersion + " -> " + newVersion);
    }
}
