package cn.fenbedex.corelib.core.sqlite;

/** The {@link TableBinding} of one entity class to its table. */
public class EntityTableBinding extends TableBinding {
    public EntityTableBinding(Class<?> entityClass, String name, TableUpgradeListener listener) {
        super(entityClass, name, listener);
    }
}
