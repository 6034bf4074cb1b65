package cn.fenbedex.corelib.core;

/** The kind of value a stored preference holds. */
public enum DataType {
    BOOLEAN,
    INTEGER,
    LONG,
    STRING
}
