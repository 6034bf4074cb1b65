package cn.fenbedex.corelib.core.utils;

/** Cell arithmetic for items laid out row by row in a grid of {@code columns} columns. */
public class GridUtils {
    public static int columnOf(int index, int columns) {
        return index % columns;
    }

    public static int rowOf(int index, int columns) {
        return index / columns;
    }

    public static int getColumn(int index, int columns) {
        return columnOf(index, columns);
    }

    public static int getRow(int index, int columns) {
        return rowOf(index, columns);
    }

    /** Rows needed for {@code count} items. */
    public static int rowCount(int count, int columns) {
        return (count + columns - 1) / columns;
    }
}
