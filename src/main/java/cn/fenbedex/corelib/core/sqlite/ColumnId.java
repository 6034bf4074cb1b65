package cn.fenbedex.corelib.core.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Gives an entity field's column a number, by which {@link LeSqliteEntityNew#getColumn} finds it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ColumnId {
    int id();
}
