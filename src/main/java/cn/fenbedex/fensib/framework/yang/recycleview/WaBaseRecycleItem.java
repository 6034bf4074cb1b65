/*
 * Base list item view that holds a model of type T and turns taps and long presses into item
 * callbacks that carry that model. Subclasses implement onModelChanged, which setModel calls only
 * when a different, non-null model arrives. Taps pass through a ViewClickListener wrapper into
 * onClick, which drops any click that ClickGuard.shouldSkipClick rejects. Long presses go straight
 * to onLongClick.
 */
package cn.fenbedex.fensib.framework.yang.recycleview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.WaINoProGuard;

import unnamed.ClickGuard;
import unnamed.Releasable;
import unnamed.ViewClickListener;

public abstract class WaBaseRecycleItem<T> extends FrameLayout
        implements View.OnClickListener, View.OnLongClickListener,WaINoProGuard, Releasable {


    public T mModel;


    public WaBaseRecycleItem(@NonNull Context context) {
        super(context);
        // Each item view is labelled with its class's simple name, e.g. WaRecycleHeaderItem.
        setContentDescription(getClass().getSimpleName());
        setOnClickListener(new ViewClickListener(true) {
            @Override
            public void onViewClick(View view) {
                WaBaseRecycleItem.this.onClick(view);
            }
        });
        setOnLongClickListener(this);
    }

    public void setModel(T model) {
        // Passing the same model reference again triggers no refresh. Null clears mModel without
        // calling onModelChanged, so the views keep showing the old data.
        if (mModel == model)
            return;
        mModel = model;
        if(mModel == null)
            return;
        onModelChanged(mModel);
    }


    protected abstract void onModelChanged(T model);


    protected WaRecycleView.OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(WaRecycleView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    private WaRecycleView.OnItemLongClickListener mItemLongClickListener;

    public void setItemLongClickListener(WaRecycleView.OnItemLongClickListener itemLongClickListener) {
        mItemLongClickListener = itemLongClickListener;
    }

    @Override
    public void onClick(View view) {
        if(ClickGuard.shouldSkipClick(getContext()))
            return;
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(mModel,view);
        }
    }
    public void setItemClickable(boolean isItemClickable){
        // Passing true installs this view directly, which replaces the ViewClickListener wrapper
        // set in the constructor.
        setOnClickListener(isItemClickable ? this : null);
    }

    public void setItemLongClickable(boolean isItemLongClickable){
        setOnLongClickListener(isItemLongClickable ? this : null);
    }

    @Override
    public boolean onLongClick(View v) {
        // With no listener set, the long press is not consumed.
        if (mItemLongClickListener != null) {
            return mItemLongClickListener.onItemLongClick(mModel,v);
        }
        return false;
    }

    @Override
    public void release() {

    }
}
