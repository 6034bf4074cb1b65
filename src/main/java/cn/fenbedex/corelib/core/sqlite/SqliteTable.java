package cn.fenbedex.corelib.core.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The table that stores one entity class. It creates itself from the entity's columns, and on an
 * upgrade (or when opened) adds the columns the entity has gained since, then runs its callback.
 */
public class SqliteTable {
    private final Class<?> entityClass;
    private final String name;
    private final SqliteTableCallback callback;

    public SqliteTable(Class<?> entityClass, String name, SqliteTableCallback callback) {
        this.entityClass = entityClass;
        this.name = name;
        this.callback = callback;
    }

    public String getName() {
        return name;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public List<SqlColumn> getColumns() {
        return EntityInfo.of(entityClass).columns;
    }

    /** Creates the table and its indexes, then runs the callback's onCreate. */
    void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (").append(EntityInfo.ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (SqlColumn c : getColumns()) {
            sql.append(", ").append(c.definition());
        }
        sql.append(')');
        db.execSQL(sql.toString());
        createIndexes(db);
        if (callback != null) {
            callback.onCreate(db);
        }
    }

    /** Brings an existing table up to the entity (or creates it), then runs the upgrade callbacks. */
    void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!exists(db)) {
            create(db);
            return;
        }
        SqliteUpgradeHelper helper = new SqliteUpgradeHelper(db, this);
        addMissingColumns(helper);
        createIndexes(db);
        if (callback != null) {
            callback.onUpgrade(db, oldVersion, newVersion);
            callback.onUpgradeWithHelper(db, oldVersion, newVersion, helper);
        }
    }

    /** On every open: a table registered after the file was made is created, new columns added. */
    void ensure(SQLiteDatabase db) {
        if (!exists(db)) {
            create(db);
            return;
        }
        addMissingColumns(new SqliteUpgradeHelper(db, this));
        createIndexes(db);
    }

    private void addMissingColumns(SqliteUpgradeHelper helper) {
        for (SqlColumn c : getColumns()) {
            if (!helper.hasColumn(c.getName())) {
                helper.addColumn(c);
            }
        }
    }

    private void createIndexes(SQLiteDatabase db) {
        for (SqlColumn c : getColumns()) {
            if (c.isUnique()) {
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + indexName(c) + " ON " + name + " (" + c.getName() + ")");
            } else if (c.isIndexed()) {
                db.execSQL("CREATE INDEX IF NOT EXISTS " + indexName(c) + " ON " + name + " (" + c.getName() + ")");
            }
        }
    }

    private String indexName(SqlColumn c) {
        return "idx_" + name + "_" + c.getName();
    }

    boolean exists(SQLiteDatabase db) {
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{name})) {
            return cursor.moveToFirst();
        }
    }

    Set<String> existingColumns(SQLiteDatabase db) {
        HashSet<String> result = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + name + ")", null)) {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                result.add(cursor.getString(nameIndex));
            }
        }
        return result;
    }
}
