package cn.fenbedex.corelib.core.sqlite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A database file: its name, its schema version and the tables it holds. */
public class DatabaseDefinition {
    private final String name;
    private final int version;
    private final ArrayList<SqliteTable> tables = new ArrayList<>();
    private UpgradeCallback upgradeCallback;

    public DatabaseDefinition(String name, int version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public void setUpgradeCallback(UpgradeCallback callback) {
        this.upgradeCallback = callback;
    }

    public UpgradeCallback getUpgradeCallback() {
        return upgradeCallback;
    }

    /** Adds a table; one already added for the same entity class is replaced. */
    public void addTable(SqliteTable table) {
        if (table == null) {
            return;
        }
        for (int i = 0; i < tables.size(); i++) {
            if (tables.get(i).getEntityClass() == table.getEntityClass()) {
                tables.set(i, table);
                return;
            }
        }
        tables.add(table);
    }

    public List<SqliteTable> getTables() {
        return Collections.unmodifiableList(tables);
    }
}
