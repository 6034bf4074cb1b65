/*
 * Contract for a model that stores its own selected flag; isSelectable defaults to true.
 */
package cn.fenbedex.fensib.framework.yang.recycleview.select;

public interface Selectable {
    void setSelected(boolean isSelected);
    boolean isSelected();

    // 可选择的
    default boolean isSelectable() {
        return true;
    }
}
