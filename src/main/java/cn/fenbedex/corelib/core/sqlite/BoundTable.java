package cn.fenbedex.corelib.core.sqlite;

/** A {@link SqliteTable} bound to an entity with a {@link TableUpgradeListener}. */
public class BoundTable extends SqliteTable {
    public BoundTable(Class<?> entityClass, String name, TableUpgradeListener listener) {
        super(entityClass, name, listener);
    }
}
