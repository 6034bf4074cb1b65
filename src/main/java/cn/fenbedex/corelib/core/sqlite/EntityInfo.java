/*
 * Builds and caches, once per entity class, the list of stored columns read from its fields. It
 * then uses that list to turn an entity into ContentValues for insert or update, and a cursor row
 * back into a new entity. It also finds a column by the number given in its annotations. Columns
 * from superclasses come before those of subclasses. The cache is shared by all threads and
 * guarded by the lock of the static of method.
 */
package cn.fenbedex.corelib.core.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.fenbedex.corelib.core.Logger;

/**
 * The columns of an entity class, read once from its fields: every non-static, non-final,
 * non-transient field of a storable type (numbers, booleans, chars, String, byte[]) declared on the
 * class or its superclasses below {@link LeSqliteEntityNew}, except those marked SqlIgnore,
 * NotPersisted or DbIgnore. The row id lives in {@code mDbId} as column {@code _id}.
 */
final class EntityInfo {
    static final String ID_COLUMN = "_id";

    /**
     * Keyed by entity class and never cleared, so each class's fields are read by reflection only
     * once per process.
     */
    private static final Map<Class<?>, EntityInfo> CACHE = new HashMap<>();

    final Class<?> type;
    final List<SqlColumn> columns;

    private EntityInfo(Class<?> type, List<SqlColumn> columns) {
        this.type = type;
        this.columns = Collections.unmodifiableList(columns);
    }

    static synchronized EntityInfo of(Class<?> type) {
        EntityInfo info = CACHE.get(type);
        if (info == null) {
            info = new EntityInfo(type, readColumns(type));
            CACHE.put(type, info);
        }
        return info;
    }

    private static List<SqlColumn> readColumns(Class<?> type) {
        ArrayList<Class<?>> chain = new ArrayList<>();
        // The chain is built by inserting at the front, so for C extends B extends
        // LeSqliteEntityNew it ends as [B, C]. It stops below LeSqliteEntityNew, so mDbId is never
        // a column; it is read and written through ID_COLUMN instead.
        for (Class<?> c = type; c != null && c != LeSqliteEntityNew.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        ArrayList<SqlColumn> result = new ArrayList<>();
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Synthetic fields, such as the outer-instance reference of an inner class, would
                // otherwise become columns.
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                    continue;
                }
                if (f.isAnnotationPresent(SqlIgnore.class) || f.isAnnotationPresent(NotPersisted.class)
                        || f.isAnnotationPresent(DbIgnore.class)) {
                    continue;
                }
                // A null SQL type means the field's Java type cannot be stored, so the field is
                // skipped with only a debug line.
                String sqlType = SqliteColumn.sqlType(f.getType());
                if (sqlType == null) {
                    Logger.debug("sqlite", "not stored (type): " + type.getSimpleName() + "." + f.getName());
                    continue;
                }
                // Any one of three annotations marks the column as indexed and either of two marks
                // it unique. Without ColumnVersion the column's version is 0.
                result.add(new SqlColumn(f, sqlType, idOf(f),
                        f.isAnnotationPresent(SqlIndex.class) || f.isAnnotationPresent(Indexed.class)
                                || f.isAnnotationPresent(LeSqliteEntityIndex.class),
                        f.isAnnotationPresent(SqlUnique.class) || f.isAnnotationPresent(Unique.class),
                        f.isAnnotationPresent(ColumnVersion.class) ? f.getAnnotation(ColumnVersion.class).version() : 0));
            }
        }
        return result;
    }

    /**
     * If a field carries more than one numbering annotation, ColumnId wins over ColumnIndex, which
     * wins over LeSqliteEntity. A field with none of them gets -1.
     */
    private static int idOf(Field f) {
        if (f.isAnnotationPresent(ColumnId.class)) {
            return f.getAnnotation(ColumnId.class).id();
        }
        if (f.isAnnotationPresent(ColumnIndex.class)) {
            return f.getAnnotation(ColumnIndex.class).index();
        }
        if (f.isAnnotationPresent(LeSqliteEntity.class)) {
            return f.getAnnotation(LeSqliteEntity.class).index();
        }
        return -1;
    }

    /**
     * Linear scan in column order; if two fields carry the same number, the first one found is
     * returned.
     */
    SqlColumn columnById(int id) {
        for (SqlColumn c : columns) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    ContentValues toValues(Object entity) {
        ContentValues values = new ContentValues();
        for (SqlColumn c : columns) {
            c.write(entity, values);
        }
        return values;
    }

    /** A new entity (through the no-argument constructor) filled from the cursor's current row. */
    LeSqliteEntityNew fromCursor(Cursor cursor) {
        LeSqliteEntityNew entity = newInstance();
        // If the cursor lacks _id, the entity's mDbId keeps its -1 default.
        int idIndex = cursor.getColumnIndex(ID_COLUMN);
        if (idIndex >= 0) {
            entity.mDbId = cursor.getLong(idIndex);
        }
        for (SqlColumn c : columns) {
            int index = cursor.getColumnIndex(c.name);
            // A column that is absent from the cursor is left as the constructor set it.
            if (index >= 0) {
                c.read(cursor, index, entity);
            }
        }
        return entity;
    }

    private LeSqliteEntityNew newInstance() {
        try {
            // setAccessible lets a private no-argument constructor be used. A missing or failing
            // constructor surfaces as an unchecked IllegalStateException.
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return (LeSqliteEntityNew) ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("entity " + type.getName() + " needs a no-argument constructor", e);
        }
    }
}
