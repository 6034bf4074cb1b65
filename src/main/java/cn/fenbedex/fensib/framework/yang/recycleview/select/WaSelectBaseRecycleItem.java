/*
 * Base list item view for a selectable model. Binding a model first pushes the model's current
 * flag to onSelectChanged, so the subclass can draw it. setItemSelected tells the attached
 * listener first, then stores the flag on the model, and finally redraws through onSelectChanged.
 */
package cn.fenbedex.fensib.framework.yang.recycleview.select;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

public abstract class WaSelectBaseRecycleItem<M extends Selectable> extends WaBaseRecycleItem<M> {
    private SelectChangedListener<M> mChangedListener;

    public WaSelectBaseRecycleItem(@NonNull final Context context) {

        super(context);
    }

    @Override
    protected void onModelChanged(final M newModel) {
    }

    @Override
    public void setModel(final M model) {
        this.onSelectChanged(model.isSelected());
        super.setModel(model);
    }

    public void setChangedListener(final SelectChangedListener<M> changedListener) {
        this.mChangedListener = changedListener;
    }

    protected abstract void onSelectChanged(boolean selected);

    public void switchSelect() {
        this.setItemSelected(!this.mModel.isSelected());
    }

    public void setItemSelected(final boolean selected) {
        if (this.mChangedListener != null) {
            // The listener runs before the model is updated, so during the callback the model
            // still reports its previous flag.
            this.mChangedListener.onSelectChanged(this.mModel, selected);
        }

        if (this.mModel != null) {
            this.mModel.setSelected(selected);
        }

        this.onSelectChanged(selected);
    }
}
