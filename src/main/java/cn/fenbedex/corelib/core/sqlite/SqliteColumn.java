/*
 * Describes one stored entity field and moves its value between the entity and SQLite by
 * reflection. write copies the field into ContentValues under the column name, read sets the field
 * from a cursor cell, and sqlType picks the SQL type a Java type is stored as; together they keep
 * booleans as 1 or 0 and characters as their integer codes in both directions. The field is made
 * accessible once at construction so later get and set calls reach private fields.
 */
package cn.fenbedex.corelib.core.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

/** One stored field of an entity: its column name (the field name), SQL type and flags. */
public class SqliteColumn {
    public static final String TYPE_INTEGER = "INTEGER";
    public static final String TYPE_REAL = "REAL";
    public static final String TYPE_TEXT = "TEXT";
    public static final String TYPE_BLOB = "BLOB";

    final Field field;
    final String name;
    final String type;
    final int id;
    final boolean indexed;
    final boolean unique;
    final int version;

    SqliteColumn(Field field, String type, int id, boolean indexed, boolean unique, int version) {
        this.field = field;
        this.name = field.getName();
        this.type = type;
        this.id = id;
        this.indexed = indexed;
        this.unique = unique;
        this.version = version;
        // Done here so write and read can use non-public fields without repeating it; an
        // IllegalAccessException there is rethrown as IllegalStateException.
        field.setAccessible(true);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /** The number given by ColumnId / ColumnIndex / LeSqliteEntity, or -1. */
    public int getId() {
        return id;
    }

    public boolean isIndexed() {
        return indexed;
    }

    public boolean isUnique() {
        return unique;
    }

    /** The database version that added the column (ColumnVersion), or 0. */
    public int getVersion() {
        return version;
    }

    /**
     * Column clause used by SqliteTable for CREATE TABLE and ALTER TABLE ADD COLUMN; a field count
     * of type INTEGER gives "count INTEGER".
     */
    String definition() {
        return name + " " + type;
    }

    void write(Object entity, ContentValues values) {
        try {
            Object v = field.get(entity);
            // A null reference is stored as SQL NULL; primitive fields come back boxed from
            // Field.get and so never reach this branch.
            if (v == null) {
                values.putNull(name);
            } else if (v instanceof Boolean) {
                values.put(name, (Boolean) v ? 1 : 0);
            } else if (v instanceof Long) {
                values.put(name, (Long) v);
            } else if (v instanceof Integer) {
                values.put(name, (Integer) v);
            } else if (v instanceof Short) {
                values.put(name, (Short) v);
            } else if (v instanceof Byte) {
                values.put(name, (Byte) v);
            } else if (v instanceof Character) {
                // Stored as the character's code, so 'A' becomes 65; read turns it back with a
                // char cast.
                values.put(name, (int) (Character) v);
            } else if (v instanceof Double) {
                values.put(name, (Double) v);
            } else if (v instanceof Float) {
                values.put(name, (Float) v);
            } else if (v instanceof byte[]) {
                values.put(name, (byte[]) v);
            } else {
                // Any other value, String included, is stored as its toString() text.
                values.put(name, v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    void read(Cursor cursor, int index, Object entity) {
        Class<?> t = field.getType();
        try {
            // A NULL cell clears object fields but leaves primitive fields at whatever value they
            // already hold, since a primitive cannot take null.
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) {
                    field.set(entity, null);
                }
                return;
            }
            if (t == long.class || t == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (t == int.class || t == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (t == short.class || t == Short.class) {
                field.set(entity, cursor.getShort(index));
            } else if (t == byte.class || t == Byte.class) {
                // Narrowed from int, so a stored 300 reads back as 44 (300 minus 256).
                field.set(entity, (byte) cursor.getInt(index));
            } else if (t == char.class || t == Character.class) {
                field.set(entity, (char) cursor.getInt(index));
            } else if (t == boolean.class || t == Boolean.class) {
                // Any nonzero integer reads as true, matching the 1 that write stores for true.
                field.set(entity, cursor.getInt(index) != 0);
            } else if (t == double.class || t == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (t == float.class || t == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (t == byte[].class) {
                field.set(entity, cursor.getBlob(index));
            } else {
                field.set(entity, cursor.getString(index));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SQL type a field of this Java type is stored as, or null when it cannot be stored. */
    static String sqlType(Class<?> t) {
        // Every integral type plus boolean and char maps to INTEGER, because write stores all of
        // them as integers.
        if (t == long.class || t == Long.class || t == int.class || t == Integer.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == char.class || t == Character.class) {
            return TYPE_INTEGER;
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return TYPE_REAL;
        }
        if (t == String.class) {
            return TYPE_TEXT;
        }
        if (t == byte[].class) {
            return TYPE_BLOB;
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
