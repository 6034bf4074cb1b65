package cn.fenbedex.corelib.core.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Opens the registered databases and finds the table (and open database) of an entity class.
 * Register the definitions first, then call {@link #init}; later registrations are opened by the
 * next init. Registering a definition under a name already open replaces (and closes) the old one.
 */
public class DatabaseManager {
    private static volatile DatabaseManager instance;

    private final LinkedHashMap<String, DatabaseDefinition> definitions = new LinkedHashMap<>();
    private final HashMap<String, SQLiteOpenHelper> helpers = new HashMap<>();
    private final HashMap<Class<?>, SqliteTable> tables = new HashMap<>();
    private final HashMap<Class<?>, String> databaseOfClass = new HashMap<>();

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    public synchronized void register(DatabaseDefinition definition) {
        SQLiteOpenHelper old = helpers.remove(definition.getName());
        if (old != null) {
            old.close();
        }
        definitions.put(definition.getName(), definition);
        for (SqliteTable table : definition.getTables()) {
            tables.put(table.getEntityClass(), table);
            databaseOfClass.put(table.getEntityClass(), definition.getName());
        }
    }

    /** Opens (creating or upgrading as needed) every registered database not open yet. */
    public synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (DatabaseDefinition definition : definitions.values()) {
            if (helpers.containsKey(definition.getName())) {
                continue;
            }
            Helper helper = new Helper(app, definition);
            helper.getWritableDatabase();
            helpers.put(definition.getName(), helper);
        }
    }

    public synchronized SqliteTable getTable(Class<?> entityClass) {
        return tables.get(entityClass);
    }

    /** The open database holding the entity's table, or null when none is registered and open. */
    public synchronized SQLiteDatabase getDatabase(Class<?> entityClass) {
        String name = databaseOfClass.get(entityClass);
        SQLiteOpenHelper helper = name == null ? null : helpers.get(name);
        return helper == null ? null : helper.getWritableDatabase();
    }

    /** Closes every database and forgets all registrations. */
    public synchronized void release() {
        for (SQLiteOpenHelper helper : helpers.values()) {
            helper.close();
        }
        helpers.clear();
        definitions.clear();
        tables.clear();
        databaseOfClass.clear();
    }

    private static final class Helper extends SQLiteOpenHelper {
        private final DatabaseDefinition definition;

        Helper(Context context, DatabaseDefinition definition) {
            super(context, definition.getName(), null, definition.getVersion());
            this.definition = definition;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (SqliteTable table : definition.getTables()) {
                table.create(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (SqliteTable table : definition.getTables()) {
                table.upgrade(db, oldVersion, newVersion);
            }
            if (definition.getUpgradeCallback() != null) {
                definition.getUpgradeCallback().onUpgrade();
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            if (db.isReadOnly()) {
                return;
            }
            for (SqliteTable table : definition.getTables()) {
                table.ensure(db);
            }
        }
    }
}
