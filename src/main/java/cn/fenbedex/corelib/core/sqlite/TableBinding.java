package cn.fenbedex.corelib.core.sqlite;

/** A {@link SqliteTable} bound to an entity with a {@link TableUpgradeListener}. */
public class TableBinding extends SqliteTable {
    public TableBinding(Class<?> entityClass, String name, TableUpgradeListener listener) {
        super(entityClass, name, listener);
    }
}
