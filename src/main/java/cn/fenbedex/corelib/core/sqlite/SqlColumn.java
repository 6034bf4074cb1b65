package cn.fenbedex.corelib.core.sqlite;

import java.lang.reflect.Field;

/** A {@link SqliteColumn} as {@link LeSqliteEntityNew#getColumn} hands it out. */
public class SqlColumn extends SqliteColumn {
    SqlColumn(Field field, String type, int id, boolean indexed, boolean unique, int version) {
        super(field, type, id, indexed, unique, version);
    }
}
