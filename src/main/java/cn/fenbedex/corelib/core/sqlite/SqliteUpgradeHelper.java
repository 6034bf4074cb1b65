package cn.fenbedex.corelib.core.sqlite;

import android.database.sqlite.SQLiteDatabase;

import java.util.Set;

/** What an upgrade hook may use on its table: the database, the columns present, adding a column. */
public class SqliteUpgradeHelper {
    private final SQLiteDatabase db;
    private final SqliteTable table;
    private Set<String> columns;

    SqliteUpgradeHelper(SQLiteDatabase db, SqliteTable table) {
        this.db = db;
        this.table = table;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public SqliteTable getTable() {
        return table;
    }

    public boolean hasColumn(String column) {
        if (columns == null) {
            columns = table.existingColumns(db);
        }
        return columns.contains(column);
    }

    /** Adds the column to the table unless it is there already. */
    public void addColumn(SqliteColumn column) {
        if (hasColumn(column.getName())) {
            return;
        }
        db.execSQL("ALTER TABLE " + table.getName() + " ADD COLUMN " + column.definition());
        columns.add(column.getName());
    }
}
