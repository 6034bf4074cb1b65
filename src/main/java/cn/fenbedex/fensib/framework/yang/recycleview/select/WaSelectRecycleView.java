/*
 * Recycler list that coordinates selection across its rows. Each bound item view gets this list as
 * its change listener, so a toggle in any row comes back through onSelectChanged here. That method
 * tells the external listener first. Then, in single-select mode (the default), it clears every
 * other selected model and asks the adapter to redraw those rows. getSelectModels collects models
 * that are both selected and selectable.
 */
package cn.fenbedex.fensib.framework.yang.recycleview.select;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;

public abstract class WaSelectRecycleView<M extends Selectable>
        extends WaRecycleView<M> implements SelectChangedListener<M> {
    private boolean mIsSingleSelect = true;
    private SelectChangedListener<M> mChangedListener;

    public WaSelectRecycleView(final Context context) {

        super(context);
    }

    public void setOnSelectChangedListener(final SelectChangedListener<M> changedListener) {
        this.mChangedListener = changedListener;
    }

    @Override
    protected WaBaseRecycleItem<M> getItemView(final ViewGroup parent, final int viewType) {
        return this.getSelectItemView(parent, viewType);
    }

    protected abstract WaSelectBaseRecycleItem<M> getSelectItemView(ViewGroup parent, int viewType);

    @Override
    protected void onBeforeBindModel(
            final M model,
            final WaRecycleView<M>.MHolder holder) {
        super.onBeforeBindModel(model, holder);
        ((WaSelectBaseRecycleItem) holder.getItem()).setChangedListener(this);
    }

    @Override
    public void onSelectChanged(final M model, final boolean isSelect) {
        if (this.mChangedListener != null) {
            this.mChangedListener.onSelectChanged(model, isSelect);
        }

        // Only a selection switches the others off; deselecting a model leaves the rest untouched.
        if (this.mIsSingleSelect && isSelect) {
            for (final M it : this.mAdapter) {
                // The matched model is also cleared by the next check. It ends up selected only
                // because the item's setItemSelected calls this listener before storing the new
                // flag on the model.
                if (model == it) {
                    model.setSelected(true);
                    this.tryToUpdateItem(model);
                }

                if (it.isSelected()) {
                    it.setSelected(false);
                    this.tryToUpdateItem(it);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder getChildViewHolder(final View child) {
        return super.getChildViewHolder(child);
    }

    private void tryToUpdateItem(final M model) {
        // adapter position includes the header items
        final int position = this.mAdapter.indexOf(model) + this.mAdapter.getHeaderSize();
        // Example: with two header items, the model at list index 0 is redrawn at adapter position
        // 2.
        this.getAdapter().notifyItemChanged(position);
    }

    public ArrayList<M> getSelectModels() {
        final ArrayList<M> selectModels = new ArrayList<>();
        for (final M it : this.mAdapter) {
            // A model that is selected but not selectable is left out.
            if (it.isSelected() && it.isSelectable()) {
                selectModels.add(it);
            }
        }

        return selectModels;
    }
}
