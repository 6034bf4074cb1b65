/*
 * Callback that receives a selectable model together with the selection state being applied to it.
 */
package cn.fenbedex.fensib.framework.yang.recycleview.select;

public interface SelectChangedListener<M extends Selectable> {
    void onSelectChanged(M model, boolean isSelected);
}
