/*
 * Items that expose a time; sorting uses that time unless overridden.
 */
package cn.fenbedex.fensib.common;

public interface TimedItem {

    public long getTime();

    default long getSortValue() {
        return getTime();
    }
}
